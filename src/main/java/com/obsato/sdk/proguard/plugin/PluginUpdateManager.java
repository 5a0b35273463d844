/*
 * Chooses the plugin file to load by keeping three version and path pairs in preferences (new,
 * current and last) and moving entries between them. resolvePluginPath promotes a downloaded new
 * version to current when the APK-updated flag is set and the new file passes its check. Otherwise
 * it keeps a valid current version or falls back, in order, to the SD-card backup, the last
 * version and the copy bundled in assets. The static helpers read a version out of a plugin
 * archive, build versioned paths and write the preference pairs that the resolver reads back.
 */
package com.obsato.sdk.proguard.plugin;

import com.obsato.sdk.proguard.config.PathConfig;
import com.obsato.sdk.proguard.core.PluginConfig;
import com.obsato.sdk.proguard.file.FileCopier;
import com.obsato.sdk.proguard.file.FileMover;
import com.obsato.sdk.proguard.status.PluginStatus;
import com.obsato.sdk.proguard.util.ArchiveExtractor;
import com.obsato.sdk.proguard.util.AssetCopier;
import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.FileUtil;
import com.obsato.sdk.proguard.util.Prefs;
import com.obsato.sdk.proguard.util.UserNotifier;

import java.io.File;

import org.json.JSONObject;

/**
 * 插件更新管理器
 * 负责插件版本切换、版本检测和回滚
 */
public class PluginUpdateManager {

    /**
     * 如果新版本已下载完成则切换为当前版本，否则检测当前版本是否合法，
     * 不合法时依次从SD卡备份、上一版本、assets 恢复
     *
     * @return 当前插件文件所在路径
     */
    public String resolvePluginPath() {
        DebugLog.log("PluginUpdateManager", "检测是否更新了APK" + PluginStatus.isApkUpdated() + ", "
                + PluginStatus.isPluginValid(Prefs.getString("PLUGIN_INFO_NEW_PATH")));

        String pluginPath = null;
        boolean isApkUpdated = PluginStatus.isApkUpdated();

        // Both conditions must hold for promotion. An updated flag with an invalid new file falls
        // through to the check of the current version below.
        if (isApkUpdated && PluginStatus.isPluginValid(Prefs.getString("PLUGIN_INFO_NEW_PATH"))) {
            DebugLog.log("PluginUpdateManager", "更新的版本已经下载完成，使用最新的版本，并且将当前版本置放到上次版本，删除上次版本");
            DebugLog.log("PluginUpdateManager", "新包版本：" + Prefs.getString("PLUGIN_INFO_NEW_VERSION", ""));

            // 删除上次的文件
            DebugLog.log("PluginUpdateManager", "删除上次文件");
            // The old last file is removed first because the current pair is about to take its
            // slot.
            FileUtil.delete(Prefs.getString("PLUGIN_INFO_LAST_PATH", ""));

            DebugLog.log("PluginUpdateManager", "保存当前到上次");
            // If the current pair fails its check, the last keys keep their previous values.
            if (PluginStatus.isCurrentValid()) {
                saveLastVersion(
                        Prefs.getString("PLUGIN_INFO_CUR_VERSION", ""),
                        Prefs.getString("PLUGIN_INFO_CUR_PATH", "")
                );
            } else {
                DebugLog.log("PluginUpdateManager", "当前信息不合法，代表不是更新，而是回滚造成的");
            }

            // 保存最新的到当前
            DebugLog.log("PluginUpdateManager", "保存最新的到当前");
            saveCurVersion(
                    Prefs.getString("PLUGIN_INFO_NEW_VERSION"),
                    Prefs.getString("PLUGIN_INFO_NEW_PATH")
            );

            // 清空最新
            DebugLog.log("PluginUpdateManager", "清空最新");
            saveNewVersion("", "");
            pluginPath = Prefs.getString("PLUGIN_INFO_CUR_PATH", "");

        } else {
            // 没有已下载的新版本，需要检测当前版本是否合法
            DebugLog.log("PluginUpdateManager",
                    "没有更新的APK, 检测当前版本是否合法，当前版本："
                            + Prefs.getString("PLUGIN_INFO_CUR_VERSION", "") + ", "
                            + Prefs.getString("PLUGIN_INFO_CUR_PATH", ""));

            // Both the stored current info and the file at its path are checked. If either fails,
            // the file is deleted before any fallback runs.
            if (PluginStatus.isCurrentValid()
                    && PluginStatus.isPluginValid(Prefs.getString("PLUGIN_INFO_CUR_PATH", ""))) {
                // 当前版本合法，直接使用
                pluginPath = Prefs.getString("PLUGIN_INFO_CUR_PATH", "");

            } else {
                // 当前版本不合法，需要其他方法恢复
                FileUtil.delete(Prefs.getString("PLUGIN_INFO_CUR_PATH", ""));

                // 从备份中恢复
                DebugLog.log("PluginUpdateManager", "当前版本不合法，尝试从SD卡恢复版本");
                // Each fallback returns null on failure, so the chain stops at the first one that
                // yields a path.
                pluginPath = restoreFromSdCard();
                if (pluginPath == null) {
                    // 备份也不合法，回滚到上一个版本
                    DebugLog.log("PluginUpdateManager", "从SD卡备份恢复失败，回滚到上个版本");
                    pluginPath = rollbackToLast();
                    if (pluginPath == null) {
                        // 上一个版本也不合法，回滚到 assets 里面的版本
                        DebugLog.log("PluginUpdateManager", "上一版本不合法，回滚到assets里面的版本");
                        // This is the last resort, and it returns the stored current path even
                        // when the bundled copy fails its check.
                        pluginPath = loadFromAssets();
                    }
                }
            }
        }
        return pluginPath;
    }

    /**
     * 从 SD 卡备份恢复插件
     */
    private String restoreFromSdCard() {
        // Any exception from the copy or the checks is swallowed. The result stays null, which
        // sends the caller on to the last version.
        String path = null;
        // The backup name comes from the current version: version 1.2.0 maps to
        // backupDir/<prefix>_1_2_0, which is copied over the current path.
        try {
            // 从备份复制到当前路径
            FileUtil.copyFile(
                    buildBackupPath(Prefs.getString("PLUGIN_INFO_CUR_VERSION", "")),
                    Prefs.getString("PLUGIN_INFO_CUR_PATH", "")
            );
            if (PluginStatus.isCurrentValid()
                    && PluginStatus.isPluginValid(Prefs.getString("PLUGIN_INFO_CUR_PATH", ""))) {
                path = Prefs.getString("PLUGIN_INFO_CUR_PATH", "");
            } else {
                // On failure both the copied file and the backup are deleted, so neither is left
                // on disk.
                FileUtil.delete(Prefs.getString("PLUGIN_INFO_CUR_PATH", ""));
                FileUtil.delete(buildBackupPath(Prefs.getString("PLUGIN_INFO_CUR_VERSION", "")));
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * 回滚到上一个版本
     */
    private String rollbackToLast() {
        String pluginPath = null;
        // A valid last pair becomes current and the last slot is emptied. If the check fails,
        // nothing changes and null is returned.
        if (PluginStatus.isLastValid()
                && PluginStatus.isPluginValid(Prefs.getString("PLUGIN_INFO_LAST_PATH", ""))) {
            // 设置为当前版本
            saveCurVersion(
                    Prefs.getString("PLUGIN_INFO_LAST_VERSION", ""),
                    Prefs.getString("PLUGIN_INFO_LAST_PATH", "")
            );
            saveLastVersion("", "");

            pluginPath = Prefs.getString("PLUGIN_INFO_CUR_PATH", "");
        }
        return pluginPath;
    }

    /**
     * 从 assets 加载插件
     */
    private String loadFromAssets() {
        // 复制出文件
        AssetCopier.copyAsset(PathConfig.rootDir + File.separator + PluginConfig.assetName,
                PluginConfig.assetName);

        File assetFile = new File(PathConfig.rootDir + File.separator + PluginConfig.assetName);
        String version = readVersion(assetFile.getAbsolutePath());
        String path = buildPluginPath(version);

        // The file is moved to its versioned path before that path is saved as current.
        FileMover.move(assetFile, new File(path));

        saveCurVersion(version, path);
        // Last is cleared, so after this call only the bundled version is on record.
        saveLastVersion("", "");

        // assets 中的版本也不合法则提示加载失败
        if (!(PluginStatus.isCurrentValid()
                && PluginStatus.isPluginValid(Prefs.getString("PLUGIN_INFO_CUR_PATH", "")))) {
            // The failure is only shown to the user. The path is still recorded and returned.
            UserNotifier.showToast("加载失败，SDK无法正常启动");
        }
        return Prefs.getString("PLUGIN_INFO_CUR_PATH", "");
    }

    /**
     * 读取 assets 中 SDK 的版本
     *
     * Synchronized with readVersion: both use the same temp files, and UpgradeThread and getVersion
     * can read at once.
     *
     * @return 版本号
     */
    public static synchronized String readRemoteVersion() {
        // This default is returned when extraction fails or the JSON has no version string.
        String version = "0.0.0.0";

        // 复制出文件
        String tempFilePath = PathConfig.rootDir + File.separator + PluginConfig.assetName + ".temp";
        String tempVersionPath = PathConfig.tempVersionPath;
        // The asset is copied under a .temp name inside rootDir, and that copy is deleted before
        // the method returns, whatever the outcome.
        AssetCopier.copyAsset(tempFilePath, PluginConfig.assetName);

        // Only the version file is pulled out of the archive, into the temp version directory that
        // readVersion also uses.
        if (ArchiveExtractor.extract(new File(tempFilePath),
                tempVersionPath + File.separator, PluginConfig.versionFileName, false).success) {
            // 读取出文件
            String versionJson = FileUtil.readFile(
                    tempVersionPath + File.separator + PluginConfig.versionFileName, "utf-8").toString();
            try {
                JSONObject json = new JSONObject(versionJson);
                version = json.getString("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 删除 temp 文件
        FileUtil.delete(tempFilePath);
        return version;
    }

    /**
     * 读取 SDK 的版本
     *
     * @param sdkPath SDK 文件全路径
     * @return 版本号
     */
    public static synchronized String readVersion(String sdkPath) {
        String version = "0.0.0.0";
        String tempVersionPath = PathConfig.tempVersionPath;

        // The extraction and parsing match readRemoteVersion, but here they run on an existing
        // file that is neither copied nor deleted.
        if (ArchiveExtractor.extract(new File(sdkPath),
                tempVersionPath + File.separator, PluginConfig.versionFileName, false).success) {
            // 读取出文件
            String versionJson = FileUtil.readFile(
                    tempVersionPath + File.separator + PluginConfig.versionFileName, "utf-8").toString();
            try {
                JSONObject json = new JSONObject(versionJson);
                version = json.getString("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * 保存当前 SDK 的版本信息
     */
    public static void saveCurVersion(String version, String path) {
        // The two keys are written by separate calls. Callers clear a slot by passing empty
        // strings, as with the new pair after promotion.
        Prefs.putString("PLUGIN_INFO_CUR_VERSION", version);
        Prefs.putString("PLUGIN_INFO_CUR_PATH", path);
    }

    /**
     * 保存新 SDK 的版本信息
     */
    public static void saveNewVersion(String version, String path) {
        Prefs.putString("PLUGIN_INFO_NEW_VERSION", version);
        Prefs.putString("PLUGIN_INFO_NEW_PATH", path);
    }

    /**
     * 保存上次 SDK 的版本信息
     */
    public static void saveLastVersion(String version, String path) {
        Prefs.putString("PLUGIN_INFO_LAST_VERSION", version);
        Prefs.putString("PLUGIN_INFO_LAST_PATH", path);
    }

    /**
     * 构建插件路径
     */
    public static String buildPluginPath(String version) {
        String subVersion = version.replace(".", "_");
        return PathConfig.rootDir + File.separator
                + PluginConfig.pluginPrefix + "_" + subVersion + PluginConfig.pluginSuffix;
    }

    /**
     * 构建备份路径
     */
    public static String buildBackupPath(String sdkVersion) {
        String subVersion = sdkVersion.replace(".", "_");
        return PathConfig.backupDir + File.separator
                + PluginConfig.pluginPrefix + "_" + subVersion;
    }

    /**
     * 文件未通过检查时，先处理到临时文件再移回原路径
     */
    public static void replaceFileSafely(String path) {
        // A file that passes the check is left alone. For a.jar the intermediate copy is
        // a.jar_temp, and it is deleted after the move back.
        if (!ArchiveExtractor.isValidFile(path)) {
            FileCopier.copy(path, path + "_temp");
            FileMover.move(new File(path + "_temp"), new File(path));
            FileUtil.delete(path + "_temp");
        }
    }
}
