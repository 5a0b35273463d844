/*
 * Implements the public IHTApi by forwarding each call to the PluginInterfaceManager singleton,
 * which runs the loaded plugin or parks the call until the plugin loads. initSdk and login are
 * posted to the main looper through InitTask and LoginTask, while the other calls reach the
 * manager on the caller's thread. Loading the class runs ensureInit from the static block, and
 * login and buy run LoginPrecheck.check first.
 */
package com.obsato.sdk.proguard.plugin;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obsato.sdk.HTBuyParams;
import com.obsato.sdk.HTBuyResult;
import com.obsato.sdk.HTPlayerInfo;
import com.obsato.sdk.IHTApi;
import com.obsato.sdk.IHTBuyObsv;
import com.obsato.sdk.IHTExitObsv;
import com.obsato.sdk.IHTInitObsv;
import com.obsato.sdk.IHTInnerEventObsv;
import com.obsato.sdk.IHTOpenCertObsv;
import com.obsato.sdk.IHTQueryCertInfoObsv;
import com.obsato.sdk.IHTUploadPlayerInfoObsv;
import com.obsato.sdk.IHTUserObsv;
import com.obsato.sdk.proguard.check.LoginPrecheck;
import com.obsato.sdk.proguard.library.LibraryLoader;
import com.obsato.sdk.proguard.util.GlobalContext;

public class HTApiImpl implements IHTApi {

    /**
     * Becomes true only once LibraryLoader.load has returned true. A false result leaves it false,
     * so a later ensureInit call loads again.
     */
    private static boolean initialized = false;

    static {
        ensureInit();
    }

    /**
     * Called by the static block when the class loads, and public so callers can retry after a
     * failed load. After a success, each call returns without loading.
     */
    public static void ensureInit() {
        if (!initialized) {
            initialized = LibraryLoader.load();
        }
    }

    /**
     * A Handler on the application's main looper queues the task, so the caller returns before the
     * task runs. GlobalContext must already hold a context here; doInit sets it before its post.
     */
    private void postToMain(Runnable runnable) {
        new Handler(GlobalContext.getContext().getMainLooper()).post(runnable);
    }

    @Override
    public String getVersion() {
        return PluginInterfaceManager.getInstance().getVersion();
    }

    @Override
    public void setLogOpen(boolean openLog) {
        PluginInterfaceManager.getInstance().setLogOpen(openLog);
    }

    @Override
    public void initSdk(final Context context, final String pluginId, final String pluginKey,
                        final IHTInitObsv observer) {
        Log.i("HTApi", "invoke nimbus init");
        doInit(context, pluginId, pluginKey, observer, true);
    }

    private void doInit(final Context context, final String pluginId, final String pluginKey,
                        final IHTInitObsv observer, boolean large) {
        // The application context has to be an Application for this cast. It is stored before the
        // post because postToMain and the manager's plugin loading both read GlobalContext.
        GlobalContext.setApplication((Application) context.getApplicationContext());

        // 强制在主线程执行
        postToMain(new InitTask(this, context, pluginId, pluginKey, observer));
    }

    @Override
    public void login(final Context context, final IHTUserObsv observer) {
        Log.i("HTApi", "invoke nimbus login");
        // The check runs at once on the caller's thread; only the manager call moves to the main
        // thread.
        LoginPrecheck.check();
        postToMain(new LoginTask(this, context, observer));
    }

    @Override
    public void reLogin(Context context, IHTUserObsv observer) {
        // Unlike login, this skips the precheck and the main-thread post.
        PluginInterfaceManager.getInstance().reLogin(context, observer);
    }

    @Override
    public void buy(final HTBuyParams params, final IHTBuyObsv observer) {
        Log.i("HTApi", "invoke nimbus buy");
        Log.i("HTApi", params.toString());
        LoginPrecheck.check();
        // Invalid params never reach the manager. The observer gets ParamWrong on the caller's
        // thread, and no loading screen is shown.
        if (params.checkIsValid(GlobalContext.getContext())) {
            // The manager runs the plugin now. While the plugin is missing, it shows the loading
            // screen and waits on another thread.
            PluginInterfaceManager.getInstance().buy(params, observer);
        } else {
            HTBuyResult buyResult = new HTBuyResult();
            buyResult.mErrCode = HTBuyResult.ParamWrong;  // 本地参数校验不通过
            observer.onPayFinish(buyResult);
        }
    }

    @Override
    public void uploadPlayerInfo(HTPlayerInfo playerInfo, IHTUploadPlayerInfoObsv observer) {
        Log.i("HTApi", "invoke nimbus uploadPlayerInfo");
        PluginInterfaceManager.getInstance().uploadPlayerInfo(playerInfo, observer);
    }

    @Override
    public boolean isLogin() {
        // Returns false while no plugin answers isLogin. In that case the token, uin and account
        // name getters below return null.
        return PluginInterfaceManager.getInstance().isLogin();
    }

    @Override
    public String getLoginToken() {
        return PluginInterfaceManager.getInstance().getLoginToken();
    }

    @Override
    public String getLoginUin() {
        return PluginInterfaceManager.getInstance().getLoginUin();
    }

    @Override
    public void logout() {
        PluginInterfaceManager.getInstance().logout();
    }

    @Override
    public String getAccountName() {
        return PluginInterfaceManager.getInstance().getAccountName();
    }

    @Override
    public void exit(IHTExitObsv observer) {
        PluginInterfaceManager.getInstance().exit(observer);
    }

    @Override
    public void setSDKInnerEventObserver(IHTInnerEventObsv observer) {
        PluginInterfaceManager.getInstance().setSDKInnerEventObserver(observer);
    }

    @Override
    public String getChannelName() {
        return PluginInterfaceManager.getInstance().getChannelName();
    }

    @Override
    public void queryCertInfo(IHTQueryCertInfoObsv obsv) {
        Log.i("HTApi", "invoke nimbus queryCertInfo");
        PluginInterfaceManager.getInstance().queryCertInfo(obsv);
    }

    @Override
    public void openCertWindow(IHTOpenCertObsv obsv) {
        Log.i("HTApi", "invoke nimbus openCertWindow");
        PluginInterfaceManager.getInstance().openCertWindow(obsv);
    }

}
