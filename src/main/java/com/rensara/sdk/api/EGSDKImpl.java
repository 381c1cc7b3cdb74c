/*
 * A singleton facade that passes the host game's SDK calls on to the login, payment, network, ad
 * and third-party manager singletons. init stores the app id, channel and activity, starts the
 * Facebook, Google and Firebase helpers and builds mLoginCallbackHook. Every login entry point
 * hands that hook to its manager. On success, the hook fetches bind info before
 * notifyCpLoginCallback converts the EGUserInfo into an EGSDK.UserInfo for the game's callback.
 * init has to run before any login or onCreate call, because those read mActivity and the hook,
 * which init assigns.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EgAdMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.Firebase;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class EGSDKImpl {
    /**
     * Static, so it keeps its value after destroy clears mInstance, and the re-init in
     * onPermissionResume can reuse it.
     */
    private static String APPID = null;

    public String CHANNEL_ID;

    private static EGSDKImpl mInstance;

    private Activity mActivity;

    private static final String TAG = "EGSDKImpl";

    private EGSDK.LoginCallback mCPLoginCallback;

    private EGCallback.LoginCallback mLoginCallbackHook;

    /**
     * Creates the shared instance lazily; after destroy sets mInstance to null, the next call
     * builds a new instance whose non-static fields start as null.
     */
    public static EGSDKImpl getInstance() {
        if (mInstance == null) {
            synchronized (EGSDKImpl.class) {
                mInstance = new EGSDKImpl();
            }
        }
        Log.d(TAG, "egsdkimpl-------------mInstance的hashcode:" + mInstance.hashCode());
        return mInstance;
    }

    public EGUserInfo getUserInfo() {
        return EGLoginMgr.getInstance().getUserInfo();
    }

    /**
     * Every call raises the stored ad count by one, including the re-run from onPermissionResume;
     * a stored count of 3 becomes 4.
     */
    public void init(Activity activity, String app_id, String channelId) {
        EGUtil.log(TAG, "init  sdk channelId = " + channelId);
        int mAdCount = EGPreference.getAdCount(activity);
        mAdCount++;
        EGPreference.setAdCount(activity, mAdCount);
        APPID = app_id;
        mActivity = activity;
        if (mActivity == null) {
            Log.d(TAG, "mActivity-------------为null");
        } else {
            Log.d(TAG, "mActivity-------------mInstance的hashcode:" + mActivity.hashCode());
        }
        CHANNEL_ID = channelId;

        EGUtil.getDeviceAdidByInit(mActivity);

        Fb.getInstance().init(activity);
        // The one login listener shared by login, loginFastDevice, loginFastFb and
        // loginFastGoogle; it stays null until init assigns it.
        mLoginCallbackHook = new EGCallback.LoginCallback() {
            @Override
            public void onLoginResult(int code, final EGUserInfo userInfo) {
                UiUtil.dissmissLoading(mActivity);
                // On success, the registration event is logged only for users flagged
                // isRegistEvent. The game's callback is then held back until the bind-info request
                // answers, so getCPUserInfo can fill bound_type_list.
                if (code == EGSDK.EG_CODE_SUCCESS) {
                    EGLoginMgr.getInstance().setAutoLogin(true);
                    if (userInfo != null) {
                        if (userInfo.isRegistEvent) {
                            FbAppEvent.logRegEventByType(userInfo);
                        }

                    }
                    EGLoginBindMgr.getInstance().chOldDeviceId2AdId(userInfo, mActivity);
                    EGLoginBindMgr.getInstance().countGuestLogin(userInfo, mActivity);
                    UiUtil.showLoading(mActivity);
                    NetWorkMgr.getInstance().doGetBindInfo(new EGCallback.BindInfoCallback() {

                        @Override
                        public void onBindInfoResult(int code, BindInfo bindInfo) {
                            EGUtil.log(TAG, "bind info ..." + code);
                            UiUtil.dissmissLoading(mActivity);
                            // The code checked and passed on here is this callback's own code,
                            // which hides the login code. A failed bind-info fetch therefore
                            // reaches the game as that error code, and mBindInfo keeps whatever it
                            // held before.
                            if (code == 0) {
                                EGLoginBindMgr.getInstance().mBindInfo = bindInfo;
                            } else {
                                UiUtil.showToast(mActivity,
                                        StateCodeUtil.getStringByCode(mActivity, code));
                        }
                            notifyCpLoginCallback(code, userInfo);
                        }
                    });
                } else if (code == EGSDK.EG_CODE_USER_LOGOUT) {
                    EGLoginMgr.getInstance().setAutoLogin(false);
                    notifyCpLoginCallback(code, userInfo);
                } else {
                    EGLoginMgr.getInstance().setAutoLogin(false);
                    EGSDKImpl.getInstance().login();
                    notifyCpLoginCallback(code, userInfo);
                }
            }
        };
        // An empty stored value means the install event was never sent; recording it after posting
        // keeps later init calls from sending it again.
        if (TextUtils.isEmpty(EGPreference.isFireEvent(mActivity, "app_install"))) {
            NetWorkMgr.getInstance().postEvent("app_install", "", APPID);
            EGPreference.fireEvent(mActivity, "app_install", "app_install");
        }
        NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, APPID, mActivity);
        NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, APPID, mActivity);
        Gp.getInstance().init(activity);
        Firebase.getInstance().initFirebase(activity);
        EGSDKMgr.getInstance().isOldGame = EGUtil.getMetaDataBool(activity, "isOldGame");
    }

    /**
     * Does nothing, welcome screen included, when the game has set no login callback. Type "2"
     * takes the nickname from the last Facebook user and "4" from the last Google user; any other
     * type leaves thirdNickName unchanged.
     */
    private void notifyCpLoginCallback(int code, EGUserInfo userInfo) {
        if (mCPLoginCallback != null) {
            if (userInfo != null) {
                if (userInfo.thirdAccountType != null) {
                    if (userInfo.thirdAccountType.contentEquals("2")) {//facebook
                        userInfo.thirdNickName =
                                Fb.getInstance().mLastUser != null ? Fb.getInstance().mLastUser.Name : null;
                    } else if (userInfo.thirdAccountType.contentEquals("4")) {//google
                        userInfo.thirdNickName =
                                Gp.getInstance().mLastUser != null ? Gp.getInstance().mLastUser.Name : null;
                }
            }
            }
            EGSDKMgr.getInstance().showWelcome(code, userInfo);
            // Uses the current mBindInfo, which may be left over from an earlier successful fetch
            // if the latest one failed.
            EGSDK.UserInfo sdkUser =
                    getCPUserInfo(userInfo, EGLoginBindMgr.getInstance().mBindInfo);
            mCPLoginCallback.onLoginResult(code, sdkUser);
        }
    }

    /**
     * Asks the manager for permissions only when PermissionUtils reports the array as not already
     * held.
     */
    void requestPermission(Activity mainActivity, final String[] permissionArray) {
        boolean hasPermissionSuccess;
        hasPermissionSuccess = PermissionUtils.hasSelfPermissions(mainActivity, permissionArray);
        if (!hasPermissionSuccess) {
            egRequestPermission(mainActivity, permissionArray);
        }
    }

    private void egRequestPermission(Activity mainActivity, final String[] permissionArray) {
        EGSDKMgr.getInstance().requestPermission(mainActivity, permissionArray);
    }

    void onRequestPermissionsResult(Activity activity, final int requestCode,
            @NonNull final String[] permissions, @NonNull final int[] grantResults,
            EGSDK.PermissionResultCallback resultCallback) {
        EGSDKMgr.getInstance()
                .onRequestPermissionsResult(activity, requestCode, permissions, grantResults,
                        resultCallback);
    }
    /**
     * Acts only while showPerDialog is 1. If the permissions are granted, it closes the dialog and
     * sets the flag to -1 so later resumes skip it. It then re-runs init with the stored app id
     * and channel and reports 0. If they are not granted, it replaces the dialog with a new resume
     * dialog.
     */
    void onPermissionResume(final String[] permissions) {
        final boolean hasPermissionSuccess =
                PermissionUtils.hasSelfPermissions(mActivity, permissions);
        if (hasPermissionSuccess && 1 == EGSDKMgr.showPerDialog) {
            if (EGSDKMgr.cpResumeDialog != null) {
                EGSDKMgr.cpResumeDialog.dismiss();
            }
            EGSDKMgr.showPerDialog = -1;
            init(mActivity, APPID, CHANNEL_ID);
            if (null != EGSDKMgr.getInstance().permissionResultCallback) {
                EGSDKMgr.getInstance().permissionResultCallback
                        .onPermissionResult(0);
            }
        } else if (!hasPermissionSuccess && 1 == EGSDKMgr.showPerDialog) {
            if (EGSDKMgr.cpResumeDialog != null) {
                EGSDKMgr.cpResumeDialog.dismiss();
            }
            EGSDKMgr.cpResumeDialog = PermissionUtils.showResumeDialog(mActivity);
            EGSDKMgr.cpResumeDialog.show();
        }
    }

    void setLoginCallback(EGSDK.LoginCallback callback) {
        mCPLoginCallback = callback;
    }

    /**
     * Reports a cancel with a null user; nothing is sent if no callback is set.
     */
    public void setUserCancelCallback() {
        if (mCPLoginCallback != null) {
            mCPLoginCallback.onLoginResult(EGSDK.EG_CODE_CANCEL, null);
        }
    }

    public void loginFastDevice() {
        NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
    }

    public void loginFastFb() {
        NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
    }

    public void loginFastGoogle() {

        NetWorkMgr.getInstance().loginFastGoogle(mLoginCallbackHook);
    }

    /**
     * Logs and returns without logging in when init never supplied an activity.
     */
    public void login() {
        if (mActivity == null) {
            Log.d("initError", "初始化失败-------------activity是空值");
        } else {
            EGLoginMgr.getInstance().login(mLoginCallbackHook);
        }
    }

    /**
     * Clears the current session first, so login starts from a logged-out state.
     */
    void switchAccount() {
        EGLoginMgr.getInstance().logOut();
        login();
    }

    /**
     * Looks up the "not logged in" string resource by name at run time and shows it as a toast
     * instead of logging out.
     */
    void logOut() {
        if (!EGLoginMgr.getInstance().isLogined()) {
            UiUtil.showToast(mActivity, mActivity.getResources().getString(
                    mActivity.getResources().getIdentifier("eg_string_check_no_login", "string",
                            mActivity.getPackageName())));
        } else {
            EGLoginMgr.getInstance().doLogout();
            EGLoginMgr.getInstance().setAutoLogin(false);
        }
    }

    void bindingUser(String type, EGSDK.BindindCallback callback) {
        if (!EGLoginMgr.getInstance().isLogined()) {
            UiUtil.showToast(mActivity,
                    RUtils.getString(mActivity, "eg_string_check_no_login"));
        } else {
            EGSDKMgr.getInstance().checkIsBind(type, callback);
        }
    }

    /**
     * preparePay returns a status code; the payment route is chosen only when that code is
     * EG_CODE_SUCCESS.
     */
    public void pay(Map<String, String> externalOrder, EGSDK.PayCallback callback) {
        int errorCode = EGPayMgr.getInstance().preparePay(externalOrder, callback);
        if (errorCode == EGSDK.EG_CODE_SUCCESS) {
            EGPayMgr.getInstance().checkWhichPay(externalOrder, callback);
        }
    }

    /**
     * Same preparation as pay, but goes straight to Google payment without choosing a route.
     */
    public void cpGooglepay(Map<String, String> externalOrder, EGSDK.PayCallback callback) {
        int errorCode = EGPayMgr.getInstance().preparePay(externalOrder, callback);
        if (errorCode == EGSDK.EG_CODE_SUCCESS) {
            EGPayMgr.getInstance().payGoogle();
        }
    }

    /**
     * Same preparation as pay, then loads the third-party configuration for the official payment
     * path using the stored activity.
     */
    public void cpOfficialpay(Map<String, String> externalOrder, EGSDK.PayCallback callback) {
        int errorCode = EGPayMgr.getInstance().preparePay(externalOrder, callback);
        if (errorCode == EGSDK.EG_CODE_SUCCESS) {
            EGPayMgr.getInstance().getThirdPayConfigOfficialPay(mActivity);
        }
    }

    /**
     * Updates only the Facebook and Google helpers; mActivity keeps the activity given to init.
     */
    public void setActivity(Activity activity) {
        Fb.getInstance().setActivity(activity);
        Gp.getInstance().setActivity(activity);
    }

    /**
     * Passes mActivity to AudienceNetworkAds, so init must have run first for a non-null context.
     */
    public void onCreate(Bundle savedInstanceState) {
        Fb.getInstance().onCreate(savedInstanceState);
        AudienceNetworkAds
                .initialize(mActivity); // You should call AudienceNetworkAds.initialize(Context context) before loading any ads
    }

    /**
     * Both helpers receive every result and each decides whether the request code is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
        Gp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    void onSaveInstanceState(Bundle outState) {
        Fb.getInstance().onSaveInstanceState(outState);
    }

    public Activity getContext() {
        return mActivity;
    }

    public String getAppId() {
        return APPID;
    }

    /**
     * Clears mInstance after the manager is destroyed; APPID is static and survives.
     */
    void destroy() {
        EGSDKMgr.getInstance().destroy();
        mInstance = null;
        Fb.getInstance().onDestroy();
        EgAdMgr.getInstance().onDestroy();
    }

    public void onStop() {
        Gp.getInstance().onStop();
    }

    public void onStart() {
        Gp.getInstance().onStart();
    }

    /**
     * Always returns a new object, even when both arguments are null. Binding keys map as "0" to
     * EG, "2" to FB and "4" to GP, and other keys are dropped. Keys {"2","7"} give ["FB"]. The
     * list is left unset when bindInfo is null or its map is empty, and its order follows the key
     * set's iteration order.
     */
    public EGSDK.UserInfo getCPUserInfo(EGUserInfo egUserInfo, BindInfo bindInfo) {
        EGSDK.UserInfo sdkUser = new EGSDK.UserInfo();
        if (null != egUserInfo) {
            sdkUser.cp_uid = egUserInfo.uid;
            sdkUser.cp_token = egUserInfo.token;
            sdkUser.is_email_bound = egUserInfo.emailBound;
            sdkUser.is_account_bound = egUserInfo.accountBound;
        }

        if (null != bindInfo) {
            Map<String, String> map = bindInfo.getBindInfoMap();
            Set<String> keySet = map.keySet();
            if (map.size() > 0) {
                sdkUser.bound_type_list = new ArrayList<>();
                for (String key : keySet) {
                    if (key.equals("0")) {
                        sdkUser.bound_type_list.add("EG");
                    } else if (key.equals("2")) {
                        sdkUser.bound_type_list.add("FB");
                    } else if (key.equals("4")) {
                        sdkUser.bound_type_list.add("GP");
                    }
                }
            }
        }

        return sdkUser;
    }
}
