/*
 * Base platform that subclasses extend to plug in a channel. Construction registers the instance
 * with AppContextHolder and records the channel code, key and resolved channel in SdkConfig.
 * Protected helpers give subclasses the current activity, the application context, lifecycle
 * listener registration, HTTP calls, main-thread work and config lookups. The public on* methods
 * either show a built-in dialog for protocol, login or exit, or pass a result state to the event
 * dispatcher from AppContextHolder, and some are empty hooks.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.brplug.base64.Base64;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.ActivityTracker;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.SdkConfig;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.ExitDialog;
import com.weltania.android.ui.LoginDialog;
import com.weltania.android.ui.ProtocolDialog;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.util.Map;

import org.json.JSONObject;

import okhttp3.Response;

public class WeltaNiaPlatform {

    /**
     * Uses the main channel code, which setSdkCode may replace with the value from
     * BRUtils.getWalleChannelCode.
     */
    public WeltaNiaPlatform() {
        this("yxchannelmain", "acmeGames");
    }

    /**
     * setSdkCode is overridable and is called from this constructor, so a subclass override runs
     * before that subclass's own field initialisers and constructor body.
     */
    public WeltaNiaPlatform(String channelCode, String channelKey) {
        AppContextHolder.setPlatform(this);
        setSdkCode(channelCode, channelKey);
    }

    /**
     * Code and key are stored as passed, and only the channel can differ. With channelCode
     * "yxchannelmain" and a non-empty looked-up value "abc", the channel becomes "abc". With any
     * other code, or an empty lookup, the channel equals channelCode.
     */
    protected void setSdkCode(String channelCode, String channelKey) {
        SdkConfig.getInstance().setChannelCode(channelCode);
        SdkConfig.getInstance().setChannelKey(channelKey);
        if (TextUtils.equals(channelCode, "yxchannelmain")) {
            String walleChannelCode = BRUtils.getWalleChannelCode(getContext(), WeltaNiaConfig.walleChannel);
            if (!TextUtils.isEmpty(walleChannelCode)) {
                channelCode = walleChannelCode;
            }
        }
        SdkConfig.getInstance().setChannel(channelCode);
    }

    /**
     * Reads the tracker on each call rather than caching, so the result follows the activity that
     * is current at that moment.
     */
    protected static Activity getActivity() {
        return ActivityTracker.getCurrentActivity();
    }

    protected static Application getContext() {
        return AppContextHolder.getContext();
    }

    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        ActivityTracker.getInstance().addLifecycleListener(listener);
    }

    protected void removeLifecycleListener(BRLifecycleListener listener) {
        ActivityTracker.getInstance().removeLifecycleListener(listener);
    }

    protected static void httpGet(String url, BRHashMap params, BRHttpListener listener) {
        BRUtils.httpGet(url, params, listener);
    }

    protected static void httpPost(String url, BRHashMap params, BRHttpListener listener) {
        BRUtils.httpPost(url, params, listener);
    }

    /**
     * Posts the identity fields to the identify endpoint, with piStatus sent as its numeric code.
     * The listener gets true for any response reaching onSuccess, without the body being
     * inspected; otherwise it gets false and the error is logged.
     */
    protected static void onSendIdentify(String platformOpenID, String realName, String identifyID, String pi,
                                         PiStatus piStatus, final BRValueListener<Boolean> listener) {
        String url = SdkConfig.buildUrl("/game/sdk/identify");
        BRHashMap params = new BRHashMap("platformOpenId", platformOpenID)
                .put("realName", realName)
                .put("identify", identifyID)
                .put("pi", pi)
                .put("piStatus", piStatus.code);
        httpPost(url, params, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                listener.onValue(true);
                BRLogger.d(response.body().string());
            }

            @Override
            protected void onFailure(Throwable throwable, String message) {
                listener.onValue(false);
                BRLogger.w(throwable, message);
            }
        });
    }

    /**
     * Relays a request through the SDK server, sending the target url, the headers and data maps
     * serialised as JSON, and the mode string; the first three are Base64-encoded. A map that
     * BRUtils.isEmpty reports as empty is sent as an encoded empty string.
     */
    protected static void onReqRedirect(String urlSdk, ReqMode redirectMode,
                                        Map<String, String> headerSdk, Map<String, String> dataSdk,
                                        final BRValueListener<String> successListener,
                                        final BRValueListener<String> failureListener) {
        String headerStr = BRUtils.isEmpty(headerSdk) ? "" : new JSONObject(headerSdk).toString();
        String dataStr = BRUtils.isEmpty(dataSdk) ? "" : new JSONObject(dataSdk).toString();
        String url = SdkConfig.buildServerUrl("/handle_request");
        BRHashMap params = new BRHashMap("url", Base64.encode(urlSdk))
                .put("headers", Base64.encode(headerStr))
                .put("data", Base64.encode(dataStr))
                .put("type", redirectMode.mode);
        httpPost(url, params, new BRHttpListener() {

            @Override
            protected void onSuccess(Response response) throws Throwable {
                // The reply's urlResData field is Base64-decoded and handed to successListener;
                // failureListener receives only the failure message.
                String urlResData = Base64.decode(checkSuccess(response).getData().getString("urlResData"));
                BRLogger.d(urlResData);
                successListener.onValue(urlResData);
            }

            @Override
            protected void onFailure(Throwable throwable, String message) {
                failureListener.onValue(message);
                BRLogger.w(throwable, message);
            }

        });
    }

    protected static void mainThread(BRUtils.Worker worker) {
        BRUtils.mainThread(worker);
    }

    /**
     * The default's type fixes the return type, so callers such as getParams("AppId", "") get a
     * String back.
     */
    protected <T> T getParams(String key, T defaultValue) {
        return SdkConfig.getConfigValue(key, defaultValue);
    }

    protected String getMetaData(String key, String defaultVal) {
        return BRUtils.getMetaData(AppContextHolder.getContext(), key, defaultVal);
    }

    /**
     * Empty hook; nothing happens unless a subclass overrides it.
     */
    public void showSplash() {

    }

    public void onProtocol() {
        new ProtocolDialog().show();
    }

    /**
     * Persists acceptance only when the state code is success, but dispatches the given state
     * unchanged in every case.
     */
    @Deprecated
    public void onProtocolEnd(WeltaNiaState sdkState) {
        if (sdkState.getCode() == WeltaNiaState.Code.success) {
            BRShared.getInstance().setProtocolAccepted(true);
        }
        AppContextHolder.getEventDispatcher().dispatchProtocolEnd(sdkState);
    }

    /**
     * A rejection dispatches a failure state without clearing an acceptance stored earlier,
     * because this method only ever sets the flag to true.
     */
    public void onProtocolEnd(boolean accepted) {
        if (accepted) {
            BRShared.getInstance().setProtocolAccepted(true);
            AppContextHolder.getEventDispatcher().dispatchProtocolEnd(WeltaNiaState.ofSuccess(""));
        } else {
            AppContextHolder.getEventDispatcher().dispatchProtocolEnd(WeltaNiaState.ofFailure(""));
        }
    }

    public void onFloating(boolean show) {
        BRUIFloating.getInstance().setShown(show);
    }

    public void onInit(WeltaNiaState sdkState) {
        AppContextHolder.getEventDispatcher().dispatchInit(sdkState);
    }

    /**
     * Shows the built-in login dialog; the two-argument overload below is the one that reports a
     * login outcome.
     */
    public void onLogin(boolean show) {
        LoginDialog.create(show).show();
    }

    public void onLogin(WeltaNiaState sdkState, WeltaNiaUser sdkUser) {
        AppContextHolder.getEventDispatcher().dispatchLogin(sdkState, sdkUser);
    }

    public void onUpRole(WeltaNiaState sdkState, WeltaNiaRole sdkRole) {
        AppContextHolder.getEventDispatcher().dispatchUpRole(sdkState, sdkRole);
    }

    public void onRegister(BRLoginResult loginResult) {

    }

    public void onPayment(WeltaNiaState sdkState, WeltaNiaPay sdkPay) {
        AppContextHolder.getEventDispatcher().dispatchPayment(sdkState, sdkPay);
    }

    /**
     * Empty hook, distinct from the two-argument overload that dispatches a payment result.
     */
    public void onPayment(WeltaNiaPay sdkPay) {

    }

    public void onLogout(WeltaNiaState sdkState) {
        AppContextHolder.getEventDispatcher().dispatchLogout(sdkState);
    }

    /**
     * Shows the built-in exit dialog, whereas onExit(WeltaNiaState) dispatches the final exit
     * result.
     */
    public void onExit() {
        new ExitDialog().show();
    }

    public void onExit(WeltaNiaState sdkState) {
        AppContextHolder.getEventDispatcher().dispatchExit(sdkState);
    }

    /**
     * onReqRedirect sends the mode string as its type parameter.
     */
    enum ReqMode {

        postJson("postJson"),
        postForm("postForm"),
        get("get");

        String mode;

        ReqMode(String mode) {
            this.mode = mode;
        }

    }

    /**
     * onSendIdentify sends the numeric code as piStatus.
     */
    enum PiStatus {

        unknown(0),
        success(1),
        process(2),
        failure(3);

        int code;

        PiStatus(int piStatus) {
            this.code = piStatus;
        }

    }

}
