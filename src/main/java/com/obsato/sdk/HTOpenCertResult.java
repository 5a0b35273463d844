/*
 * Carries the code passed to IHTOpenCertObsv; it defaults to OtherError, not Success.
 */
package com.obsato.sdk;

public class HTOpenCertResult {
    public static final int OtherError = 0;
    public static final int Cancel = 1;
    public static final int Success = 2;

    public int mErrCode = OtherError;
}
