/*
 * Describes a player event for IHTApi.uploadPlayerInfo, with the event kind in mType and role,
 * server, party, VIP and balance details as strings and a float. All string fields start empty
 * rather than null.
 */
package com.obsato.sdk;

public class HTPlayerInfo {
    /**
     * The default 0 is none of the TYPE_ constants (100 to 103), so callers must set one
     * explicitly.
     */
    public int mType = 0;
    public static final int TYPE_ENTER_GAME = 100;          //进入游戏
    public static final int TYPE_LEVEL_UP = 101;            //玩家升级
    public static final int TYPE_CREATE_ROLE = 102;         //创建角色
    public static final int TYPE_EXIT_GAME = 103;           //退出游戏

    public String mGameLevel = "";           // 游戏等级
    public String mPlayerId = "";            // 玩家游戏id
    public String mPlayerNickName = "";      // 玩家昵称
    public String mServerId = "";            // 服务器Id
    public String mServerName = "";          // 服务器名称
    public String mPartyName = "";             // 玩家联盟名
    public String mGameVipLevel = "";         // 玩家VIP等级
    public float mBalance = 0.0f;             // 玩家游戏内的余额

    @Override
    public String toString() {
        // Uses the label HTSDKPlayerInfo and prints every field, so the output can go straight to
        // a log.
        return "HTSDKPlayerInfo{" +
                "mType=" + mType +
                ", mGameLevel='" + mGameLevel + '\'' +
                ", mPlayerId='" + mPlayerId + '\'' +
                ", mPlayerNickName='" + mPlayerNickName + '\'' +
                ", mServerId='" + mServerId + '\'' +
                ", mServerName='" + mServerName + '\'' +
                ", mPartyName='" + mPartyName + '\'' +
                ", mGameVipLevel='" + mGameVipLevel + '\'' +
                ", mBalance=" + mBalance +
                '}';
    }
}
