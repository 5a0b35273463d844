/*
 * Holds the initialisation result code passed to IHTInitObsv.onInitFinish; it starts at None (0).
 */
package com.obsato.sdk;

public class HTInitResult {
    public static final int None = 0;
    public static final int NetError = 1;
    public static final int ConfigError = 2;
    public static final int NeedUpdate = 3;

    public int mInitErrCode = None;
}
