/*
 * Holds the certification query code; it defaults to Success (0).
 */
package com.obsato.sdk;

public class HTQueryCertResult {
    public static final int Success = 0;
    public static final int Failed = 1;

    public int mErrCode = Success;
}
