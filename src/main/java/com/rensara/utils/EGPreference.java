/*
 * Reads and writes the SDK's settings in one private SharedPreferences file, each value under a
 * fixed key or a prefixed one. Setters use apply, so a getter sees the new value at once while the
 * disk write finishes in the background. Getters return a default when nothing is saved: 0 for
 * counts, "" for strings, false for auto login and -1 for the last login type.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in SharedPreferences "eg_sdk_preference".
 */
public class EGPreference {

    private static final String PREF_NAME = "eg_sdk_preference";

    private static final String KEY_AD_COUNT = "ad_count";
    /**
     * Prefix for fired events: fireEvent(c, "open", "1") is stored under event_open, and
     * isFireEvent(c, "open") then gives "1".
     */
    private static final String KEY_EVENT = "event_";
    private static final String KEY_THIRD_PAY = "cfg_third_pay";
    /**
     * Prefix for cfg params; since KEY_THIRD_PAY is cfg_ followed by third_pay, getCfgParams(c,
     * "third_pay", d) reads the same entry as getCfgThirdPay.
     */
    private static final String KEY_CFG = "cfg_";
    private static final String KEY_GOOGLE_KEY = "google_key";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    private static final String KEY_GUEST_LOGIN_COUNT = "guest_login_count";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getAdCount(Context context) {
        return getPref(context).getInt(KEY_AD_COUNT, 0);
    }

    public static void setAdCount(Context context, int count) {
        getPref(context).edit().putInt(KEY_AD_COUNT, count).apply();
    }

    /**
     * The value saved by fireEvent for this key, "" when it was never fired.
     */
    public static String isFireEvent(Context context, String key) {
        return getPref(context).getString(KEY_EVENT + key, "");
    }

    public static void fireEvent(Context context, String key, String value) {
        getPref(context).edit().putString(KEY_EVENT + key, value).apply();
    }

    public static String getCfgThirdPay(Context context) {
        return getPref(context).getString(KEY_THIRD_PAY, "");
    }

    public static void setCfgThirdPay(Context context, String thirdPay) {
        getPref(context).edit().putString(KEY_THIRD_PAY, thirdPay).apply();
    }

    /**
     * def is returned only when the key was never saved; a saved "" is returned as "".
     */
    public static String getCfgParams(Context context, String key, String def) {
        return getPref(context).getString(KEY_CFG + key, def);
    }

    public static void setCfgParams(Context context, String key, String value) {
        getPref(context).edit().putString(KEY_CFG + key, value).apply();
    }

    public static void setGoogleKey(Context context, String googleKey) {
        getPref(context).edit().putString(KEY_GOOGLE_KEY, googleKey).apply();
    }

    public static boolean isAutoLogin(Context context) {
        return getPref(context).getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        getPref(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public static int getLastLoginType(Context context) {
        // -1 marks that no login type was ever saved.
        return getPref(context).getInt(KEY_LAST_LOGIN_TYPE, -1);
    }

    public static void setLastLoginType(Context context, int type) {
        getPref(context).edit().putInt(KEY_LAST_LOGIN_TYPE, type).apply();
    }

    public static int getGuestLoginCount(Context context) {
        return getPref(context).getInt(KEY_GUEST_LOGIN_COUNT, 0);
    }

    /**
     * Stores the count as given, without adding to the saved one.
     */
    public static void setGuestLoginCount(Context context, int count) {
        getPref(context).edit().putInt(KEY_GUEST_LOGIN_COUNT, count).apply();
    }
}
