/*
 * Robolectric tests for the WeltaNiaPlatform network calls: the identity check, requests
 * redirected through the aggregator server, direct GET and POST, the getParams and getMetaData
 * defaults, and mainThread. Before each test, setUp starts an AggregatorServer on the port of
 * SdkConfig.buildUrl("") and adds an /echo context to it. That context writes back the method,
 * query, X-Game header and body as one space-separated line, so each assertion compares a single
 * string. Every call answers through a callback that fills an AtomicReference, which is then read
 * with awaitValue. tearDown stops the server, so a test that stops it must start it again before
 * it ends.
 */
package com.weltania.android.platform;

import static com.obsato.sdk.SdkTestSupport.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.SdkConfig;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.server.AggregatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PlatformHttpTest {

    /**
     * Replaced, not only stopped, by the identify test, so that tearDown always has a started
     * server to stop.
     */
    private HttpServer server;
    private String echoUrl;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh RecordingDispatcher; this class checks only callback values, not
        // the dispatcher's events.
        AppContextHolder.init(RuntimeEnvironment.getApplication(), new RecordingDispatcher());
        // The stand-in listens where the settings file points, and echoes requests at /echo.
        server = AggregatorServer.start(URI.create(SdkConfig.buildUrl("")).getPort());
        // HttpServer matches contexts by path prefix, so /echo/missing also reaches this handler;
        // the check on the exact path below is what turns it into a 404.
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Reads until -1 so the whole body is echoed, whatever its length.
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
            }
            // Missing parts print as "null", and an empty body leaves a trailing space: a GET with
            // query level=7, header X-Game: hero and no body gives "GET level=7 hero ".
            String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                    + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body.toString("UTF-8");
            byte[] reply = text.getBytes(StandardCharsets.UTF_8);
            // A 404 still carries the echo text as its body; only the status marks the failure.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        // The tests expect this URL to reach the server started above, on the same host and port.
        echoUrl = SdkConfig.buildServerUrl("/echo");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Only the identity changes between calls; the open id, real name, pi id and success status
     * are fixed, so a false result comes from the identity or from a missing server.
     */
    private static Boolean identify(String identity) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        WeltaNiaPlatform.onSendIdentify("open-1", "张三", identity, "pi-1", WeltaNiaPlatform.PiStatus.success,
                result::set);
        return awaitValue(result);
    }

    @Test
    public void onSendIdentifyIsTrueForAWellFormedIdentityAndFalseWhenRefusedOrWithoutServer() throws Exception {
        // An 18-character identity of 17 digits and a final X passes, "12345" is refused, and with
        // the server stopped the call must also give false rather than hang or throw.
        assertTrue(identify("11010519491231002X"));
        assertFalse(identify("12345"));
        server.stop(0);
        assertFalse(identify("11010519491231002X"));
        // Restarted on the same port so that tearDown's stop has a running server.
        server = AggregatorServer.start(URI.create(SdkConfig.buildUrl("")).getPort());
    }

    @Test
    public void onReqRedirectMakesTheRequestByEachModeAndFailureGivesItsMessage() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("level", "7");
        Map<String, String> headers = Collections.singletonMap("X-Game", "hero");
        // Paired by index with ReqMode.values(): the first mode must post JSON, the second a form
        // body and the third a GET with a query, so reordering the enum breaks this test. POSTs
        // show "null" for the query, and the GET shows an empty body.
        String[] expected = {"POST null hero {\"level\":\"7\"}", "POST null hero level=7", "GET level=7 hero "};
        WeltaNiaPlatform.ReqMode[] modes = WeltaNiaPlatform.ReqMode.values();
        for (int i = 0; i < modes.length; i++) {
            AtomicReference<String> reply = new AtomicReference<>();
            // Success and failure both write to reply, so the call always ends the wait; the
            // expected text tells the two apart.
            WeltaNiaPlatform.onReqRedirect(echoUrl, modes[i], headers, data, reply::set, reply::set);
            assertEquals(expected[i], awaitValue(reply));
        }

        AtomicReference<String> failure = new AtomicReference<>();
        // A success is prefixed "success ", so a wrong success fails the contains check below;
        // null headers and data must be accepted.
        WeltaNiaPlatform.onReqRedirect(echoUrl + "/missing", WeltaNiaPlatform.ReqMode.get, null, null,
                value -> failure.set("success " + value), failure::set);
        // awaitValue waits for the result and also serves as the assertion message.
        assertTrue(awaitValue(failure), failure.get().contains("HTTP 404"));
    }

    /**
     * Success stores the raw response body; failure stores "failure " plus the message, so tests
     * can check the outcome with startsWith.
     */
    private static BRHttpListener listener(final AtomicReference<String> text) {
        return new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                text.set(response.body().string());
            }

            @Override
            protected void onFailure(Throwable throwable, String message) {
                text.set("failure " + message);
            }
        };
    }

    @Test
    public void httpGetSendsAQueryStringAndHttpPostAFormBody() throws Exception {
        // The expected strings below rely on name coming before level, the order in which they
        // were put.
        BRHashMap params = new BRHashMap("name", "张三").put("level", 7);
        AtomicReference<String> get = new AtomicReference<>();
        WeltaNiaPlatform.httpGet(echoUrl, params, listener(get));
        // getQuery on the server side gives the decoded query, so the name appears as written. The
        // POST body below is read raw, so the same name shows percent-encoded as UTF-8. Neither
        // call sets a header, hence null for X-Game.
        assertEquals("GET name=张三&level=7 null ", awaitValue(get));
        AtomicReference<String> post = new AtomicReference<>();
        WeltaNiaPlatform.httpPost(echoUrl, params, listener(post));
        assertEquals("POST null null name=%E5%BC%A0%E4%B8%89&level=7", awaitValue(post));
        AtomicReference<String> missing = new AtomicReference<>();
        WeltaNiaPlatform.httpGet(echoUrl + "/missing", params, listener(missing));
        // startsWith, because the failure message may carry more after the status.
        assertTrue(awaitValue(missing).startsWith("failure HTTP 404"));
    }

    @Test
    public void getParamsAndGetMetaDataFallBackToTheirDefaults() throws Exception {
        WeltaNiaPlatform platform = new WeltaNiaPlatform();
        // AppId is expected to come from the SDK settings as "100001"; an absent key returns the
        // default passed in.
        assertEquals("100001", platform.getParams("AppId", ""));
        assertEquals("none", platform.getParams("Missing", "none"));

        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("GAME_ID", 42);
        // The meta data is placed straight into the shadow package info, so getMetaData reads the
        // int 42 and returns it as the text "42".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("42", platform.getMetaData("GAME_ID", "0"));
        assertEquals("0", platform.getMetaData("Missing", "0"));
    }

    @Test
    public void mainThreadRunsTheWorkerOnTheMainThreadAndLogsWhatItThrows() throws Exception {
        AtomicReference<Looper> looper = new AtomicReference<>();
        // Both workers are posted from a background thread. The first records the looper it runs
        // on; the second throws, to show that mainThread catches and logs the error.
        Thread thread = new Thread(() -> {
            WeltaNiaPlatform.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() {
                    looper.set(Looper.myLooper());
                }
            });
            WeltaNiaPlatform.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    throw new IllegalStateException("broken worker");
                }
            });
        });
        thread.start();
        // Joining makes sure both workers were posted before the checks.
        thread.join();
        assertEquals(Looper.getMainLooper(), awaitValue(looper));
        // Running the main looper's queue lets the throwing worker run. Its exception must then
        // appear in the log under BRLogger.TAG, carried as the throwable.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(BRLogger.TAG).stream()
                .anyMatch(item -> item.throwable != null && "broken worker".equals(item.throwable.getMessage())));
    }
}
