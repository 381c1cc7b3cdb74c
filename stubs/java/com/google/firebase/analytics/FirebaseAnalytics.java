// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: a client that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
