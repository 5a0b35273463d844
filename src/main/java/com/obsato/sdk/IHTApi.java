package com.obsato.sdk;

import android.content.Context;

/**
 * 游戏API
 */
public interface IHTApi {
    /**
     * 初始化游戏API。
     *
     * @param activity    调用的Activity。
     * @param appID       分配的APPID。
     * @param appKey      分配的APPKEY。
     * @param initObserver 初始化回调。
     */
    public void initSdk(Context activity, String appID, String appKey, IHTInitObsv initObserver);

    /**
     * 登陆接口。
     *
     * @param activity    调用的Activity。
     * @param userObserver 登陆回调。
     */
    public void login(Context activity, IHTUserObsv userObserver);

    /**
     * 重新登陆。
     *
     * @param activity    调用的Activity。
     * @param userObserver 登陆回调。
     */
    public void reLogin(Context activity, IHTUserObsv userObserver);

    /**
     * 上传玩家信息。
     *
     * @param playerInfo 玩家信息。
     * @param uploadPlayerInfoObsv 上传回调。
     */
    public void uploadPlayerInfo(HTPlayerInfo playerInfo, IHTUploadPlayerInfoObsv uploadPlayerInfoObsv);

    /**
     * 支付接口。
     *
     * @param buyInfo      支付信息。
     * @param buyObserver 支付回调。
     */
    public void buy(HTBuyParams buyInfo, IHTBuyObsv buyObserver);

    /**
     * Reports through exitObserver with one of the HTExitResult codes.
     */
    public void exit(IHTExitObsv exitObserver);

    /**
     * 注销接口。
     */
    public void logout();

    /**
     * 获取是否已经登陆的状态。
     *
     * @return 当前是否是登陆状态。
     */
    public boolean isLogin();

    /**
     * Sets the observer whose onSdkLogout the SDK calls through IHTInnerEventObsv.
     */
    public void setSDKInnerEventObserver(IHTInnerEventObsv innerEventObserver);

    /**
     * Receives a single on or off flag.
     */
    public void setLogOpen(boolean open);

    /**
     * 返回渠道当前登录用户的账号名
     */
    public String getAccountName();

    /**
     * 获取UIN
     */
    public String getLoginUin();

    /**
     * 获取登录鉴权token
     */
    public String getLoginToken();

    /**
     * Returns a name string for the channel.
     */
    public String getChannelName();

    /**
     * Returns a version string.
     */
    public String getVersion();

    /**
     * 查询用户是否通过实名认证。
     *
     * @param queryCertInfoObsv 查询回调。
     */
    public void queryCertInfo(IHTQueryCertInfoObsv queryCertInfoObsv);

    /**
     * 打开实名认证界面。
     * @param openCertObsv 关闭窗口回调。
     */
    public void openCertWindow(IHTOpenCertObsv openCertObsv);
}
