/*
 * Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingClient (1.x API),
 * with only what PayGooglePayActivity calls. There is no Play Store here: every billing flow answers
 * USER_CANCELED, unless a test called deliverNextPurchase() first; then that one flow delivers a
 * purchase of the requested sku. Answers come on the main looper, as from the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean deliverNext;
    private static int purchaseCount;

    /** Test hook: the next billing flow delivers one purchase of its sku. */
    public static void deliverNextPurchase() {
        deliverNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean deliver = deliverNext;
        deliverNext = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (deliver) {
                    int n = ++purchaseCount;
                    String json = "{\"orderId\":\"GPA.0000-" + n + "\",\"packageName\":\"" + context.getPackageName()
                            + "\",\"productId\":\"" + params.getSku() + "\",\"purchaseState\":0,\"purchaseToken\":\"token-"
                            + n + "\"}";
                    listener.onPurchasesUpdated(BillingResponse.OK,
                            Collections.singletonList(new Purchase(json, "signature-" + n)));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void endConnection() {
    }
}
