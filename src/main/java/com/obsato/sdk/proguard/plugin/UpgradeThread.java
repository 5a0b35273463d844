/*
 * Runs once for the singleton manager, in the main process, to replace an outdated plugin and load
 * the current one off the calling thread. It compares the saved plugin version with the one
 * PluginUpdateManager reports and wipes the old plugin files when the saved one is older. It then
 * loads the resolved plugin file and calls releaseWaiters, so calls waiting on the plugin recheck.
 */
package com.obsato.sdk.proguard.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.obsato.sdk.proguard.config.PathConfig;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.FileUtil;
import com.obsato.sdk.proguard.util.Prefs;
import com.obsato.sdk.proguard.util.VersionUtil;

import java.io.File;

class UpgradeThread extends Thread {

    final PluginInterfaceManager manager;

    UpgradeThread(PluginInterfaceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {

        String targetVersion = PluginUpdateManager.readRemoteVersion();
        Log.i("PluginInterfaceManager", Prefs.getString("PLUGIN_INFO_CUR_VERSION") + ", " + targetVersion);
        // 读取已保存的版本号，默认"0.0.0"
        String curVersion = Prefs.getString("PLUGIN_INFO_CUR_VERSION", "0.0.0");

        // A negative result wipes the plugin and backup directories and any recorded plugin path;
        // an equal or higher saved version keeps them.
        if (VersionUtil.compare(curVersion, targetVersion) < 0) {
            // 覆盖升级
            DebugLog.log("PluginInterfaceManager", "\u8986\u76d6\u5347\u7ea7\uff01");
            FileUtil.delete(PathConfig.pluginDir);
            FileUtil.delete(PathConfig.backupDir);
            if (!TextUtils.isEmpty(Prefs.getString("PLUGIN_INFO_CUR_PATH", ""))) {
                FileUtil.delete(Prefs.getString("PLUGIN_INFO_CUR_PATH", ""));
            }
        }
        // Runs whether or not the wipe happened. Then wakes the calls that waited for the plugin.
        PluginLoader.getInstance().load(new File(new PluginUpdateManager().resolvePluginPath()));
        manager.releaseWaiters();
    }
}
