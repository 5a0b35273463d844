package com.obsato.sdk.proguard.check;

import com.obsato.sdk.proguard.util.GlobalContext;

public class LoginPrecheck {

    /**
     * Throws IllegalStateException while the SDK holds no application, that is before initSdk.
     */
    public static void check() {
        if (GlobalContext.getApplication() == null) {
            throw new IllegalStateException("请先调用 initSdk：initSdk must be called before login and buy");
        }
    }
}
