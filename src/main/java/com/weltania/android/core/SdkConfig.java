package com.weltania.android.core;

import com.weltania.android.utils.BRLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The channel in use and the settings file weltania_config.json in assets: apiUrl, the aggregator
 * API's base URL; serverUrl, the request server's base URL; params, the channel's parameters.
 */
public class SdkConfig {

    private static final SdkConfig sInstance = new SdkConfig();
    private static JSONObject sSettings;

    private String channelCode;
    private String channelKey;
    private String channel;

    public static SdkConfig getInstance() {
        return sInstance;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public static String buildUrl(String path) {
        return settings().optString("apiUrl") + path;
    }

    public static String buildServerUrl(String path) {
        return settings().optString("serverUrl") + path;
    }

    /**
     * The channel parameter key, or defaultValue when the settings have none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(String key, T defaultValue) {
        JSONObject params = settings().optJSONObject("params");
        Object value = params == null ? null : params.opt(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * Read once from assets; an unreadable file counts as empty settings.
     */
    private static synchronized JSONObject settings() {
        if (sSettings == null) {
            try (InputStream in = AppContextHolder.getContext().getAssets().open("weltania_config.json");
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                sSettings = new JSONObject(scanner.useDelimiter("\\A").next());
            } catch (Exception e) {
                BRLogger.e(e, "read weltania_config.json failed");
                return new JSONObject();
            }
        }
        return sSettings;
    }
}
