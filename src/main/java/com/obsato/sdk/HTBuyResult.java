/*
 * Carries a purchase outcome code to IHTBuyObsv.onPayFinish; it starts at Succeed (0).
 */
package com.obsato.sdk;

public class HTBuyResult {
    public static final int Succeed = 0;
    public static final int Cancel = 4;
    public static final int ParamWrong = -2;
    public static final int OtherError = 1000;

    public int mErrCode = Succeed;

    @Override
    public String toString() {
        return "mErrCode:" + mErrCode;
    }
}
