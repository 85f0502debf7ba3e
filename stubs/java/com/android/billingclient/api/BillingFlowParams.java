/*
 * Carries only the SkuDetails of the purchase to launch.
 */
package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingFlowParams: the SKU to buy.
 */
public class BillingFlowParams {

    private SkuDetails mSkuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
