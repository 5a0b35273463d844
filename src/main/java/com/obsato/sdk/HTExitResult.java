/*
 * Holds an exit result code; the default 0 matches none of the named constants.
 */
package com.obsato.sdk;

public class HTExitResult {
    public static final int ExitGame = 1;
    public static final int Error = 6;
    public static final int CloseWindow = 7;

    public int mResultCode = 0;
}
