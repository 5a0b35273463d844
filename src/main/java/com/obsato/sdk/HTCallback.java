package com.obsato.sdk;

/**
 * 获取游戏API接口的回调。
 */
public interface HTCallback {
    /**
     * 回调函数。
     *
     * @param api 游戏API。
     */
    public void onCallBack(IHTApi api);
}
