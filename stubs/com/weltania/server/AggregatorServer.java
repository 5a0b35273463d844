// STAND-IN for the aggregator's server, on loopback; see the class comment and README.
package com.weltania.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the aggregator's server, on loopback at the port of the URLs in
 * weltania_config.json (18930). It answers the two calls the SDK makes:
 * /game/sdk/identify checks the posted identity and refuses a malformed one with HTTP 400;
 * /handle_request decodes the Base64 url, headers and data, makes that request by its type
 * (get, postForm, postJson) and answers {"code":0,"data":{"urlResData": Base64 of the reply}},
 * or {"code":1,"msg":..} when the request fails.
 */
public class AggregatorServer {

    public static final int DEFAULT_PORT = 18930;

    private static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Aggregator server stand-in listening on http://127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/game/sdk/identify", AggregatorServer::identify);
        server.createContext("/handle_request", AggregatorServer::handleRequest);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void identify(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String identify = form.getOrDefault("identify", "");
        boolean wellFormed = identify.matches("\\d{17}[\\dXx]")
                && !form.getOrDefault("platformOpenId", "").isEmpty()
                && !form.getOrDefault("realName", "").isEmpty()
                && form.getOrDefault("piStatus", "").matches("[0-3]");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", wellFormed ? 0 : 1);
        reply.put("msg", wellFormed ? "ok" : "malformed identity");
        send(exchange, wellFormed ? 200 : 400, GSON.toJson(reply));
    }

    private static void handleRequest(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            String url = decode(form.get("url"));
            Map<String, String> headers = jsonMap(decode(form.get("headers")));
            String data = decode(form.get("data"));
            String body = request(form.get("type"), url, headers, data);
            reply.put("code", 0);
            reply.put("msg", "ok");
            reply.put("data", Collections.singletonMap("urlResData",
                    Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            reply.put("code", 1);
            reply.put("msg", "request failed: " + e);
        }
        send(exchange, 200, GSON.toJson(reply));
    }

    private static String request(String type, String url, Map<String, String> headers, String data)
            throws IOException {
        String body = null;
        String contentType = null;
        if ("get".equals(type)) {
            String query = formEncode(jsonMap(data));
            url = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        } else if ("postForm".equals(type)) {
            body = formEncode(jsonMap(data));
            contentType = "application/x-www-form-urlencoded";
        } else if ("postJson".equals(type)) {
            body = data.isEmpty() ? "{}" : data;
            contentType = "application/json; charset=utf-8";
        } else {
            throw new IOException("unknown type " + type);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        }
    }

    private static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** A JSON object of text values; empty text is an empty map. */
    private static Map<String, String> jsonMap(String json) {
        Map<String, Object> map = json.isEmpty() ? null : GSON.fromJson(json, Map.class);
        Map<String, String> result = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String formEncode(Map<String, String> values) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            builder.append(builder.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
