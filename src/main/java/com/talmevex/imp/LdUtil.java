/*
 * Static helpers for the bridge. callJs serializes an LdJson and runs jsBridge.callJs in the page,
 * passing the JSON text as one string argument. registerMetheds builds the name-to-Method table
 * behind ISdkPlatform.callNative, and CallMethod dispatches through it. log writes debug output
 * under a fixed tag.
 */
package com.talmevex.imp;

import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class LdUtil {
    public static void callJs(final LdJson json, final WebView webView) {
        String t = json.getJsonStr();
        // escape for embedding in a single-quoted JS string literal
        t = t.replace("\\", "\\\\").replace("'", "\\'");
        t = "javascript:jsBridge.callJs('" + t + "')";

        // evaluateJavascript exists from KitKat on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Older WebViews run the script through a javascript: URL.
            webView.loadUrl(t);
        } else {
            webView.evaluateJavascript(t, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    public static void callJs(final String cmd, final WebView webView) {
        LdJson json = new LdJson();
        json.addStr("cmd", cmd);
        callJs(json, webView);
    }

    public static void log(final String message) {
        Log.d("cocos2d-x", message);
    }

    private static String CallMethod(final Object sdkObject, final Method m, final LdJson json) {
        String ret = "";
        try {
            // A void target such as setResponse returns null here. An exception thrown inside the
            // target is printed, and the result stays "".
            ret = (String) m.invoke(sdkObject, json);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String CallMethod(final Object sdkObject, final Map<String, Method> methods, final LdJson json) {
        String cmdVal = json.getStr("cmd");
        String ret = "";
        // An unknown command, or a missing one (which getStr reads as ""), is logged and returns
        // "".
        if (methods.containsKey(cmdVal)) {
            ret = CallMethod(sdkObject, methods.get(cmdVal), json);
            LdUtil.log("ret:" + ret);
        } else {
            LdUtil.log(cmdVal + " func not found in native");
        }

        return ret;
    }

    public static void registerMetheds(final Map<String, Method> methods, final String class_name) {
        Class sdkClass = null;
        try {
            sdkClass = Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Method[] method_arr = sdkClass.getMethods();

        for (int i = 0; i < method_arr.length; i++) {
            Method m = method_arr[i];

            Class[] paramTypes = m.getParameterTypes();
            // Only the first parameter's type name is checked, against the text "LdJson".
            // Overloads share one map key, so a later entry in getMethods order replaces an
            // earlier one. A matched method that takes more parameters fails in invoke with
            // IllegalArgumentException, which CallMethod catches.
            if (paramTypes.length >= 1 && paramTypes[0].getName().indexOf("LdJson") >= 0) {
                LdUtil.log("method:" + m.getName());
                methods.put(m.getName(), m);
            }
        }
    }
}
