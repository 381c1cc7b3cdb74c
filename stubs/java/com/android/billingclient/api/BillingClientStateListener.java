/* Stand-in for Google Play Billing Library's BillingClientStateListener (1.x API); see BillingClient. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
