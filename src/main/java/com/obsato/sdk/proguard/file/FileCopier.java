package com.obsato.sdk.proguard.file;

import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.FileUtil;

public class FileCopier {

    /**
     * Copies srcPath to dstPath; a failure is logged, not thrown.
     */
    public static void copy(String srcPath, String dstPath) {
        try {
            FileUtil.copyFile(srcPath, dstPath);
        } catch (Exception e) {
            DebugLog.log("FileCopier", "copy " + srcPath + " to " + dstPath + " failed: " + e);
        }
    }
}
