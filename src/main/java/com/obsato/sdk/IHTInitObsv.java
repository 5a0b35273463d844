/*
 * Observer taken by IHTApi.initSdk, handed an HTInitResult through onInitFinish.
 */
package com.obsato.sdk;

public interface IHTInitObsv {
    public void onInitFinish(HTInitResult result);
}
