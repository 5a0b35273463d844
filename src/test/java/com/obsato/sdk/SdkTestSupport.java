package com.obsato.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obsato.plugin.ChannelPlugin;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.plugin.PluginInterfaceManager;
import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.GlobalContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Android's part in the tests: a fresh SDK per test, the activities the SDK asks for, and the
 * main looper run while waiting for a result.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Static singletons outlive a test: no manager, no plug-in, logs on, this test's application. */
    public static Application freshSdk() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("UpgradeThread")) {
                thread.join(10000);
            }
        }
        Field instance = PluginInterfaceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PluginLoader.getInstance().load(new File(""));
        DebugLog.setConsoleEnabled(true);
        Application app = RuntimeEnvironment.getApplication();
        GlobalContext.setApplication(app);
        return app;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static <T> T awaitValue(final AtomicReference<T> value) throws Exception {
        await(() -> value.get() != null);
        return value.get();
    }

    /** Starts the activity that the SDK asked for last, as Android would. */
    public static PluginActivity startRequestedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
    }

    /** HTFactory.getHTApi with the permissions already granted. */
    public static IHTApi getApi(Context context) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        final AtomicReference<IHTApi> api = new AtomicReference<>();
        HTFactory.getHTApi(context, api::set);
        startRequestedActivity();
        return api.get();
    }

    /** getApi, then initSdk until the plug-in answers. */
    public static IHTApi initApi(Context context) throws Exception {
        IHTApi api = getApi(context);
        AtomicReference<HTInitResult> init = new AtomicReference<>();
        api.initSdk(context, "100001", "app_key", init::set);
        awaitValue(init);
        return api;
    }

    public static ChannelPlugin plugin() {
        return (ChannelPlugin) PluginLoader.getInstance().getPlugin("buy");
    }
}
