/*
 * Tracks guest logins, meaning users whose thirdAccountType is "1". It stores the guest's device
 * id so a later guest login can find the same account, and counts guest logins. From that count it
 * decides whether to show the bind prompt. It also shows the already-bound dialog that completes
 * login. Its methods keep their state in EGPreference, EGFileUtils and EGLoginMgr.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * 游客登录与绑定: 游客设备ID, 游客登录次数, 绑定提示
 */
public class EGLoginBindMgr {
    private static EGLoginBindMgr mInstance;
    private static final String TAG = "EGLoginBindMgr";

    public BindInfo mBindInfo;
    public boolean isGameGuestLogin = false;

    public static EGLoginBindMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGLoginBindMgr();
        }
        return mInstance;
    }

    private boolean isGuest(EGUserInfo userInfo) {
        // A null user is never a guest.
        return userInfo != null && "1".equals(userInfo.thirdAccountType);
    }

    /**
     * 游客登录成功后保存本次登录用的设备ID, 下次游客登录用它找回同一个游客
     */
    public void chOldDeviceId2AdId(EGUserInfo userInfo, Activity activity) {
        if (isGuest(userInfo) && userInfo.thirdUid != null && userInfo.thirdUid.length() > 0) {
            EGUtil.log(TAG, "save guest device id " + userInfo.thirdUid);
            // The id goes to two stores; EGLoginMgr.getExistSaveDeviseId reads the first and falls
            // back to the second when it is empty. A null or empty thirdUid saves nothing and
            // keeps the earlier id.
            EGFileUtils.saveString(activity, EGFileUtils.EG_SDK_DEVICEID, userInfo.thirdUid);
            EGFileUtils.updateFileByKey(EGFileUtils.EG_SDK_DEVICEID, userInfo.thirdUid);
        }
    }

    /**
     * 记录游客登录次数
     */
    public void countGuestLogin(EGUserInfo userInfo, Activity activity) {
        if (isGuest(userInfo)) {
            // Non-guest logins leave the count unchanged.
            EGPreference.setGuestLoginCount(activity, EGPreference.getGuestLoginCount(activity) + 1);
        }
    }

    /**
     * 规则: 游客的第1次登录以及之后每第3次登录展示绑定提示
     * (之前已完成的游客登录次数 % 3 == 0, 即第1, 4, 7...次)
     */
    public boolean isShowBindTips(Activity activity) {
        // Counts 0, 3 and 6 give true; counts 1, 2 and 4 give false. Which login this matches
        // depends on whether the caller reads it before or after countGuestLogin.
        return EGPreference.getGuestLoginCount(activity) % 3 == 0;
    }

    /**
     * 游客账号已绑定: 提示后关闭登录界面并完成登录
     */
    public void showGuestBoundDialog(final Activity activity) {
        // Loading is dismissed before the dialog is posted to the UI thread.
        UiUtil.dissmissLoading(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so login finishes only through the confirm
                // button.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(RUtils.getString(activity, "eg_string_guest_bound_tips"))
                        .setPositiveButton(RUtils.getString(activity, "eg_string_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                        activity.finish();
                                        // Recording type 1 makes the next auto-login in
                                        // EGLoginMgr.login take the guest path through
                                        // loginFastDevice; the game is then told of success with
                                        // the current mUserInfo.
                                        EGLoginMgr.getInstance().setLastLoginType(1);
                                        EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_SUCCESS,
                                                EGLoginMgr.getInstance().mUserInfo);
                                    }
                                })
                        .setCancelable(false)
                        .create();
                dialog.show();
            }
        });
    }
}
