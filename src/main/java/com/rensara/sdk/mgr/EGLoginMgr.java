/*
 * Holds the signed-in user and the game's login callback, and picks how login proceeds. With
 * auto-login on and a recorded last login type, it signs in silently by that type; otherwise it
 * opens the login entry view. Other SDK code reports outcomes through notifyLoginDone, which
 * forwards them to the callback stored by the latest login call. The last login type and
 * auto-login flag live in EGPreference, accessed through the activity EGSDKImpl holds.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.BaseWebActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * 登录管理: 当前用户, 登录回调, 自动登录
 */
public class EGLoginMgr {
    private static EGLoginMgr mInstance;
    private static final String TAG = "EGLoginMgr";

    public EGUserInfo mUserInfo;
    /* 游戏发起的绑定 (绑定结果回调给游戏) */
    public boolean isGameBind = false;
    public boolean isGameBindEG = false;

    /**
     * Set by login and replaced by each later call; results are dropped while it is null.
     */
    private EGCallback.LoginCallback mLoginCallback;

    public static EGLoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGLoginMgr();
        }
        return mInstance;
    }

    public EGUserInfo getUserInfo() {
        return mUserInfo;
    }

    public boolean isLogined() {
        // A user object alone is not enough; only code 0 counts as signed in.
        return mUserInfo != null && mUserInfo.code == 0;
    }

    /**
     * 保存回调; 开启自动登录且有上次登录类型时按类型静默登录, 否则打开登录界面
     */
    public void login(EGCallback.LoginCallback callback) {
        mLoginCallback = callback;
        Activity context = EGSDKImpl.getInstance().getContext();
        int type = EGPreference.getLastLoginType(context);
        EGUtil.log(TAG, "login autoLogin=" + EGPreference.isAutoLogin(context) + " type=" + type);
        // -1 means no login type has been recorded yet, so there is nothing to resume.
        if (!EGPreference.isAutoLogin(context) || type == -1) {
            EGSDKMgr.getInstance().showLoginEntryView();
            return;
        }
        switch (type) {
            case 0:
                AccountMgr.Account account = AccountMgr.getInstance().getDefault();
                // Silent account login needs a saved default with a non-empty new_pwd;
                // AccountMgr.delDefaultPwd clears it, which sends the user to the login screen.
                if (account != null && !TextUtils.isEmpty(account.new_pwd)) {
                    NetWorkMgr.getInstance().doLogin(account.account, account.new_pwd, mLoginCallback);
                } else {
                    EGSDKMgr.getInstance().showLoginEntryView();
                }
                break;
            case 1:
                EGSDKImpl.getInstance().loginFastDevice();
                break;
            case 2:
                EGSDKImpl.getInstance().loginFastFb();
                break;
            case 4:
                EGSDKImpl.getInstance().loginFastGoogle();
                break;
            // Any other type, such as 3, opens the login screen.
            default:
                EGSDKMgr.getInstance().showLoginEntryView();
        }
    }

    public void notifyLoginDone(int code, EGUserInfo userInfo) {
        EGUtil.log(TAG, "notifyLoginDone code=" + code);
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(code, userInfo);
        }
    }

    public void setAutoLogin(boolean autoLogin) {
        EGPreference.setAutoLogin(EGSDKImpl.getInstance().getContext(), autoLogin);
    }

    /**
     * @param type 0 EG账号, 1 游客, 2 Facebook, 4 Google
     */
    public void setLastLoginType(int type) {
        EGPreference.setLastLoginType(EGSDKImpl.getInstance().getContext(), type);
    }

    public void logOut() {
        doLogout();
    }

    public void doLogout() {
        // The user is cleared before the callback runs, so isLogined is already false inside it;
        // the game gets EG_CODE_USER_LOGOUT with a null user.
        mUserInfo = null;
        notifyLoginDone(EGSDK.EG_CODE_USER_LOGOUT, null);
    }

    /**
     * 游客上次登录用的设备ID, 没有时为 ""
     */
    public String getExistSaveDeviseId(Context context) {
        String deviceId = EGFileUtils.getString(context, EGFileUtils.EG_SDK_DEVICEID);
        // The file store is the fallback when the preference value is missing or empty;
        // EGLoginBindMgr.chOldDeviceId2AdId writes both.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = EGFileUtils.getFileByKey(EGFileUtils.EG_SDK_DEVICEID);
        }
        return deviceId;
    }

    /**
     * 打开用户中心
     */
    public void floatOpenItemUCenter() {
        Activity context = EGSDKImpl.getInstance().getContext();
        // Without a signed-in user only a toast is shown.
        if (!isLogined()) {
            UiUtil.showToast(context, RUtils.getString(context, "eg_string_check_no_login"));
            return;
        }
        // The page URL carries the long uid, uid, token and app id as query parameters and is
        // opened in BaseWebActivity.
        String url = "https://center.gameportal.example/index.php?uid=" + mUserInfo.longUid
                + "&cp_uid=" + mUserInfo.uid + "&token=" + mUserInfo.token
                + "&app_id=" + EGSDKImpl.getInstance().getAppId();
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
