/*
 * Bridges the game framework to an external channel SDK reached through IHTApi. onInit asks
 * HTFactory for the API asynchronously, keeps it in sdkInstance, registers an observer for logouts
 * started by the SDK, and initialises the SDK with the AppId and AppKey config values. Login, role
 * upload, payment, logout and exit each forward to sdkInstance and turn the SDK's result codes
 * into the superclass success, failure or cancel callbacks. They must therefore be called only
 * after that init callback has stored the API. The activity captured during onInit is reused by
 * login and payment, and the lifecycle callbacks only log.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.obsato.sdk.HTBuyParams;
import com.obsato.sdk.HTBuyResult;
import com.obsato.sdk.HTCallback;
import com.obsato.sdk.HTExitResult;
import com.obsato.sdk.HTFactory;
import com.obsato.sdk.HTInitResult;
import com.obsato.sdk.HTPlayerInfo;
import com.obsato.sdk.HTUploadPlayerInfoResult;
import com.obsato.sdk.HTUserResult;
import com.obsato.sdk.IHTApi;
import com.obsato.sdk.IHTBuyObsv;
import com.obsato.sdk.IHTExitObsv;
import com.obsato.sdk.IHTInitObsv;
import com.obsato.sdk.IHTInnerEventObsv;
import com.obsato.sdk.IHTUploadPlayerInfoObsv;
import com.obsato.sdk.IHTUserObsv;

import java.util.Arrays;

public class ObsaToChannel extends WeltaNiaChannel implements BRLifecycleListener {

    /**
     * Used only as the label in the constructor's log line; FLAG below is the channel code that
     * setSdkCode always passes upward.
     */
    static final String TAG = "鸿图";
    static final String FLAG = "brht";
    /**
     * Set once in onInit from the tracked current activity and reused by login and payment; it is
     * not refreshed if the foreground activity later changes.
     */
    private Activity activity;
    /**
     * Null until HTFactory delivers the API in onInit's callback; every other SDK-facing method
     * dereferences it.
     */
    private IHTApi sdkInstance;

    /**
     * Registers this instance for activity lifecycle events, which arrive at the logging-only
     * overrides at the end of the class.
     */
    public ObsaToChannel() {
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    /**
     * Ignores both arguments: the stored channel code is always FLAG and the key a fixed string,
     * whatever the caller supplies.
     */
    @Override
    protected void setSdkCode(String channelCode, String channelKey) {
        super.setSdkCode(FLAG, "brht_sdk");
    }

    @Override
    public void onInit(WeltaNiaState sdkState) {
        BRLogger.d("onInit...start...");
        activity = getActivity();
        // The API arrives through a callback, so onInit logs its end line and returns before the
        // SDK is initialised; success or failure is reported later from onInitFinish.
        HTFactory.getHTApi(activity, new HTCallback() {

            @Override
            public void onCallBack(IHTApi api) {
                sdkInstance = api;
                // Logouts started inside the SDK's own UI are reported here, and this is the only
                // place the class raises onLogoutSuccess.
                api.setSDKInnerEventObserver(new IHTInnerEventObsv() {
                    @Override
                    public void onSdkLogout() {
                        BRLogger.d("");
                        ObsaToChannel.super.onLogoutSuccess();
                    }
                });
                // Absent config values become empty strings, which are still passed to initSdk.
                String sdkAppId = getParams("AppId", "");
                String sdkAppKey = getParams("AppKey", "");
                api.initSdk(activity, sdkAppId, sdkAppKey, new IHTInitObsv() {

                    @Override
                    public void onInitFinish(HTInitResult resultData) {
                        BRLogger.d("%s", resultData);
                        // Codes other than these four produce no init callback at all.
                        switch (resultData.mInitErrCode) {
                            case HTInitResult.None:
                                ObsaToChannel.super.onInitSuccess();
                                break;
                            case HTInitResult.NetError:
                            case HTInitResult.ConfigError:
                            case HTInitResult.NeedUpdate:
                                // All three failure codes share one callback with an empty
                                // message, so the caller cannot tell them apart.
                                ObsaToChannel.super.onInitFailure("");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        BRLogger.d("onInit....end....");
    }

    /**
     * The show flag is only logged and does not change the call to login, which uses the activity
     * stored in onInit.
     */
    @Override
    public void onLogin(boolean show) {
        BRLogger.d("onLogin...start...%s", String.valueOf(show));
        sdkInstance.login(activity, new IHTUserObsv() {
            @Override
            public void onFinish(HTUserResult resultData) {
                BRLogger.d("%s", resultData);
                // Success reports getLoginUin as the user id. Other codes produce no login
                // callback.
                switch (resultData.mErrCode) {
                    case HTUserResult.LOGIN_SUCC:
                        ObsaToChannel.super.onLoginSuccess(sdkInstance.getLoginUin());
                        break;
                    case HTUserResult.LOGIN_FAIL:
                        ObsaToChannel.super.onLoginFailure("");
                        break;
                    default:
                        break;
                }
            }

        });
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState sdkState, final WeltaNiaRole roleInfo) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(roleInfo));
        HTPlayerInfo playerInfo = new HTPlayerInfo();
        // Level, ids, names and server fields go through fmtNull, so empty values arrive as a
        // placeholder. VIP level and party name are copied unchanged, and the balance is
        // normalised by BRUtils.fmtFloat.
        playerInfo.mGameLevel = fmtNull(roleInfo.getRoleLevel());
        playerInfo.mPlayerId = fmtNull(roleInfo.getRoleId());
        playerInfo.mPlayerNickName = fmtNull(roleInfo.getRoleName());
        playerInfo.mServerId = fmtNull(roleInfo.getServerId());
        playerInfo.mServerName = fmtNull(roleInfo.getServerName());
        playerInfo.mBalance = BRUtils.fmtFloat(roleInfo.getBalance());
        playerInfo.mGameVipLevel = roleInfo.getVipLevel();
        playerInfo.mPartyName = roleInfo.getPartyName();
        // Events other than online, create and offline count as a level-up.
        if (roleInfo.getRoleEvent() == WeltaNiaRole.Event.online) {
            playerInfo.mType = HTPlayerInfo.TYPE_ENTER_GAME;
        } else if (roleInfo.getRoleEvent() == WeltaNiaRole.Event.create) {
            playerInfo.mType = HTPlayerInfo.TYPE_CREATE_ROLE;
        } else if (roleInfo.getRoleEvent() == WeltaNiaRole.Event.offline) {
            playerInfo.mType = HTPlayerInfo.TYPE_EXIT_GAME;
        } else {
            playerInfo.mType = HTPlayerInfo.TYPE_LEVEL_UP;
        }
        // onUpRoleSuccess is raised whatever the upload result holds; the result is only logged.
        sdkInstance.uploadPlayerInfo(playerInfo, new IHTUploadPlayerInfoObsv() {
            @Override
            public void onUploadFinish(HTUploadPlayerInfoResult resultData) {
                BRLogger.d("%s", resultData);
                ObsaToChannel.super.onUpRoleSuccess(roleInfo);
            }
        });
        BRLogger.d("onUpRole....end....");
    }

    /**
     * Returns a fixed placeholder when the text is null or empty per TextUtils.isEmpty, otherwise
     * the text itself; a string of spaces is kept as is.
     */
    private String fmtNull(String str) {
        return TextUtils.isEmpty(str) ? "无" : str;
    }

    @Override
    public void onPayment(final WeltaNiaPay payData) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(payData));
        HTBuyParams buyInfo = new HTBuyParams();
        buyInfo.mItemName = fmtNull(payData.getProductName());
        buyInfo.mPaymentDes = fmtNull(payData.getProductDesc());
        // The price is divided by 100 as a float, so a productPrice of 600 becomes 6.0 and 199
        // becomes 1.99.
        buyInfo.mItemPrice = BRUtils.fmtInt(payData.getProductPrice()) / 100F;
        buyInfo.mItemCount = BRUtils.fmtInt(payData.getProductCount());
        buyInfo.mCurrentActivity = activity;
        // The order number fills both mSerialNumber and mReserved. Unlike most fields it does not
        // pass through fmtNull, so an empty order number stays empty.
        buyInfo.mSerialNumber = payData.getOrderNum();
        buyInfo.mItemId = fmtNull(payData.getProductId());
        buyInfo.mReserved = payData.getOrderNum();
        buyInfo.mPlayerId = fmtNull(payData.getRoleId());
        buyInfo.mPlayerNickName = fmtNull(payData.getRoleName());
        buyInfo.mServerId = fmtNull(payData.getServerId());
        buyInfo.mServerName = fmtNull(payData.getServerName());
        buyInfo.mRate = BRUtils.fmtInt(payData.getExchangeRate());
        buyInfo.checkIsValid(activity);
        sdkInstance.buy(buyInfo, new IHTBuyObsv() {

            @Override
            public void onPayFinish(HTBuyResult resultData) {
                // A cancel counts as a failure. Other codes produce no payment callback.
                switch (resultData.mErrCode) {
                    case HTBuyResult.Succeed:
                        // Both outcomes hand back the same payData object that was passed in, so
                        // the result can be matched to its order number.
                        ObsaToChannel.super.onPaymentSuccess(payData);
                        break;
                    case HTBuyResult.Cancel:
                    case HTBuyResult.OtherError:
                        ObsaToChannel.super.onPaymentFailure(payData);
                        break;
                    default:
                        break;
                }
            }

        });
        BRLogger.d("onPayment....end....");
    }

    /**
     * Only asks the SDK to log out and raises no callback here; onLogoutSuccess comes solely from
     * the observer registered in onInit.
     */
    @Override
    public void onLogout(WeltaNiaState sdkState) {
        BRLogger.d("onLogout...start...");
        sdkInstance.logout();
        BRLogger.d("onLogout....end....");
    }

    /**
     * Whether the game quits is decided by the SDK's exit result, which is reported asynchronously
     * through onExitFinish.
     */
    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        sdkInstance.exit(new IHTExitObsv() {

            @Override
            public void onExitFinish(HTExitResult resultData) {
                BRLogger.d("%s", resultData);
                // Error and CloseWindow mean cancel, and the game keeps running. Other codes
                // produce no exit callback.
                switch (resultData.mResultCode) {
                    case HTExitResult.ExitGame:
                        ObsaToChannel.super.onExitSuccess();
                        break;
                    case HTExitResult.Error:
                    case HTExitResult.CloseWindow:
                        ObsaToChannel.super.onExitCancel();
                        break;
                    default:
                        break;
                }
            }
        });
        BRLogger.d("onExit....end....");
    }

    /**
     * Only logs; no floating view is shown or hidden by this class.
     */
    @Override
    public void onFloating(boolean show) {
        BRLogger.d("onFloating...start...%s", String.valueOf(show));
    }

    /**
     * This and the following lifecycle, permission, activity-result and configuration overrides
     * only write a log line with their arguments.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        BRLogger.d("onConfiguration...start...%s", configuration);
    }

}
