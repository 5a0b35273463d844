package com.weltania.android.data;

public class WeltaNiaConfig {

    /**
     * The APK Signing Block id under which Walle packs the channel JSON.
     */
    public static int walleChannel = 0x71777777;
}
