/*
 * Abstract base for the native side of the web bridge, with a single lazily created EigPlatform as
 * its instance. Init must run before callNative. It stores the activity and web view, builds the
 * command table from this class's public methods whose first parameter is LdJson, and then calls
 * InnerInit. callNative looks up the "cmd" field in that table. The Method objects come from this
 * base class, and invoking them on the instance dispatches to the subclass overrides.
 */
package com.talmevex.imp;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.talmevex.eig.ShellActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ISdkPlatform {
    private static ISdkPlatform _instance;

    protected ShellActivity mActiivty;
    protected WebView mWebView;
    /**
     * Stays null until Init, so callNative must not be called before Init.
     */
    private Map<String, Method> methods;

    protected ISdkPlatform() {
    }

    public static ISdkPlatform getInstance() {
        if (_instance == null) {
            _instance = new EigPlatform();
        }

        return _instance;
    }

    public String callNative(final LdJson json) {
        return LdUtil.CallMethod(this, methods, json);
    }

    public void Init(final ShellActivity activity, WebView webView, final Bundle savedInstanceState) {
        mActiivty = activity;
        mWebView = webView;
        methods = new HashMap<String, Method>();
        // Only methods visible through ISdkPlatform.class are registered, so a public LdJson
        // method declared only in a subclass cannot be reached by command name.
        LdUtil.registerMetheds(methods, ISdkPlatform.class.getName());

        // Runs last, because subclass setup uses mActiivty and mWebView, which are set just above.
        InnerInit(savedInstanceState);
    }

    //abstract method must extended
    protected abstract void InnerInit(Bundle savedInstanceState);

    protected abstract void onSdkOk();

    public abstract void setResponse(LdJson json);

    public abstract void onAppCreate(Application app);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    // commands callable from the web view through callNative
    public abstract String login(LdJson json);

    public abstract String logout(LdJson json);

    public abstract String onCreateRole(LdJson json);

    public abstract String onEnterGame(LdJson json);

    public abstract String onRechargeSuccess(LdJson json);

    public abstract String doBindAccount(LdJson json);

    public abstract String exit(LdJson json);

    public abstract String doOpenCenter(LdJson json);

    public abstract String doPay(LdJson json);

    public abstract String doThirdPay(LdJson json);

    public abstract String onTutorial(LdJson json);

    public abstract String onRoleLvlUp(LdJson json);

    public abstract String onCustomEvent(LdJson json);

    public abstract String doFeed(LdJson json);
}
