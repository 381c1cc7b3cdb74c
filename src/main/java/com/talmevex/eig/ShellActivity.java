/*
 * Shows the game's web page in a WebView under a splash view and passes each JSON command the page
 * sends through NativeBridge to the ISdkPlatform singleton. onCreate first gives that singleton
 * the Application, then this activity, the WebView and the saved state, and only then loads the
 * page, so the platform is set up before any page script runs. Every lifecycle callback below is
 * forwarded to the same singleton. Layout and view ids are looked up by name at run time.
 */
package com.talmevex.eig;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talmevex.imp.ISdkPlatform;
import com.talmevex.imp.LdJson;

/**
 * The shell: the game's page in a WebView under a splash, its commands bridged to ISdkPlatform.
 */
public class ShellActivity extends Activity {
    /**
     * The page reaches the bridge as a global object of this name, calling EigNative.callNative
     * with a JSON string.
     */
    public static final String JS_INTERFACE = "EigNative";
    private static final String PREFS = "eig_shell";
    private View mSplash;

    /**
     * The page's side of the bridge: one JSON command in, the command's answer out.
     */
    public static class NativeBridge {
        @JavascriptInterface
        public String callNative(String cmd) {
            LdJson json = new LdJson();
            json.addJsonStr(cmd);
            return ISdkPlatform.getInstance().callNative(json);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("eig_shell_layout", "layout", getPackageName()));
        WebView webView = findViewById(getResources().getIdentifier("eig_webview", "id", getPackageName()));
        mSplash = findViewById(getResources().getIdentifier("eig_splash", "id", getPackageName()));
        // DOM storage is turned on so the page's localStorage and sessionStorage work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Added before loadUrl, because an interface added to a WebView only shows up in pages
        // loaded after the call.
        webView.addJavascriptInterface(new NativeBridge(), JS_INTERFACE);

        ISdkPlatform.getInstance().onAppCreate(getApplication());
        ISdkPlatform.getInstance().Init(this, webView, savedInstanceState);
        try {
            // The page address is the game_url entry of the application's manifest meta-data.
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            webView.loadUrl(meta.getString("game_url"));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails the error is only logged and the WebView stays without a
            // page.
            e.printStackTrace();
        }
    }

    /**
     * Hides the splash; login callbacks may call it from any thread.
     */
    public void hide() {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so hide works from network or bridge threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSplash.setVisibility(View.GONE);
            }
        });
    }

    /**
     * apply writes to disk in the background but updates the in-memory copy at once, so getStorge
     * right after sees the new value.
     */
    public void setStorge(String key, String value) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getStorge(String key, String defValue) {
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ISdkPlatform.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ISdkPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the platform is told before super runs, on the way up after super, so it
        // sees the activity in the same state both ways.
        ISdkPlatform.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ISdkPlatform.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ISdkPlatform.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After super so the platform adds its entries to the bundle the framework already filled.
        ISdkPlatform.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ISdkPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
