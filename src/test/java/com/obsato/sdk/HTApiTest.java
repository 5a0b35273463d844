/*
 * Robolectric tests of the public SDK API as a game sees it: HTFactory.getHTApi and its permission
 * activity, calls made before the plug-in has loaded, and each call's hand-off to the plug-in and
 * the result that comes back. Each test starts from SdkTestSupport.freshSdk, which clears the
 * PluginInterfaceManager singleton and leaves the loader with no plug-in. Most tests then reach a
 * loaded plug-in through getApi or initApi, and read its ChannelPlugin instance back through
 * plugin() for their assertions. Results arrive on callbacks captured in AtomicReferences and are
 * awaited by running the main looper.
 */
package com.obsato.sdk;

import static com.obsato.sdk.SdkTestSupport.awaitValue;
import static com.obsato.sdk.SdkTestSupport.initApi;
import static com.obsato.sdk.SdkTestSupport.plugin;
import static com.obsato.sdk.SdkTestSupport.startRequestedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.plugin.HTApiImpl;
import com.obsato.sdk.proguard.plugin.PluginInterfaceManager;
import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.GlobalContext;
import com.obsato.sdk.proguard.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HTApiTest {

    /**
     * The application from freshSdk, passed to the SDK as its context in every call.
     */
    private Application app;

    /**
     * Runs before each test so no manager, loaded plug-in or application carries over from the
     * test before.
     */
    @Before
    public void setUp() throws Exception {
        app = SdkTestSupport.freshSdk();
    }

    @Test
    public void getHTApiDeliversTheApiWhenPermissionsAreGrantedAndWhenRefused() {
        AtomicReference<IHTApi> refused = new AtomicReference<>();
        // No permissions are granted yet, so the SDK starts PluginActivity to ask for them and
        // holds the callback back until they are answered.
        HTFactory.getHTApi(app, refused::set);
        PluginActivity activity = startRequestedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        assertNull(refused.get());
        // One permission denied and one granted still hands over an HTApiImpl and finishes the
        // activity, so a refusal does not withhold the API.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(refused.get() instanceof HTApiImpl);
        assertTrue(activity.isFinishing());

        // Granted already: no request, the API at once.
        assertNotNull(SdkTestSupport.getApi(app));
    }

    @Test
    public void callsMadeBeforeThePluginLoadsWaitBehindTheLoadingScreenAndAreServedOnceItLoads() throws Exception {
        IHTApi api = SdkTestSupport.getApi(app);
        AtomicReference<HTInitResult> init = new AtomicReference<>();
        AtomicReference<HTInitResult> secondInit = new AtomicReference<>();
        AtomicReference<HTOpenCertResult> cert = new AtomicReference<>();
        PluginActivity loading;
        // UpgradeThread can't load the plug-in while the loader is held.
        synchronized (PluginLoader.getInstance()) {
            // Two initSdk calls are made while loading is blocked, and both are answered below, so
            // waiting calls are not merged into one.
            api.initSdk(app, "100001", "app_key", init::set);
            api.initSdk(app, "100001", "app_key", secondInit::set);
            // Runs pending main-looper work before the activity the SDK requested is taken and
            // started.
            shadowOf(Looper.getMainLooper()).idle();
            api.openCertWindow(cert::set);
            loading = startRequestedActivity();
            // While calls wait, the started activity is kept as the static loading screen.
            assertEquals(loading, PluginActivity.mLoadingActivity);
            // The short sleep gives any early answer time to arrive, and none may arrive while the
            // loader stays locked.
            Thread.sleep(100);
            assertNull(init.get());
            assertNull(cert.get());
        }
        // Once the lock is released the plug-in loads and every queued call is answered: both
        // inits with None, and the cert window with OtherError here, where the logged-in test
        // below gets Success.
        assertEquals(HTInitResult.None, awaitValue(init).mInitErrCode);
        assertEquals(HTInitResult.None, awaitValue(secondInit).mInitErrCode);
        assertEquals(HTOpenCertResult.OtherError, awaitValue(cert).mErrCode);
        // Serving the queue finishes the loading screen and clears the static reference to it.
        assertTrue(loading.isFinishing());
        assertNull(PluginActivity.mLoadingActivity);
    }

    @Test
    public void aBrokenPluginFileLeavesCallsWaitingUntilAGoodOneLoads() throws Exception {
        IHTApi api = initApi(app);
        // The path of the working plug-in is saved from Prefs so it can be loaded again after the
        // broken file.
        File good = new File(Prefs.getString("PLUGIN_INFO_CUR_PATH"));
        File broken = new File(app.getFilesDir(), "broken.apk");
        Files.write(broken.toPath(), "not a zip".getBytes("UTF-8"));
        // Loading a file that is not a zip leaves no plug-in registered, as hasPlugin shows.
        PluginLoader.getInstance().load(broken);
        assertFalse(PluginLoader.getInstance().hasPlugin("exit"));

        AtomicReference<HTExitResult> exit = new AtomicReference<>();
        api.exit(exit::set);
        // Releasing waiters while no plug-in is loaded must not answer exit, so the call stays
        // queued.
        PluginInterfaceManager.getInstance().releaseWaiters();
        Thread.sleep(100);
        assertNull(exit.get());

        // After a good plug-in is loaded, the same release serves the queued exit with ExitGame.
        PluginLoader.getInstance().load(good);
        PluginInterfaceManager.getInstance().releaseWaiters();
        assertEquals(HTExitResult.ExitGame, awaitValue(exit).mResultCode);
    }

    /**
     * Shared setup for tests that need an account: an initialised API and a login that must
     * succeed before it returns.
     */
    private IHTApi loggedIn() throws Exception {
        IHTApi api = initApi(app);
        AtomicReference<HTUserResult> login = new AtomicReference<>();
        api.login(app, login::set);
        assertEquals(HTUserResult.LOGIN_SUCC, awaitValue(login).mErrCode);
        return api;
    }

    @Test
    public void loginAndReLoginGiveThePluginsAccount() throws Exception {
        IHTApi api = loggedIn();
        assertTrue(api.isLogin());
        assertNotNull(api.getLoginUin());
        // Each account getter on the API must return what the plug-in itself reports.
        assertEquals(plugin().getLoginUin(), api.getLoginUin());
        assertEquals(plugin().getAccountName(), api.getAccountName());
        String token = api.getLoginToken();
        assertEquals(plugin().getLoginToken(), token);

        AtomicReference<HTUserResult> reLogin = new AtomicReference<>();
        // reLogin must issue a fresh token, so the one read before no longer matches.
        api.reLogin(app, reLogin::set);
        assertEquals(HTUserResult.LOGIN_SUCC, awaitValue(reLogin).mErrCode);
        assertFalse(token.equals(api.getLoginToken()));
    }

    @Test
    public void loginBeforeInitSdkFailsWithThePrecheckMessage() {
        // Clearing the global application makes the API look uninitialised, so login must throw
        // IllegalStateException naming initSdk on the caller's thread; the fail in the callback
        // shows it is never called back.
        GlobalContext.setApplication(null);
        try {
            new HTApiImpl().login(app, result -> fail("no login"));
            fail("login before initSdk");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("initSdk"));
        }
    }

    @Test
    public void buyReachesThePluginUnpaidUnlessSetToPayAndBadParamsNeverDo() throws Exception {
        IHTApi api = loggedIn();
        AtomicReference<HTBuyResult> unpaid = new AtomicReference<>();
        HTBuyParams params = buyParams("gem60", "A1");
        // The plug-in does not pay by default, so this first buy comes back as Cancel.
        api.buy(params, unpaid::set);
        assertEquals(HTBuyResult.Cancel, awaitValue(unpaid).mErrCode);
        // setPaying(true) makes the plug-in complete later purchases with Succeed.
        plugin().setPaying(true);
        AtomicReference<HTBuyResult> paid = new AtomicReference<>();
        api.buy(buyParams("gem60", "A2"), paid::set);
        assertEquals(HTBuyResult.Succeed, awaitValue(paid).mErrCode);
        // purchases.get(0) is the first, unpaid request, so the params reach the plug-in even when
        // the result is Cancel.
        assertEquals(params, plugin().purchases.get(0));

        // Checked on the caller's thread: an empty item id or serial number never reaches the plug-in.
        for (HTBuyParams bad : new HTBuyParams[]{buyParams("", "A3"), buyParams("gem60", null)}) {
            AtomicReference<HTBuyResult> result = new AtomicReference<>();
            api.buy(bad, result::set);
            // The result is read without awaiting because the rejection is delivered before buy
            // returns.
            assertEquals(HTBuyResult.ParamWrong, result.get().mErrCode);
        }
        // Only the two valid buys, A1 and A2, were recorded; neither bad one reached the plug-in.
        assertEquals(2, plugin().purchases.size());
    }

    @Test
    public void uploadPlayerInfoGivesThePluginsResultAndFailsAtOnceWithoutAPlugin() throws Exception {
        IHTApi api = loggedIn();
        HTPlayerInfo info = new HTPlayerInfo();
        AtomicReference<HTUploadPlayerInfoResult> uploaded = new AtomicReference<>();
        api.uploadPlayerInfo(info, uploaded::set);
        // The result is read without awaiting, because with a plug-in loaded it is delivered
        // before uploadPlayerInfo returns.
        assertEquals(HTUploadPlayerInfoResult.Success, uploaded.get().mResultCode);
        assertEquals(info, plugin().playerInfos.get(0));

        // Loading an empty path leaves no plug-in, and the upload then fails at once with Fail
        // instead of waiting the way exit does above.
        PluginLoader.getInstance().load(new File(""));
        AtomicReference<HTUploadPlayerInfoResult> failed = new AtomicReference<>();
        api.uploadPlayerInfo(info, failed::set);
        assertEquals(HTUploadPlayerInfoResult.Fail, failed.get().mResultCode);
    }

    @Test
    public void certLogoutAndExitGiveThePluginsResults() throws Exception {
        IHTApi api = loggedIn();
        AtomicReference<HTOpenCertResult> cert = new AtomicReference<>();
        api.openCertWindow(cert::set);
        // Once logged in, the cert window answers before openCertWindow returns.
        assertEquals(HTOpenCertResult.Success, cert.get().mErrCode);
        AtomicReference<HTQueryCertInfo> query = new AtomicReference<>();
        // The callback keeps the info only on Success, so a null here would mean the query failed.
        api.queryCertInfo((result, info) -> query.set(result.mErrCode == HTQueryCertResult.Success ? info : null));
        assertTrue(query.get().mHasCertified);

        AtomicBoolean loggedOut = new AtomicBoolean();
        // Logout is reported through the inner-event observer, so the flag shows that logout
        // reached it.
        api.setSDKInnerEventObserver(() -> loggedOut.set(true));
        api.logout();
        assertTrue(loggedOut.get());
        AtomicReference<HTExitResult> exit = new AtomicReference<>();
        api.exit(exit::set);
        assertEquals(HTExitResult.ExitGame, exit.get().mResultCode);
    }

    @Test
    public void getVersionTakesThePluginsThenTheSavedThenTheAssetsVersionAndSetLogOpenIsHandedOn()
            throws Exception {
        IHTApi api = initApi(app);
        // A saved current version exists, but a loaded plug-in's own VERSION takes precedence over
        // it.
        Prefs.putString("PLUGIN_INFO_CUR_VERSION", "2.3.4");
        assertEquals(com.obsato.plugin.ChannelPlugin.VERSION, api.getVersion());
        // With no plug-in loaded, the saved version 2.3.4 is used.
        PluginLoader.getInstance().load(new File(""));
        assertEquals("2.3.4", api.getVersion());
        // With the saved version emptied, the assets version 1.0.0 is returned.
        Prefs.putString("PLUGIN_INFO_CUR_VERSION", "");
        assertEquals("1.0.0", api.getVersion());
        // The channel name is still nimbus while no plug-in is loaded.
        assertEquals("nimbus", api.getChannelName());

        // The integration package keeps its logs off, whatever it is asked.
        DebugLog.log("LogCheck", "before");
        api.setLogOpen(true);
        DebugLog.log("LogCheck", "after");
        // freshSdk turned console logging on, so "before" is logged; after setLogOpen(true)
        // "after" is not, which leaves exactly one entry.
        assertEquals(1, ShadowLog.getLogsForTag("LogCheck").size());
    }

    /**
     * Builds purchase params with a fixed name, so tests can vary only the item id and serial
     * number to make valid or invalid ones.
     */
    private static HTBuyParams buyParams(String itemId, String serialNumber) {
        HTBuyParams params = new HTBuyParams();
        params.mItemName = "60 gems";
        params.mItemId = itemId;
        params.mSerialNumber = serialNumber;
        return params;
    }
}
