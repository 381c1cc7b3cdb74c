/*
 * Stand-in for the host and the page: starts the SDK server stand-in and ShellActivity under Robolectric, then hands
 * each line of standard input (one JSON command) to the shell's JavaScript interface as the page would, and prints
 * the answer, what the shell evaluates into the page, the screens it starts and its toasts.
 */
package com.talmevex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.talmevex.eig.ShellActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Runs one JUnit session under Robolectric and exits with 0 if it passed, else 1; Session.run
 * drives the shell, and settle runs the main looper after start-up and each command, printing only
 * JavaScript and toasts that changed since lastJs and toasts.
 */
public class ShellLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private String lastJs;
        private int toasts;

        @Test
        public void run() throws Exception {
            SdkServer server = SdkServer.start();
            System.setProperty("egsdk.server", server.baseUrl());
            ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
            WebView webView = shell.findViewById(
                    shell.getResources().getIdentifier("eig_webview", "id", shell.getPackageName()));
            ShellActivity.NativeBridge bridge = (ShellActivity.NativeBridge)
                    shadowOf(webView).getJavascriptInterface(ShellActivity.JS_INTERFACE);
            System.out.println("shell started: " + shadowOf(webView).getLastLoadedUrl());
            settle(webView);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                String answer = bridge.callNative(line);
                System.out.println("< " + (answer == null ? "null" : "\"" + answer + "\""));
                settle(webView);
            }
            server.stop();
        }

        /** Runs the UI thread's tasks until nothing new happens for a second, printing what the shell did. */
        private void settle(WebView webView) throws InterruptedException {
            ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
            long quietUntil = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < quietUntil) {
                boolean ran = !looper.isIdle();
                if (ran) {
                    looper.runOneTask();
                }
                String js = shadowOf(webView).getLastEvaluatedJavascript();
                if (!Objects.equals(js, lastJs)) {
                    lastJs = js;
                    System.out.println("js: " + js);
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    StringBuilder screen = new StringBuilder("screen: " + i.getComponent().getClassName());
                    Bundle extras = i.getExtras();
                    for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                        screen.append(' ').append(key).append('=').append(extras.get(key));
                    }
                    System.out.println(screen);
                }
                // Each task run restarts the one-second window, so settle returns only after a
                // full idle second.
                if (ran) {
                    quietUntil = System.currentTimeMillis() + 1000;
                } else {
                    Thread.sleep(20);
                }
            }
        }
    }
}
