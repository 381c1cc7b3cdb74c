/*
 * Keeps one lazily created Firebase wrapper; initFirebase fetches and stores the FirebaseAnalytics
 * instance for the given activity, so it must run before that field is used.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase analytics.
 */
public class Firebase {
    private static Firebase mInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static Firebase getInstance() {
        if (mInstance == null) {
            mInstance = new Firebase();
        }
        return mInstance;
    }

    public void initFirebase(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }
}
