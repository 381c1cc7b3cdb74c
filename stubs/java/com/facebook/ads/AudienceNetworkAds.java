// Stand-in for Facebook's com.facebook.ads.AudienceNetworkAds. Test hook: isInitialized() after initialize(Context).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
