package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rensara.sdk.bean.ThirdPayTypeName;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class EGUtil {

    private static final String TAG = "EGUtil";

    /* the key of request signatures (the server does not check them) */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z0-9_]{6,20}");
    private static final Pattern PWD_PATTERN = Pattern.compile("[A-Za-z0-9]{6,20}");

    /* set once the advertising id fetch of init has ended, whether it got one or not */
    private static volatile boolean isGetAdidDone = false;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * MD5 of the string's UTF-8 bytes as lowercase hex.
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMd5Sign(Map<String, String> params) {
        return md5Sign(new TreeMap<String, String>(params), SIGN_KEY);
    }

    /**
     * md5 of "k1=v1&k2=v2..." (keys in order) followed by the key.
     */
    public static String md5Sign(TreeMap<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(key);
        return md5(sb.toString());
    }

    /**
     * The phone's maker and model, sent as phone_model.
     */
    public static String getLocalInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean getMetaDataBool(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the Play Store (com.android.vending) is installed.
     */
    public static boolean isGoogleExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The index of the pay way with this paytype_id in the list, or -1.
     */
    public static int isContainsId(ArrayList<ThirdPayTypeName> list, int id) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPaytype_id() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The scheme and host of a URL: "https://a.example/x.php?y" gives "https://a.example".
     */
    public static String getsubString(String url) {
        int start = url.indexOf("://");
        int end = url.indexOf('/', start < 0 ? 0 : start + 3);
        return end < 0 ? url : url.substring(0, end);
    }

    /**
     * null when the name and password may be sent, else the message to show.
     */
    public static String checkLoginNamePwd(Context context, String name, String pwd) {
        return checkNamePwd(context, name, pwd);
    }

    public static String checkRegisterPwd(Context context, String name, String pwd) {
        return checkNamePwd(context, name, pwd);
    }

    private static String checkNamePwd(Context context, String name, String pwd) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            return RUtils.getString(context, "eg_string_input_empty");
        }
        if (!NAME_PATTERN.matcher(name).matches()) {
            return RUtils.getString(context, "eg_string_name_invalid");
        }
        if (!PWD_PATTERN.matcher(pwd).matches()) {
            return RUtils.getString(context, "eg_string_pwd_invalid");
        }
        return null;
    }

    /**
     * Fetches the advertising id in the background and saves it (EG_SDK_ADID) when got.
     */
    public static void getDeviceAdidByInit(Activity activity) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchAdid(context);
                } finally {
                    isGetAdidDone = true;
                }
            }
        }).start();
    }

    public static boolean isGetAdidDone() {
        return isGetAdidDone;
    }

    /**
     * The saved id (EG_SDK_ADID), "" when none.
     */
    public static String getAdvertiseIdBySave(Context context) {
        return EGFileUtils.getString(context, EGFileUtils.EG_SDK_ADID);
    }

    /**
     * The saved id, else the advertising id fetched in this (background) thread, else "".
     */
    public static String getAdvertiseIdInThread(Context context) {
        String id = getAdvertiseIdBySave(context);
        if (TextUtils.isEmpty(id)) {
            id = fetchAdid(context);
        }
        return id == null ? "" : id;
    }

    public static String getAdvertiseIdByFastLogin(Context context) {
        return getAdvertiseIdInThread(context);
    }

    private static String fetchAdid(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (!TextUtils.isEmpty(id)) {
                EGFileUtils.saveString(context, EGFileUtils.EG_SDK_ADID, id);
            }
            return id;
        } catch (Exception e) {
            log(TAG, "advertising id not available: " + e);
            return null;
        }
    }
}
