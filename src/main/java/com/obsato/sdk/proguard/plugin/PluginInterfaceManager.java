/*
 * Dispatches IHTApi calls to a dynamically loaded plugin through PluginLoader, looking the plugin
 * up by the method's name. When no plugin is loaded yet, calls that need one raise a slot in
 * callCounts, often show a loading screen, and start a wait thread blocked on that call's queue.
 * Building the singleton starts an UpgradeThread in the main process. That thread loads the plugin
 * and then calls releaseWaiters, so each wait thread rechecks and runs its call. Getters without a
 * plugin return false or null, and uploadPlayerInfo reports Fail at once.
 */
package com.obsato.sdk.proguard.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obsato.sdk.HTBuyParams;
import com.obsato.sdk.HTPlayerInfo;
import com.obsato.sdk.HTUploadPlayerInfoResult;
import com.obsato.sdk.IHTApi;
import com.obsato.sdk.IHTBuyObsv;
import com.obsato.sdk.IHTExitObsv;
import com.obsato.sdk.IHTInitObsv;
import com.obsato.sdk.IHTInnerEventObsv;
import com.obsato.sdk.IHTOpenCertObsv;
import com.obsato.sdk.IHTQueryCertInfoObsv;
import com.obsato.sdk.IHTUploadPlayerInfoObsv;
import com.obsato.sdk.IHTUserObsv;
import com.obsato.sdk.PluginActivity;
import com.obsato.sdk.proguard.config.PathConfig;
import com.obsato.sdk.proguard.config.SdkTypeInfo;
import com.obsato.sdk.proguard.crash.CrashReporter;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.GlobalContext;
import com.obsato.sdk.proguard.util.Prefs;
import com.obsato.sdk.proguard.util.ProcessUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PluginInterfaceManager implements IHTApi {

    /**
     * Created lazily by getInstance. The constructor starts plugin loading, so the first
     * getInstance call triggers it.
     */
    private static PluginInterfaceManager instance = null;
    /**
     * The queues hold only tokens. A wait thread blocks in take on its call's queue until
     * releaseWaiters adds one.
     */
    BlockingQueue initQueue = new LinkedBlockingQueue();// 控制init函数并发的BlockingQueue
    BlockingQueue loginQueue = new LinkedBlockingQueue();// 控制Login函数并发的BlockingQueue
    BlockingQueue reLoginQueue = new LinkedBlockingQueue();// 控制ReLogin函数并发的BlockingQueue
    BlockingQueue buyQueue = new LinkedBlockingQueue();// 控制buy函数并发的BlockingQueue
    BlockingQueue exitQueue = new LinkedBlockingQueue();// 控制exit函数并发的BlockingQueue
    BlockingQueue innerEventQueue = new LinkedBlockingQueue();
    BlockingQueue queryCertQueue = new LinkedBlockingQueue();
    BlockingQueue openCertQueue = new LinkedBlockingQueue();
    /**
     * The callCounts[0] is buy().
     * The callCounts[1] is exit().
     * The callCounts[2] is initSdk().
     * The callCounts[3] is login().
     * The callCounts[4] is reLogin().
     * The callCounts[5] is setSDKInnerEventObserver().
     * The callCounts[6] is queryCertInfo().
     * The callCounts[7] is openCertWindow().
     */
    int[] callCounts = {0, 0, 0, 0, 0, 0, 0, 0};

    private void loadPlugin() {
        PathConfig.init(GlobalContext.getContext());
        // Only the main process initializes PluginLoader and starts the UpgradeThread that loads
        // the plugin and releases waiting calls.
        if (ProcessUtil.isMainProcess()) {
            Log.i("PluginInterfaceManager", "loadPlugin inMainProcess");
            PluginLoader.init(GlobalContext.getContext());
            // The upgrade thread does the loading off the calling thread, so construction returns
            // before the plugin is ready.
            new UpgradeThread(this).start();
        } else {
            Log.i("PluginInterfaceManager", "loadPlugin is not inMainProcess");
        }
    }

    private PluginInterfaceManager() {
        loadPlugin();
    }

    /**
     * Synchronized so concurrent first calls build one instance.
     */
    public static synchronized PluginInterfaceManager getInstance() {
        if (instance == null) {
            instance = new PluginInterfaceManager();
        }

        return instance;
    }

    @Override
    public String getVersion() {
        String nowVer;

        if (PluginLoader.getInstance().hasPlugin("getVersion")) {
            nowVer = PluginLoader.getInstance().getPlugin("getVersion").getVersion();
            DebugLog.log("PluginInterfaceManager", "getVersion by plugin: " + nowVer);
        } else {
            nowVer = Prefs.getString("PLUGIN_INFO_CUR_VERSION"); // 获取插件版本号
            nowVer = TextUtils.isEmpty(nowVer) ? PluginUpdateManager.readRemoteVersion() : nowVer; // 本地插件不存在时，取宿主中的
        }

        return nowVer;
    }

    /**
     * The openLog argument is ignored; every call turns off both console and file output.
     */
    @Override
    public void setLogOpen(boolean openLog) {
        //集成包一律不输出日志
        DebugLog.setConsoleEnabled(false);
        DebugLog.setFileEnabled(false);
    }

    @Override
    public void initSdk(final Context context, final String pluginId, final String pluginKey,
                        final IHTInitObsv observer) {
        // Any error from crash reporter setup is caught and printed, so init continues to the
        // plugin either way.
        try {
            CrashReporter.init(context, "YOUR_CRASHEYE_APP_KEY");
            CrashReporter.log("sdkType" + SdkTypeInfo.getInstance().getSdkType());
            CrashReporter.setVersion(getVersion());
            Log.i("PluginInterfaceManager", "Crasheye.getCrasheyeUUID():" + CrashReporter.getUuid());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // With the plugin loaded, init runs on the calling thread, which is the main thread when
        // the call comes through HTApiImpl.
        if (PluginLoader.getInstance().hasPlugin("initSdk")) {
            PluginLoader.getInstance().getPlugin("initSdk")
                    .initSdk(context, pluginId, pluginKey, observer);
        } else {
            // Init shows no loading screen, and its wait thread does not dismiss one.
            callCounts[2]++;
            new InitWaitThread(this, context, pluginId, pluginKey, observer).start();
        }
    }

    @Override
    public void login(final Context context, final IHTUserObsv observer) {
        // A loaded plugin handles login on the calling thread, with no loading screen.
        if (PluginLoader.getInstance().hasPlugin("login")) {
            PluginLoader.getInstance().getPlugin("login").login(context, observer);
        } else {
            // The loading screen opens before the count rises and stays until LoginWaitThread
            // dismisses it.
            showLoadingActivity();
            // The wait thread lowers the count under the same lock.
            synchronized (this) {
                callCounts[3]++;
            }
            new LoginWaitThread(this, context, observer).start();
        }
    }

    @Override
    public void reLogin(Context context, IHTUserObsv observer) {
        if (PluginLoader.getInstance().hasPlugin("reLogin")) {
            PluginLoader.getInstance().getPlugin("reLogin").reLogin(context, observer);
        } else {
            // Same wait pattern as login, using reLoginQueue and callCounts[4].
            showLoadingActivity();
            callCounts[4]++;
            new ReLoginWaitThread(this, context, observer).start();
        }
    }

    @Override
    public void buy(final HTBuyParams params, final IHTBuyObsv observer) {

        if (PluginLoader.getInstance().hasPlugin("buy")) {
            PluginLoader.getInstance().getPlugin("buy").buy(params, observer);
        } else {

            // Example: a buy made before the plugin loads raises callCounts[0] from 0 to 1 and
            // shows the loading screen. BuyWaitThread later lowers the count back to 0 and runs
            // the buy.
            showLoadingActivity();
            callCounts[0]++;
            new BuyWaitThread(this, params, observer).start();
        }
    }


    @Override
    public void uploadPlayerInfo(HTPlayerInfo playerInfo, IHTUploadPlayerInfoObsv observer) {
        // This call never waits for the plugin. If the plugin is missing, the observer is called
        // at once, on the caller's thread, with result code Fail.
        if (PluginLoader.getInstance().hasPlugin("uploadPlayerInfo")) {
            Log.i("PluginInterfaceManager", playerInfo.toString());
            PluginLoader.getInstance().getPlugin("uploadPlayerInfo").uploadPlayerInfo(playerInfo, observer);
        } else {
            // 插件未加载时直接回调结果
            HTUploadPlayerInfoResult uploadResult = new HTUploadPlayerInfoResult();
            uploadResult.mResultCode = HTUploadPlayerInfoResult.Fail;
            observer.onUploadFinish(uploadResult);
        }
    }

    @Override
    public boolean isLogin() {
        if (PluginLoader.getInstance().hasPlugin("isLogin")) {
            return PluginLoader.getInstance().getPlugin("isLogin").isLogin();
        }

        return false;
    }

    @Override
    public String getLoginToken() {
        if (PluginLoader.getInstance().hasPlugin("getLoginToken")) {
            return PluginLoader.getInstance().getPlugin("getLoginToken").getLoginToken();
        }

        return null;
    }

    @Override
    public String getLoginUin() {
        if (PluginLoader.getInstance().hasPlugin("getLoginUin")) {
            return PluginLoader.getInstance().getPlugin("getLoginUin").getLoginUin();
        }

        return null;
    }

    @Override
    public void logout() {
        if (PluginLoader.getInstance().hasPlugin("logout")) {
            // Without a plugin, logout does nothing.
            PluginLoader.getInstance().getPlugin("logout").logout();
        }
    }

    @Override
    public String getAccountName() {
        if (PluginLoader.getInstance().hasPlugin("getAccountName")) {
            return PluginLoader.getInstance().getPlugin("getAccountName").getAccountName();
        }

        return null;
    }

    @Override
    public void exit(final IHTExitObsv observer) {
        if (PluginLoader.getInstance().hasPlugin("exit")) {
            PluginLoader.getInstance().getPlugin("exit").exit(observer);
        } else {

            showLoadingActivity();
            callCounts[1]++;
            new ExitWaitThread(this, observer).start();
        }
    }

    @Override
    public void setSDKInnerEventObserver(final IHTInnerEventObsv observer) {
        if (PluginLoader.getInstance().hasPlugin("setSDKInnerEventObserver")) {
            PluginLoader.getInstance().getPlugin("setSDKInnerEventObserver")
                    .setSDKInnerEventObserver(observer);
        } else {
            // Registering the observer shows no loading screen; the call simply waits on
            // innerEventQueue.
            callCounts[5]++;
            new InnerEventWaitThread(this, observer).start();
        }
    }

    @Override
    public String getChannelName() {
        // Fixed value; no plugin is consulted.
        return "nimbus";
    }

    @Override
    public void queryCertInfo(final IHTQueryCertInfoObsv observer) {
        if (PluginLoader.getInstance().hasPlugin("queryCertInfo")) {
            PluginLoader.getInstance().getPlugin("queryCertInfo").queryCertInfo(observer);
        } else {
            showLoadingActivity();
            callCounts[6]++;
            new QueryCertWaitThread(this, observer).start();
        }
    }

    @Override
    public void openCertWindow(final IHTOpenCertObsv observer) {
        if (PluginLoader.getInstance().hasPlugin("openCertWindow")) {
            PluginLoader.getInstance().getPlugin("openCertWindow").openCertWindow(observer);
        } else {
            showLoadingActivity();
            callCounts[7]++;
            new CertWindowThread(this, observer).start();
        }
    }

    /**
     * Starts PluginActivity in a new task with the loading extra set. NEW_TASK lets startActivity
     * run from a context outside an Activity, such as the application context.
     */
    private void showLoadingActivity() {
        Intent intent = new Intent(GlobalContext.getContext(), PluginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("HT_SDK_LOADINGACTIVITY", true);
        GlobalContext.getContext().startActivity(intent);
    }

    /**
     * Finishes the loading screen that PluginActivity holds in its static field and clears the
     * field, so later calls do nothing until a new screen is recorded. Wait threads call this from
     * their own threads.
     */
    final void dismissLoadingActivity() {
        if (PluginActivity.mLoadingActivity != null) {
            PluginActivity.mLoadingActivity.finish();
            PluginActivity.mLoadingActivity = null;
        }
    }

    /**
     * 释放所有wait该类下某个接口调用的线程
     */
    public void releaseWaiters() {
        // Adds one token per counted call, and at least one, to each queue, so every waiting
        // thread wakes. A token with no thread waiting stays queued, and the next take returns at
        // once and then rechecks the count and the plugin.
        addTokens(initQueue, callCounts[2]);
        addTokens(buyQueue, callCounts[0]);
        addTokens(loginQueue, callCounts[3]);
        addTokens(exitQueue, callCounts[1]);
        addTokens(reLoginQueue, callCounts[4]);
        addTokens(innerEventQueue, callCounts[5]);
        addTokens(queryCertQueue, callCounts[6]);
        addTokens(openCertQueue, callCounts[7]);
    }

    /**
     * Example: waiters 3 adds three tokens. Waiters 0, or a negative count, still adds one, since
     * Math.max lifts the bound to 1.
     */
    private static void addTokens(BlockingQueue queue, int waiters) {
        for (int i = 0; i < Math.max(1, waiters); i++) {
            // add on an unbounded LinkedBlockingQueue does not block. The wait threads never read
            // the token's value; take only needs an element.
            queue.add(0);
        }
    }
}
