/*
 * Carries a login outcome to IHTUserObsv.onFinish: an error code that defaults to LOGIN_SUCC (0),
 * plus a free-form mExt string that starts empty.
 */
package com.obsato.sdk;

public class HTUserResult {
    public static final int LOGIN_SUCC = 0;
    public static final int LOGIN_FAIL = 1;

    public int mErrCode = LOGIN_SUCC;
    public String mExt = "";

    @Override
    public String toString() {
        return "HTUserResult{" +
                "mErrCode=" + mErrCode +
                ", mExt='" + mExt + '\'' +
                '}';
    }
}
