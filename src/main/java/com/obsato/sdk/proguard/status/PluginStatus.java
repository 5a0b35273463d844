/*
 * Answers whether the plugin records kept in Prefs exist. A record counts only when both its
 * version key and its path key hold text. Reading Prefs needs GlobalContext's application to be
 * set.
 */
package com.obsato.sdk.proguard.status;

import android.text.TextUtils;

import com.obsato.sdk.proguard.util.ArchiveExtractor;
import com.obsato.sdk.proguard.util.Prefs;

/**
 * Checks on the plugin versions recorded in Prefs.
 */
public class PluginStatus {

    /**
     * A downloaded new version is recorded.
     */
    public static boolean isApkUpdated() {
        // A null value and an empty one both count as no download.
        return !TextUtils.isEmpty(Prefs.getString("PLUGIN_INFO_NEW_VERSION"));
    }

    public static boolean isPluginValid(String path) {
        return ArchiveExtractor.isValidFile(path);
    }

    public static boolean isCurrentValid() {
        // Checks only that the record exists; isPluginValid is the check on the file itself.
        return isRecorded("PLUGIN_INFO_CUR_VERSION", "PLUGIN_INFO_CUR_PATH");
    }

    public static boolean isLastValid() {
        return isRecorded("PLUGIN_INFO_LAST_VERSION", "PLUGIN_INFO_LAST_PATH");
    }

    private static boolean isRecorded(String versionKey, String pathKey) {
        return !TextUtils.isEmpty(Prefs.getString(versionKey)) && !TextUtils.isEmpty(Prefs.getString(pathKey));
    }
}
