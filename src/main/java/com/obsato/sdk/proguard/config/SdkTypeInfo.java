package com.obsato.sdk.proguard.config;

/**
 * The kind of SDK package this build is: the integration package, which keeps its logs off.
 */
public class SdkTypeInfo {

    public static final String TYPE_INTEGRATION = "integration";

    private static final SdkTypeInfo instance = new SdkTypeInfo();

    public static SdkTypeInfo getInstance() {
        return instance;
    }

    public String getSdkType() {
        return TYPE_INTEGRATION;
    }
}
