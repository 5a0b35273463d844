package com.obsato.sdk.proguard.util;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the plugin file, which is a zip archive.
 */
public class ArchiveExtractor {

    public static class Result {
        public boolean success;
    }

    /**
     * Writes the entry named entryName to destDir/entryName; success tells whether it was found and
     * written. The archive is deleted afterwards when deleteArchive is set.
     */
    public static Result extract(File zip, String destDir, String entryName, boolean deleteArchive) {
        Result result = new Result();
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                try (InputStream in = zipFile.getInputStream(entry)) {
                    FileUtil.writeStream(in, new File(destDir, entryName).getPath());
                }
                result.success = true;
            }
        } catch (Exception e) {
            DebugLog.log("ArchiveExtractor", "extract " + entryName + " from " + zip + " failed: " + e);
        }
        if (deleteArchive) {
            zip.delete();
        }
        return result;
    }

    /**
     * An existing file that opens as a zip archive.
     */
    public static boolean isValidFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try (ZipFile zipFile = new ZipFile(path)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
