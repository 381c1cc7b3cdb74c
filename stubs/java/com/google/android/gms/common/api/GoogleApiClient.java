// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: a connection that Gp opens in
// onStart and closes in onStop. Test hook: lastBuilt().isConnected() for the client built last.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private static GoogleApiClient lastBuilt;
    private boolean connected;

    public GoogleApiClient(Context context) {
        lastBuilt = this;
    }

    public static GoogleApiClient lastBuilt() {
        return lastBuilt;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
