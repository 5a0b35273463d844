package com.obsato.sdk;

/**
 * 应用退出监听回调接口
 */
public interface IHTExitObsv {
	/**
	 * 退出失败或者成功后的回调方法。
	 * @param result 退出结果
	 */
	public void onExitFinish(HTExitResult result);
}
