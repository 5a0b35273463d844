package com.obsato.sdk.proguard.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtil {

    /**
     * Deletes a file or a whole folder. A null or empty path is ignored.
     */
    public static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Copies src over dst, creating dst's folder. Throws when src can't be read or dst written.
     */
    public static void copyFile(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            writeStream(in, dst);
        }
    }

    /**
     * Writes the rest of in to path, creating its folder.
     */
    public static void writeStream(InputStream in, String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Returns the file's text; what could not be read is logged and left out.
     */
    public static StringBuilder readFile(String path, String charsetName) {
        StringBuilder builder = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), charsetName)) {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException e) {
            DebugLog.log("FileUtil", "readFile failed: " + path + ", " + e);
        }
        return builder;
    }
}
