package com.rensara.sdk.third.facebook;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.rensara.sdk.bean.EGUserInfo;

/**
 * Facebook app events about the account.
 */
public class FbAppEvent {

    /**
     * Logs the completed registration with the way the user signed up (thirdAccountType: 1 guest, 2 Facebook,
     * 4 Google, otherwise an EG account).
     */
    public static void logRegEventByType(EGUserInfo userInfo) {
        String method;
        if ("1".equals(userInfo.thirdAccountType)) {
            method = "Guest";
        } else if ("2".equals(userInfo.thirdAccountType)) {
            method = "Facebook";
        } else if ("4".equals(userInfo.thirdAccountType)) {
            method = "Google";
        } else {
            method = "EG";
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        AppEventsLogger.newLogger(FacebookSdk.getApplicationContext())
                .logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }
}
