/*
 * Observer registered by IHTApi.setSDKInnerEventObserver and notified through onSdkLogout.
 */
package com.obsato.sdk;

public interface IHTInnerEventObsv {
    public void onSdkLogout();
}
