package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's PurchaseHistoryRecord: its JSON and signature.
 */
public class PurchaseHistoryRecord {

    private final String mOriginalJson;
    private final String mSignature;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
