/*
 * Wraps the Facebook SDK for sign-in from the current access token, app event logging and link
 * sharing. init must run first: it initializes the SDK, creates the event logger that every log
 * method uses, and sets the activity the share dialog needs. The user's name and ids live in
 * static fields of FbUserInfo, so every FbUserInfo object reflects the most recent login. The
 * lifecycle methods only log, apart from onDestroy dropping the activity.
 */
package com.rensara.sdk.third.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.rensara.utils.EGUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Facebook sign-in, app events and sharing.
 */
public class Fb {
    private static final String TAG = "Fb";
    private static Fb mInstance;
    private Activity mActivity;
    private AppEventsLogger mLogger;
    public FbUserInfo mLastUser;

    public interface LoginCallback {
        void onLoginResult(FbUserInfo info, int code);
    }

    public interface FeedCallback {
        void onFeedResult(int code);
    }

    public static class FbUserInfo {
        /**
         * Static, so these are shared by all FbUserInfo objects and overwritten by each successful
         * login.
         */
        public static String Name;
        public static String FbId;
        private static String Btoken;

        /**
         * The token for business: the id that is the same for this user in every app of the business.
         */
        public static String getBtoken() {
            return Btoken;
        }
    }

    public static Fb getInstance() {
        if (mInstance == null) {
            mInstance = new Fb();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        // The SDK is initialized with the application context, and mLogger exists only after this
        // line, so the log methods need init first.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mLogger = AppEventsLogger.newLogger(activity);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        EGUtil.log(TAG, "onCreate");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGUtil.log(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onSaveInstanceState(Bundle outState) {
        EGUtil.log(TAG, "onSaveInstanceState");
    }

    public void onDestroy() {
        EGUtil.log(TAG, "onDestroy");
        // After this, feed has no activity until init or setActivity sets one again.
        mActivity = null;
    }

    /**
     * Signs in with the current Facebook account: code 0 with the user, or 2 when sign-in is cancelled.
     */
    public void login(boolean silent, LoginCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a current token no sign-in dialog is opened; the silent flag only goes to the
        // log, and code 2 comes back with a null user.
        if (token == null) {
            EGUtil.log(TAG, "login cancelled, silent=" + silent);
            callback.onLoginResult(null, 2);
            return;
        }
        FbUserInfo.FbId = token.getUserId();
        FbUserInfo.Name = token.getName();
        // Btoken is filled with the same user id as FbId.
        FbUserInfo.Btoken = token.getUserId();
        mLastUser = new FbUserInfo();
        EGUtil.log(TAG, "login ok " + FbUserInfo.FbId);
        callback.onLoginResult(mLastUser, 0);
    }

    public void logEvent(String eventName) {
        mLogger.logEvent(eventName);
    }

    public void loggerLevel(int level) {
        Bundle params = new Bundle();
        // The level is sent as a string parameter of the achieved-level event.
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public void loggerTutorial() {
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void logPurchase(double money, String currency) {
        try {
            // Currency.getInstance throws IllegalArgumentException for a value that is not an ISO
            // 4217 code, such as "US$"; that purchase is then only logged locally and not sent.
            mLogger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance(currency));
        } catch (IllegalArgumentException e) {
            EGUtil.log(TAG, "logPurchase bad currency " + currency);
        }
    }

    /**
     * Shares the link in map "Url" through the Facebook share dialog.
     */
    public void feed(Map<String, String> map, FeedCallback callback) {
        String url = map.get("Url");
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        new ShareDialog(mActivity).show(content);
        // Code 0 is reported right after the dialog is shown, without waiting for the user to
        // post.
        if (callback != null) {
            callback.onFeedResult(0);
        }
    }
}
