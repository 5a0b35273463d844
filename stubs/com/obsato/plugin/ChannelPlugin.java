// STAND-IN for the channel's plug-in (its sign-in, billing and real-name services); see the class comment and README.
package com.obsato.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.obsato.sdk.HTBuyParams;
import com.obsato.sdk.HTBuyResult;
import com.obsato.sdk.HTExitResult;
import com.obsato.sdk.HTInitResult;
import com.obsato.sdk.HTOpenCertResult;
import com.obsato.sdk.HTPlayerInfo;
import com.obsato.sdk.HTQueryCertInfo;
import com.obsato.sdk.HTQueryCertResult;
import com.obsato.sdk.HTUploadPlayerInfoResult;
import com.obsato.sdk.HTUserResult;
import com.obsato.sdk.IHTApi;
import com.obsato.sdk.IHTBuyObsv;
import com.obsato.sdk.IHTExitObsv;
import com.obsato.sdk.IHTInitObsv;
import com.obsato.sdk.IHTInnerEventObsv;
import com.obsato.sdk.IHTOpenCertObsv;
import com.obsato.sdk.IHTQueryCertInfoObsv;
import com.obsato.sdk.IHTUploadPlayerInfoObsv;
import com.obsato.sdk.IHTUserObsv;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * STAND-IN for the channel's plug-in: the IHTApi entry class (PluginConfig.entryClass) that
 * PluginLoader creates from the plug-in file. The channel's sign-in, billing and real-name services
 * are not part of this project; this class keeps their state itself and answers at once. Billing
 * answers unpaid (Cancel) unless setPaying(true) has been called, by a test's own call only.
 */
public class ChannelPlugin implements IHTApi {

    public static final String VERSION = "1.0.0";

    private final Random random = new Random();
    private boolean initialized;
    private boolean paying;
    private boolean certified;
    private String uin;
    private String token;
    private String accountName;
    private IHTInnerEventObsv innerEventObserver;

    /** What the game uploaded and bought, in order. */
    public final List<HTPlayerInfo> playerInfos = new ArrayList<HTPlayerInfo>();
    public final List<HTBuyParams> purchases = new ArrayList<HTBuyParams>();

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** An empty app id or key is a config error, and the plug-in stays uninitialized. */
    @Override
    public void initSdk(Context activity, String appID, String appKey, IHTInitObsv initObserver) {
        initialized = !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appKey);
        HTInitResult result = new HTInitResult();
        result.mInitErrCode = initialized ? HTInitResult.None : HTInitResult.ConfigError;
        initObserver.onInitFinish(result);
    }

    /** Signs in a new guest account; fails before a good initSdk. */
    @Override
    public void login(Context activity, IHTUserObsv userObserver) {
        HTUserResult result = new HTUserResult();
        if (initialized) {
            uin = String.valueOf(10000000 + random.nextInt(90000000));
            token = UUID.randomUUID().toString();
            accountName = "guest_" + uin;
        } else {
            result.mErrCode = HTUserResult.LOGIN_FAIL;
            result.mExt = "initSdk first";
        }
        userObserver.onFinish(result);
    }

    @Override
    public void reLogin(Context activity, IHTUserObsv userObserver) {
        signOut();
        login(activity, userObserver);
    }

    @Override
    public void uploadPlayerInfo(HTPlayerInfo playerInfo, IHTUploadPlayerInfoObsv uploadPlayerInfoObsv) {
        HTUploadPlayerInfoResult result = new HTUploadPlayerInfoResult();
        if (isLogin()) {
            playerInfos.add(playerInfo);
        } else {
            result.mResultCode = HTUploadPlayerInfoResult.Fail;
        }
        uploadPlayerInfoObsv.onUploadFinish(result);
    }

    @Override
    public void buy(HTBuyParams buyInfo, IHTBuyObsv buyObserver) {
        HTBuyResult result = new HTBuyResult();
        if (!isLogin()) {
            result.mErrCode = HTBuyResult.OtherError;
        } else {
            purchases.add(buyInfo);
            result.mErrCode = paying ? HTBuyResult.Succeed : HTBuyResult.Cancel;
        }
        buyObserver.onPayFinish(result);
    }

    @Override
    public void exit(IHTExitObsv exitObserver) {
        HTExitResult result = new HTExitResult();
        result.mResultCode = HTExitResult.ExitGame;
        exitObserver.onExitFinish(result);
    }

    /** Signs out and tells the inner-event observer. */
    @Override
    public void logout() {
        signOut();
        if (innerEventObserver != null) {
            innerEventObserver.onSdkLogout();
        }
    }

    private void signOut() {
        uin = null;
        token = null;
        accountName = null;
        certified = false;
    }

    @Override
    public boolean isLogin() {
        return uin != null;
    }

    @Override
    public void setSDKInnerEventObserver(IHTInnerEventObsv innerEventObserver) {
        this.innerEventObserver = innerEventObserver;
    }

    /** This stand-in logs nothing. */
    @Override
    public void setLogOpen(boolean open) {
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    @Override
    public String getLoginUin() {
        return uin;
    }

    @Override
    public String getLoginToken() {
        return token;
    }

    @Override
    public String getChannelName() {
        return "obsato";
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void queryCertInfo(IHTQueryCertInfoObsv queryCertInfoObsv) {
        HTQueryCertResult result = new HTQueryCertResult();
        HTQueryCertInfo info = new HTQueryCertInfo();
        result.mErrCode = isLogin() ? HTQueryCertResult.Success : HTQueryCertResult.Failed;
        info.mHasCertified = certified;
        queryCertInfoObsv.onQueryCertInfoFinish(result, info);
    }

    /** The real-name window certifies the signed-in account. */
    @Override
    public void openCertWindow(IHTOpenCertObsv openCertObsv) {
        HTOpenCertResult result = new HTOpenCertResult();
        if (isLogin()) {
            certified = true;
            result.mErrCode = HTOpenCertResult.Success;
        }
        openCertObsv.onOpenCertWindowFinish(result);
    }
}
