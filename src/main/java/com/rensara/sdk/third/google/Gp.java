/*
 * Wraps Google sign-in behind one lazily created instance: init stores the activity and builds the
 * API client, onStart and onStop connect and disconnect that client, and login reports through a
 * callback. Login reads the last account already signed in on the device rather than starting a
 * sign-in flow, and on success keeps the user in mLastUser.
 */
package com.rensara.sdk.third.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rensara.utils.EGUtil;

/**
 * Google sign-in.
 */
public class Gp {
    private static final String TAG = "Gp";
    private static Gp mInstance;
    private Activity mActivity;
    private GoogleApiClient mApiClient;
    public GpUserInfo mLastUser;

    public interface GpLoginCallback {
        void OnLoginResult(GpUserInfo info, int code);
    }

    public static class GpUserInfo {
        /**
         * Name is static, so each sign-in overwrites one display name shared by every GpUserInfo
         * rather than storing one per user.
         */
        public static String Name;
        private String id;

        public String getId() {
            return id;
        }
    }

    public static Gp getInstance() {
        if (mInstance == null) {
            mInstance = new Gp();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        mApiClient = new GoogleApiClient(activity);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGUtil.log(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onStart() {
        if (mApiClient != null) {
            mApiClient.connect();
        }
    }

    public void onStop() {
        if (mApiClient != null && mApiClient.isConnected()) {
            mApiClient.disconnect();
        }
    }

    /**
     * Signs in with the Google account: code 0 with the user, or 2 when sign-in is cancelled.
     */
    public void login(boolean silent, GpLoginCallback callback) {
        // init or setActivity must have run first, since the lookup uses mActivity; a null account
        // means no one is signed in and is reported as code 2 with a null user.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account == null) {
            EGUtil.log(TAG, "login cancelled, silent=" + silent);
            callback.OnLoginResult(null, 2);
            return;
        }
        GpUserInfo info = new GpUserInfo();
        info.id = account.getId();
        GpUserInfo.Name = account.getDisplayName();
        mLastUser = info;
        EGUtil.log(TAG, "login ok " + info.id);
        callback.OnLoginResult(info, 0);
    }
}
