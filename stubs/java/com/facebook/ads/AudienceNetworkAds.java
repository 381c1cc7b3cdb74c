// Stand-in for Facebook's com.facebook.ads.AudienceNetworkAds: nothing to set up without the network.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
