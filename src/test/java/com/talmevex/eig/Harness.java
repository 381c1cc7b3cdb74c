/*
 * Holds the per-test setup shared by the test classes: reset before each test, stop after it, and
 * helpers for shells, page commands, waits and started activities. reset clears each listed
 * class's static fields of its own type through reflection, starts a new SdkServer and points
 * "egsdk.server" at it. until drives Robolectric's main looper while polling a condition, and open
 * builds on it to catch activities the code under test starts.
 */
package com.talmevex.eig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.talmevex.host.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Shared test helper: a fresh server and fresh singletons per test, the shell, and waiting on the main looper. */
public final class Harness {
    /**
     * Replaced by each reset; tests set its fixture fields and read its recorded request paths and
     * events.
     */
    public static SdkServer server;

    /**
     * Class.forName throws for any name here that cannot be loaded, which makes reset and
     * therefore setUp fail.
     */
    private static final String[] SINGLETONS = {
            "com.talmevex.imp.ISdkPlatform", "com.rensara.sdk.api.EGSDK", "com.rensara.sdk.api.EGSDKImpl",
            "com.rensara.sdk.mgr.EGSDKMgr", "com.rensara.sdk.mgr.EGLoginMgr", "com.rensara.sdk.mgr.EGLoginBindMgr",
            "com.rensara.sdk.mgr.AccountMgr", "com.rensara.sdk.mgr.EGPayMgr", "com.rensara.sdk.mgr.EgAdMgr",
            "com.rensara.sdk.mgr.NetWorkMgr", "com.rensara.sdk.mgr.AdvMgr", "com.rensara.sdk.third.facebook.Fb",
            "com.rensara.sdk.third.google.Gp", "com.rensara.sdk.third.firebase.Firebase",
            "com.rensara.sdk.activity.NewMainDialogActivity"};

    /** Clears the singletons that outlive a test in Robolectric's sandbox and starts a new server. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only fields whose declared type is exactly the class itself are cleared; fields
                // typed as a supertype or holding other static state keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server = SdkServer.start();
        // Set after the server has started, so the address always names a live server.
        System.setProperty("egsdk.server", server.baseUrl());
    }

    public static void stop() {
        server.stop();
    }

    public static ActivityController<ShellActivity> shell() {
        // setup runs the activity through create, start and resume, so the shell is fully running
        // when returned.
        return Robolectric.buildActivity(ShellActivity.class).setup();
    }

    public static ShellActivity startShell() {
        return shell().get();
    }

    public static WebView webView(ShellActivity shell) {
        // The id is looked up by resource name at runtime.
        return shell.findViewById(shell.getResources().getIdentifier("eig_webview", "id", shell.getPackageName()));
    }

    /** Sends a command as the page does, through the shell's JavaScript interface. */
    public static String cmd(ShellActivity shell, String json) {
        // Calls the object registered under JS_INTERFACE directly, as page script would, then
        // idles the main looper so work it posted has run before the raw answer is returned.
        ShellActivity.NativeBridge bridge = (ShellActivity.NativeBridge)
                shadowOf(webView(shell)).getJavascriptInterface(ShellActivity.JS_INTERFACE);
        String ret = bridge.callNative(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    public static String lastJs(ShellActivity shell) {
        return shadowOf(webView(shell)).getLastEvaluatedJavascript();
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    public static void until(BooleanSupplier cond) {
        // The deadline is 10000 ms. The condition is checked after every idle, so one that already
        // holds returns without sleeping. The 10 ms sleep lets background threads move on between
        // polls.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next started activity of that class and starts it under Robolectric. */
    public static <T extends Activity> T open(Class<T> cls) {
        final Intent[] next = new Intent[1];
        until(() -> {
            // getNextStartedActivity removes each intent it returns, so started intents for other
            // classes are consumed while waiting.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // Robolectric records started activities without launching them, so the matching intent is
        // used to build and start a new instance here.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }
}
