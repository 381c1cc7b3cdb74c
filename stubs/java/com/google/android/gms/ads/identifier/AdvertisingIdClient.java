// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient. This host has no Play
// services, so getAdvertisingIdInfo always throws IOException, as the real client does when it cannot reach them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
