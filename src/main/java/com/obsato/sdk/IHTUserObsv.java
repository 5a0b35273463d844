/*
 * Observer shared by IHTApi.login and reLogin, handed an HTUserResult through onFinish.
 */
package com.obsato.sdk;

public interface IHTUserObsv {
    public void onFinish(HTUserResult result);
}
