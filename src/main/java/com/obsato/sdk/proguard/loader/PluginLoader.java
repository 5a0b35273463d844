package com.obsato.sdk.proguard.loader;

import android.content.Context;

import com.obsato.sdk.IHTApi;
import com.obsato.sdk.proguard.config.PathConfig;
import com.obsato.sdk.proguard.core.PluginConfig;
import com.obsato.sdk.proguard.util.ArchiveExtractor;
import com.obsato.sdk.proguard.util.DebugLog;

import java.io.File;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * Loads the channel plugin file and holds its entry class, the IHTApi that calls are sent to.
 */
public class PluginLoader {

    private static PluginLoader instance;

    private Context context;
    private volatile IHTApi plugin;

    public static synchronized PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    /**
     * Replaces the plugin with the one in file. A missing or bad file leaves no plugin and is logged.
     * Synchronized, so two loads never mix.
     */
    public synchronized void load(File file) {
        plugin = null;
        if (!ArchiveExtractor.isValidFile(file.getPath())) {
            DebugLog.log("PluginLoader", "plugin file is missing or broken: " + file);
            return;
        }
        try {
            // The code cache may have been wiped by an upgrade; the plugin may use the app's native
            // libraries.
            new File(PathConfig.pluginDir).mkdirs();
            DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(), PathConfig.pluginDir,
                    context.getApplicationInfo().nativeLibraryDir, PluginLoader.class.getClassLoader());
            plugin = (IHTApi) classLoader.loadClass(PluginConfig.entryClass).newInstance();
            DebugLog.log("PluginLoader", "plugin loaded: " + file);
        } catch (Throwable e) {
            DebugLog.log("PluginLoader", "load plugin " + file + " failed: " + e);
        }
    }

    /**
     * A plugin is loaded and has a public method of that name.
     */
    public boolean hasPlugin(String name) {
        IHTApi current = plugin;
        if (current == null) {
            return false;
        }
        for (Method method : current.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public IHTApi getPlugin(String name) {
        return plugin;
    }
}
