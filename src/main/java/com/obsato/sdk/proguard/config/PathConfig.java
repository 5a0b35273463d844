/*
 * Builds the SDK's four folder paths from the context, creates each folder and stores its absolute
 * path. init must run before these paths are read; DebugLog skips file logging while rootDir is
 * null.
 */
package com.obsato.sdk.proguard.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's folders, set by init.
 */
public class PathConfig {

    public static String rootDir;          // 插件文件所在目录
    public static String pluginDir;        // 插件加载器的代码缓存目录
    public static String backupDir;        // SD卡上的插件备份目录
    public static String tempVersionPath;  // 版本文件解压目录

    public static void init(Context context) {
        rootDir = mkdirs(new File(context.getFilesDir(), "obsato_sdk"));
        pluginDir = mkdirs(new File(context.getCodeCacheDir(), "obsato_plugin"));
        backupDir = mkdirs(new File(Environment.getExternalStorageDirectory(),
                "obsato_sdk" + File.separator + context.getPackageName() + File.separator + "backup"));
        // Placed under rootDir, so it must come after the line that sets rootDir.
        tempVersionPath = mkdirs(new File(rootDir, "temp_version"));
    }

    private static String mkdirs(File dir) {
        // The path is returned whether or not the folder could be created.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
