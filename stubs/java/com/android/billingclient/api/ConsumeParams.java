/*
 * Carries only the purchase token, which consumeAsync echoes back.
 */
package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's ConsumeParams: the purchase token to consume.
 */
public class ConsumeParams {

    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
