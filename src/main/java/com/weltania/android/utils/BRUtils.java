package com.weltania.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.weltania.android.core.AppContextHolder;
import com.weltania.android.event.BRHttpListener;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BRUtils {

    private static final OkHttpClient sHttpClient = new OkHttpClient();

    /**
     * A Runnable whose onRunning may throw; what it throws is logged.
     */
    public abstract static class Worker implements Runnable {

        protected abstract void onRunning() throws Throwable;

        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.e(e, "worker failed");
            }
        }
    }

    public static void mainThread(Worker worker) {
        new Handler(Looper.getMainLooper()).post(worker);
    }

    /**
     * Asynchronous GET with params as the query string.
     */
    public static void httpGet(String url, BRHashMap params, BRHttpListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        sHttpClient.newCall(new Request.Builder().url(builder.build()).build()).enqueue(listener);
    }

    /**
     * Asynchronous POST with params as a form body.
     */
    public static void httpPost(String url, BRHashMap params, BRHttpListener listener) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        sHttpClient.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(listener);
    }

    /**
     * The "channel" of the JSON that Walle packed under id in the APK Signing Block of the app's own
     * APK, or null when there is none.
     */
    public static String getWalleChannelCode(Context context, int id) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            byte[] value = readSigningBlockValue(apk, id);
            return value == null ? null : new JSONObject(new String(value, "UTF-8")).optString("channel", null);
        } catch (Throwable e) {
            BRLogger.w(e, "no Walle channel");
            return null;
        }
    }

    /**
     * The APK Signing Block lies just before the zip's central directory: its size (uint64), the
     * length-prefixed (uint64) pairs of id (uint32) and value, its size again and the magic
     * "APK Sig Block 42". All numbers are little-endian.
     */
    private static byte[] readSigningBlockValue(RandomAccessFile apk, int id) throws Exception {
        // The end of central directory record: 22 bytes and a comment of up to 65535 bytes.
        int tailSize = (int) Math.min(apk.length(), 22 + 0xFFFF);
        ByteBuffer tail = read(apk, apk.length() - tailSize, tailSize);
        int eocd = tailSize - 22;
        while (eocd >= 0 && tail.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirectory = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (centralDirectory < 32) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
            return null;
        }
        long blockSize = footer.getLong(0);
        ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int pairId = pairs.getInt();
            if (pairId == id) {
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                return value;
            }
            pairs.position(pairs.position() + (int) length - 4);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The app's meta-data value for key, as text, or defaultValue when it has none.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? defaultValue : String.valueOf(value);
        } catch (Exception e) {
            BRLogger.w(e, "getMetaData " + key);
            return defaultValue;
        }
    }

    /**
     * Null, or an empty CharSequence, Map or Collection.
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        } else if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        } else if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        return object == null;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    /**
     * 0 for empty or unreadable text.
     */
    public static int fmtInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float fmtFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static DisplayMetrics displayMetrics() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * displayMetrics().density);
    }

    public static int getScreenWidth() {
        return displayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return AppContextHolder.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
