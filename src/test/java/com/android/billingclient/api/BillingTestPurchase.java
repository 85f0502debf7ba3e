package com.android.billingclient.api;

/**
 * Test code only: gives the billing stand-in a purchase it owns and sells (null: unpaid again).
 */
public class BillingTestPurchase {
    public static void set(Purchase purchase) {
        BillingClient.sTestPurchase = purchase;
    }
}
