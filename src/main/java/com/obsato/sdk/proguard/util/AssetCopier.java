package com.obsato.sdk.proguard.util;

import java.io.InputStream;

public class AssetCopier {

    /**
     * Copies the app's asset assetName to destPath. A failure is logged and leaves no file.
     */
    public static void copyAsset(String destPath, String assetName) {
        try (InputStream in = GlobalContext.getContext().getAssets().open(assetName)) {
            FileUtil.writeStream(in, destPath);
        } catch (Exception e) {
            DebugLog.log("AssetCopier", "copy asset " + assetName + " to " + destPath + " failed: " + e);
            FileUtil.delete(destPath);
        }
    }
}
