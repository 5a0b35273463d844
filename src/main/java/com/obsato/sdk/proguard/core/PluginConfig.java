package com.obsato.sdk.proguard.core;

/**
 * Names of the channel plugin file and its contents.
 */
public class PluginConfig {

    public static String assetName = "obsato_plugin.apk";      // assets 中的插件文件
    public static String versionFileName = "version.json";     // 插件内保存 "version" 的文件
    public static String pluginPrefix = "obsato_plugin";
    public static String pluginSuffix = ".apk";
    public static String entryClass = "com.obsato.plugin.ChannelPlugin"; // 插件的入口类
}
