/*
 * Holds the player-info upload code; it defaults to Success (0).
 */
package com.obsato.sdk;

public class HTUploadPlayerInfoResult {
    public static final int Success = 0;
    public static final int Fail = 1;

    public int mResultCode = Success;
}
