/*
 * Tests of how the plug-in file to load is chosen and kept. The file depends on
 * PluginUpdateManager's current, last and new version records in Prefs, its backup and rollback
 * paths, the copy of the bundled assets plug-in made on a first start, and UpgradeThread's wiping
 * of older installs. Test plug-ins are zips holding a JSON version file, and broken ones are plain
 * text that is not a zip. Each test begins from freshSdk with PathConfig set up for the test's
 * application.
 */
package com.obsato.sdk.proguard.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obsato.sdk.SdkTestSupport;
import com.obsato.sdk.proguard.config.PathConfig;
import com.obsato.sdk.proguard.core.PluginConfig;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.FileUtil;
import com.obsato.sdk.proguard.util.Prefs;
import com.obsato.sdk.proguard.util.VersionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginVersionsTest {

    /**
     * Called directly by the tests to run resolvePluginPath whenever a test needs it.
     */
    private PluginUpdateManager updateManager = new PluginUpdateManager();

    @Before
    public void setUp() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        // Initialises PathConfig for this test's application before any plug-in path is built or
        // used.
        PathConfig.init(app);
    }

    /** A plug-in file: a zip holding the version file, or no version file when version is null. */
    private static String plugin(String path, String version) throws Exception {
        // Creates missing parent directories, since a built path may point into a folder that does
        // not exist yet.
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            // Without a version the only entry is classes.dex, so the zip is valid but has no
            // version file, and readVersion then gives 0.0.0.0.
            zip.putNextEntry(new ZipEntry(version == null ? "classes.dex" : PluginConfig.versionFileName));
            zip.write((version == null ? "dex" : "{\"version\":\"" + version + "\"}").getBytes("UTF-8"));
        }
        return path;
    }

    /**
     * Overwrites or creates the file with plain text, so it exists but cannot be read as a zip.
     */
    private static String broken(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("broken".getBytes("UTF-8"));
        }
        return path;
    }

    /** The manager's own UpgradeThread runs on a first start; then a test's own run follows. */
    private static PluginInterfaceManager startedManager() throws Exception {
        // Waiting for hasPlugin("initSdk") shows the first-start run has loaded a plug-in, so the
        // test's later steps do not race it.
        PluginInterfaceManager manager = PluginInterfaceManager.getInstance();
        SdkTestSupport.await(() -> PluginLoader.getInstance().hasPlugin("initSdk"));
        return manager;
    }

    @Test
    public void firstStartCopiesTheAssetsPluginOutSavesItAsCurrentAndLoadsIt() throws Exception {
        startedManager();
        // With nothing saved before, the bundled 1.0.0 becomes the current version.
        assertEquals("1.0.0", Prefs.getString("PLUGIN_INFO_CUR_VERSION"));
        String path = PluginUpdateManager.buildPluginPath("1.0.0");
        assertEquals(path, Prefs.getString("PLUGIN_INFO_CUR_PATH"));
        assertTrue(new File(path).isFile());
        // Copying the plug-in out of assets leaves no file named after the asset in the root
        // directory.
        assertFalse(new File(PathConfig.rootDir, PluginConfig.assetName).exists());
    }

    @Test
    public void aDownloadedNewVersionBecomesCurrentAndTheCurrentBecomesLast() throws Exception {
        String last = plugin(PluginUpdateManager.buildPluginPath("0.9.0"), "0.9.0");
        String current = plugin(PluginUpdateManager.buildPluginPath("1.0.0"), "1.0.0");
        String downloaded = plugin(PluginUpdateManager.buildPluginPath("2.0.0"), "2.0.0");
        // Three records are saved: last 0.9.0, current 1.0.0, and a downloaded 2.0.0 waiting to be
        // promoted.
        PluginUpdateManager.saveLastVersion("0.9.0", last);
        PluginUpdateManager.saveCurVersion("1.0.0", current);
        PluginUpdateManager.saveNewVersion("2.0.0", downloaded);

        // Resolving promotes new to current and current to last, deletes the old last file, and
        // clears the new record to empty strings.
        assertEquals(downloaded, updateManager.resolvePluginPath());
        assertEquals("2.0.0", Prefs.getString("PLUGIN_INFO_CUR_VERSION"));
        assertEquals("1.0.0", Prefs.getString("PLUGIN_INFO_LAST_VERSION"));
        assertEquals(current, Prefs.getString("PLUGIN_INFO_LAST_PATH"));
        assertFalse(new File(last).exists());
        assertEquals("", Prefs.getString("PLUGIN_INFO_NEW_VERSION"));
        assertEquals("", Prefs.getString("PLUGIN_INFO_NEW_PATH"));

        // A valid current version is kept as it is.
        assertEquals(downloaded, updateManager.resolvePluginPath());
        // A second resolve leaves the last record at 1.0.0, so nothing is shifted again.
        assertEquals("1.0.0", Prefs.getString("PLUGIN_INFO_LAST_VERSION"));
    }

    @Test
    public void aBrokenCurrentFileIsRestoredFromBackupElseRolledBackElseTakenFromAssets() throws Exception {
        String current = PluginUpdateManager.buildPluginPath("1.5.0");
        // Current points at a broken file, while the backup directory holds a good copy of the
        // same version.
        PluginUpdateManager.saveCurVersion("1.5.0", broken(current));
        plugin(PluginUpdateManager.buildBackupPath("1.5.0"), "1.5.0");
        // The backup is copied over the broken file at the same path, which then reads as 1.5.0.
        assertEquals(current, updateManager.resolvePluginPath());
        assertEquals("1.5.0", PluginUpdateManager.readVersion(current));

        // Current is broken again and every backup is removed, so only the last version, 1.2.0, is
        // left to fall back to.
        broken(current);
        FileUtil.delete(PathConfig.backupDir);
        String last = plugin(PluginUpdateManager.buildPluginPath("1.2.0"), "1.2.0");
        PluginUpdateManager.saveLastVersion("1.2.0", last);
        // Rolling back makes last the current version and clears the last record.
        assertEquals(last, updateManager.resolvePluginPath());
        assertEquals("1.2.0", Prefs.getString("PLUGIN_INFO_CUR_VERSION"));
        assertEquals("", Prefs.getString("PLUGIN_INFO_LAST_VERSION"));

        // With last broken too, the assets plug-in 1.0.0 is copied out and made current, and the
        // broken last file is deleted.
        broken(last);
        String fromAssets = PluginUpdateManager.buildPluginPath("1.0.0");
        assertEquals(fromAssets, updateManager.resolvePluginPath());
        assertEquals("1.0.0", Prefs.getString("PLUGIN_INFO_CUR_VERSION"));
        assertFalse(new File(last).exists());

        // With every source broken and the asset name pointing at a missing file, resolving fails.
        // The name is restored in finally because it is a static field that later tests share.
        broken(fromAssets);
        String assetName = PluginConfig.assetName;
        PluginConfig.assetName = "missing.apk";
        try {
            updateManager.resolvePluginPath();
        } finally {
            PluginConfig.assetName = assetName;
        }
        // Runs the main looper so the toast posted while resolving is shown before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("加载失败，SDK无法正常启动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHostsNewerVersionWipesAnOlderInstallAndAnEqualOneIsKept() throws Exception {
        PluginInterfaceManager manager = startedManager();
        String old = plugin(PluginUpdateManager.buildPluginPath("0.9.0"), "0.9.0");
        String backup = plugin(PluginUpdateManager.buildBackupPath("0.9.0"), "0.9.0");
        String cached = plugin(PathConfig.pluginDir + "/cached.dex", "0.9.0");
        PluginUpdateManager.saveCurVersion("0.9.0", old);
        // run() is called on this thread, so the upgrade is complete before the assertions run.
        new UpgradeThread(manager).run();
        // The bundled 1.0.0 is newer than the installed 0.9.0, so the plug-in file, its backup and
        // the other file in the plug-in directory are deleted, and 1.0.0 is installed and loaded.
        assertFalse(new File(old).exists());
        assertFalse(new File(backup).exists());
        assertFalse(new File(cached).exists());
        assertEquals("1.0.0", Prefs.getString("PLUGIN_INFO_CUR_VERSION"));
        assertTrue(PluginLoader.getInstance().hasPlugin("login"));

        // Installed and bundled are now both 1.0.0, so a second run wipes nothing and the new
        // backup survives.
        backup = plugin(PluginUpdateManager.buildBackupPath("1.0.0"), "1.0.0");
        new UpgradeThread(manager).run();
        assertTrue(new File(backup).exists());
        assertTrue(new File(Prefs.getString("PLUGIN_INFO_CUR_PATH")).isFile());
    }

    @Test
    public void versionsAreReadFromTheVersionFileAFileWithoutOneGivesZerosAndCompareByNumber() throws Exception {
        // UpgradeThread and getVersion read at once, through the same temp files.
        AtomicInteger wrong = new AtomicInteger();
        Runnable reads = () -> {
            for (int i = 0; i < 50; i++) {
                // Each thread makes 50 reads, and any result other than 1.0.0 adds one to wrong,
                // which must end at 0.
                wrong.addAndGet("1.0.0".equals(PluginUpdateManager.readRemoteVersion()) ? 0 : 1);
            }
        };
        Thread other = new Thread(reads);
        other.start();
        // The same reads run on this thread while other runs, so the two overlap.
        reads.run();
        other.join();
        assertEquals(0, wrong.get());
        assertEquals("3.1.4", PluginUpdateManager.readVersion(plugin(PathConfig.rootDir + "/a.apk", "3.1.4")));
        // A zip without the version file reads as 0.0.0.0.
        assertEquals("0.0.0.0", PluginUpdateManager.readVersion(plugin(PathConfig.rootDir + "/b.apk", null)));
        // Compared number by number, missing parts as 0.
        assertTrue(VersionUtil.compare("1.10.0", "1.9.9") > 0);
        assertEquals(0, VersionUtil.compare("0.0.0", "0.0.0.0"));
        assertTrue(VersionUtil.compare("1.0", "1.0.1") < 0);
    }

    @Test
    public void replaceFileSafelyLeavesAGoodFileAndPutsAFailingOneBackWithNoTempLeft() throws Exception {
        String good = plugin(PathConfig.rootDir + "/good.apk", "1.0.0");
        long modified = new File(good).lastModified();
        // A file that reads fine is left as it is, as the unchanged modification time shows.
        PluginUpdateManager.replaceFileSafely(good);
        assertEquals(modified, new File(good).lastModified());
        assertEquals("1.0.0", PluginUpdateManager.readVersion(good));

        String failing = broken(PathConfig.rootDir + "/failing.apk");
        // A failing file is put back with its original bytes, and no _temp copy is left beside it.
        PluginUpdateManager.replaceFileSafely(failing);
        assertEquals("broken", FileUtil.readFile(failing, "utf-8").toString());
        assertFalse(new File(failing + "_temp").exists());
    }
}
