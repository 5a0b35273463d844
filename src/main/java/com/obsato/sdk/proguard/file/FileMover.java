package com.obsato.sdk.proguard.file;

import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.FileUtil;

import java.io.File;

public class FileMover {

    /**
     * Renames src to dst, or copies and deletes src where renaming fails (another volume, say). A
     * failure is logged, not thrown.
     */
    public static void move(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (src.renameTo(dst)) {
            return;
        }
        try {
            FileUtil.copyFile(src.getPath(), dst.getPath());
            FileUtil.delete(src.getPath());
        } catch (Exception e) {
            DebugLog.log("FileMover", "move " + src + " to " + dst + " failed: " + e);
        }
    }
}
