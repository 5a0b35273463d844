/*
 * Robolectric tests of ObsaToChannel, which carries the game platform's calls through the real SDK
 * to the loaded ChannelPlugin. Each outcome is checked on the plug-in itself and as an event
 * string recorded by the RecordingDispatcher that setUp hands to AppContextHolder. Tests set up an
 * activity, call onInit, start the activity the SDK asks for, and wait for "init:success" before
 * making further calls. Other tests cover the channel values that construction writes into
 * SdkConfig, including a channel read from a Walle block in the APK, and the activity callbacks
 * that ActivityTracker passes on.
 */
package com.weltania.android.platform;

import static com.obsato.sdk.SdkTestSupport.await;
import static com.obsato.sdk.SdkTestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.obsato.plugin.ChannelPlugin;
import com.obsato.sdk.HTExitResult;
import com.obsato.sdk.HTPlayerInfo;
import com.obsato.sdk.IHTExitObsv;
import com.obsato.sdk.SdkTestSupport;
import com.obsato.sdk.proguard.core.PluginConfig;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.Prefs;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.ActivityTracker;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.SdkConfig;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.utils.BRLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ObsaToChannelTest {

    private Application app;
    /**
     * Collects each reported outcome as a "call:result" string, together with the logged-in user,
     * for the assertions.
     */
    private RecordingDispatcher dispatcher;

    @Before
    public void setUp() throws Exception {
        app = SdkTestSupport.freshSdk();
        dispatcher = new RecordingDispatcher();
        AppContextHolder.init(app, dispatcher);
        // Both permissions are granted up front, so getHTApi hands over the API without waiting on
        // a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The game's start: init, its channel, an activity, then onInit until dispatchInit. */
    private ObsaToChannel initChannel() throws Exception {
        // An activity is set up before onInit, as in a running game.
        Robolectric.buildActivity(Activity.class).setup();
        ObsaToChannel channel = new ObsaToChannel();
        channel.onInit(WeltaNiaState.ofSuccess(""));
        // Starts the activity the SDK requested during onInit, as Android would.
        SdkTestSupport.startRequestedActivity();
        awaitEvent("init:success");
        return channel;
    }

    private void awaitEvent(String event) throws Exception {
        // Runs the main looper until the event appears, and fails after ten seconds.
        await(() -> dispatcher.events.contains(event));
    }

    private void login(ObsaToChannel channel) throws Exception {
        channel.onLogin(true);
        awaitEvent("login:success");
    }

    @Test
    public void constructionSetsTheChannelAndTheBasePlatformTakesTheWalleChannel() throws Exception {
        new ObsaToChannel();
        assertEquals("brht", SdkConfig.getInstance().getChannelCode());
        assertEquals("brht_sdk", SdkConfig.getInstance().getChannelKey());
        assertEquals("brht", SdkConfig.getInstance().getChannel());

        // For an APK with no signing block, the base platform falls back to yxchannelmain as the
        // channel.
        app.getApplicationInfo().sourceDir = walleApk(null).getPath();
        new WeltaNiaPlatform();
        assertEquals("yxchannelmain", SdkConfig.getInstance().getChannel());

        // With a channel in the Walle block, the code stays yxchannelmain but the channel becomes
        // the block's value.
        app.getApplicationInfo().sourceDir = walleApk("{\"channel\":\"huawei\"}").getPath();
        new WeltaNiaPlatform();
        assertEquals("yxchannelmain", SdkConfig.getInstance().getChannelCode());
        assertEquals("huawei", SdkConfig.getInstance().getChannel());
    }

    /** An APK (a zip) with an APK Signing Block holding json under Walle's id, or no block. */
    private File walleApk(String json) throws Exception {
        // Builds a one-entry zip in memory. With no archive comment, its end-of-central-directory
        // record is the last 22 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{1, 2, 3});
        }
        byte[] apk = bytes.toByteArray();
        ByteBuffer eocd = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 16 to 19 of that record hold the central directory's offset, which is where the
        // block is inserted.
        int centralDirectory = eocd.getInt(apk.length - 22 + 16);
        byte[] block = new byte[0];
        if (json != null) {
            byte[] value = json.getBytes("UTF-8");
            // size counts everything after the leading size field: the 8-byte pair length, the
            // 4-byte id, the value, the 8-byte size repeated and the 16-byte magic. For the
            // 20-byte huawei json that is 56, in a 64-byte buffer.
            long size = 8 + 4 + value.length + 8 + 16;
            ByteBuffer buffer = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            // The layout follows the APK signing block format: the size, one id-value pair, the
            // size again, then the magic.
            buffer.putLong(size).putLong(4 + value.length).putInt(WeltaNiaConfig.walleChannel).put(value)
                    .putLong(size).put("APK Sig Block 42".getBytes("US-ASCII"));
            block = buffer.array();
            // The central directory moves by the block's length, so its offset in the record is
            // shifted to match.
            eocd.putInt(apk.length - 22 + 16, centralDirectory + block.length);
        }
        // nanoTime in the name gives each call its own file.
        File file = new File(app.getFilesDir(), "game" + System.nanoTime() + ".apk");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The block is spliced in between the zip entries and the central directory.
        out.write(apk, 0, centralDirectory);
        out.write(block);
        out.write(apk, centralDirectory, apk.length - centralDirectory);
        return Files.write(file.toPath(), out.toByteArray()).toFile();
    }

    @Test
    public void onInitReachesThePluginWithTheSettingsAppIdAndReportsSuccess() throws Exception {
        initChannel();
        // init:success must be the only event so far.
        assertEquals("[init:success]", dispatcher.events.toString());
    }

    @Test
    public void onLoginReportsThePluginsUinAndAFailedLoginAsFailure() throws Exception {
        ObsaToChannel channel = initChannel();
        login(channel);
        // The user id reported to the game is the plug-in's uin.
        assertEquals(plugin().getLoginUin(), dispatcher.user.getUserId());

        // After re-initialising the plug-in with an empty app id and key, the next login fails;
        // onLogin reports failure and the dispatcher ends with no user.
        plugin().initSdk(app, "", "", result -> { });
        channel.onLogin(true);
        awaitEvent("login:failure");
        assertNull(dispatcher.user);
    }

    @Test
    public void onUpRoleSendsEachEventsTypeAndEmptyFieldsAsNone() throws Exception {
        ObsaToChannel channel = initChannel();
        login(channel);
        // Sends one role report for each event value, each with an empty name and the balance
        // given as a decimal string.
        for (WeltaNiaRole.Event event : WeltaNiaRole.Event.values()) {
            WeltaNiaRole role = new WeltaNiaRole();
            role.setRoleEvent(event);
            role.setRoleId("r1");
            role.setRoleName("");
            role.setBalance("12.5");
            channel.onUpRole(null, role);
        }
        // online, create, levelUp, offline
        assertEquals(Arrays.asList(100, 102, 101, 103),
                plugin().playerInfos.stream().map(info -> info.mType).collect(Collectors.toList()));
        HTPlayerInfo info = plugin().playerInfos.get(0);
        assertEquals("r1", info.mPlayerId);
        // The empty role name and the server name that was never set are both sent as 无.
        assertEquals("无", info.mPlayerNickName);
        assertEquals("无", info.mServerName);
        // The balance string "12.5" arrives as the float 12.5.
        assertEquals(12.5f, info.mBalance, 0f);
        assertEquals(4, dispatcher.events.stream().filter("upRole:success"::equals).count());
    }

    @Test
    public void onPaymentSendsThePriceInYuanAndReportsUnpaidAsFailureAndPaidAsSuccess() throws Exception {
        ObsaToChannel channel = initChannel();
        login(channel);
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.setOrderNum("A1001");
        pay.setProductId("gem60");
        pay.setProductName("60 gems");
        pay.setProductPrice("648");
        pay.setProductCount("1");
        channel.onPayment(pay);
        // The plug-in does not pay by default, so the first payment is reported as failure.
        awaitEvent("payment:failure");
        // The game's price of 648 is divided by 100, which gives the 6.48 yuan the plug-in
        // receives.
        assertEquals(6.48f, plugin().purchases.get(0).mItemPrice, 0.0001f);
        assertEquals("A1001", plugin().purchases.get(0).mSerialNumber);

        // With paying switched on, the same order is reported as success.
        plugin().setPaying(true);
        channel.onPayment(pay);
        awaitEvent("payment:success");
    }

    @Test
    public void onLogoutIsReportedThroughTheInnerEventObserver() throws Exception {
        ObsaToChannel channel = initChannel();
        login(channel);
        // The observer is registered by its own wait thread, beside init's; log out until it has.
        await(() -> {
            channel.onLogout(null);
            return dispatcher.events.contains("logout:success");
        });
        // The plug-in itself ends up logged out.
        assertFalse(plugin().isLogin());
    }

    @Test
    public void onExitReportsSuccessOnExitGameAndCancelWhenTheWindowIsClosed() throws Exception {
        ObsaToChannel channel = initChannel();
        // The default plug-in answers exit with ExitGame, which is reported as success.
        channel.onExit();
        awaitEvent("exit:success");

        String entryClass = PluginConfig.entryClass;
        // Swapping the entry class makes a reload of the same plug-in file yield
        // WindowClosingPlugin. The class is restored in finally because PluginConfig's static
        // field outlives the test.
        PluginConfig.entryClass = WindowClosingPlugin.class.getName();
        try {
            PluginLoader.getInstance().load(new File(Prefs.getString("PLUGIN_INFO_CUR_PATH")));
        } finally {
            PluginConfig.entryClass = entryClass;
        }
        channel.onExit();
        // CloseWindow is reported as cancel.
        awaitEvent("exit:cancel");
    }

    /** A plug-in whose exit window the player closes. */
    public static class WindowClosingPlugin extends ChannelPlugin {
        @Override
        public void exit(IHTExitObsv exitObserver) {
            HTExitResult result = new HTExitResult();
            result.mResultCode = HTExitResult.CloseWindow;
            exitObserver.onExitFinish(result);
        }
    }

    @Test
    public void theChannelHearsEachActivityCallbackAndTheThreeTheGameForwards() {
        // Once the channel is constructed, the lifecycle callbacks below appear under
        // BRLogger.TAG.
        new ObsaToChannel();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Drives the activity through save, pause, stop and destroy so each of those callbacks
        // fires.
        controller.saveInstanceState(new android.os.Bundle()).pause().stop().destroy();
        // These three callbacks come from the game rather than the lifecycle, so they are passed
        // to ActivityTracker by hand.
        ActivityTracker.getInstance().onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        ActivityTracker.getInstance().onActivityResult(8, Activity.RESULT_OK, new Intent());
        ActivityTracker.getInstance().onConfigurationChanged(new Configuration());
        // Each message is cut at its first "..." so only the callback name is left.
        List<String> heard = ShadowLog.getLogsForTag(BRLogger.TAG).stream()
                .map(item -> item.msg.split("\\.\\.\\.")[0]).collect(Collectors.toList());
        // containsAll allows other entries as well, and the heard list is printed if the check
        // fails.
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("onActivityCreated", "onActivityStarted",
                "onActivityResumed", "onActivitySaveInstanceState", "onActivityPaused", "onActivityStopped",
                "onActivityDestroyed", "onRequestPermissionsResult", "onActivityResult", "onConfiguration")));
    }
}
