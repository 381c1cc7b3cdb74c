/* Stand-in for Google Play Billing Library's BillingFlowParams (1.x API): the sku to buy. */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public String getSku() {
        return sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
