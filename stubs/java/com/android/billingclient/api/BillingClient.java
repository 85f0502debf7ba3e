/*
 * Imitates the Play Billing client for JVM tests: every answer is posted to the main looper, and
 * the only owned purchase is the one test code puts in sTestPurchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing Library's client (the Play Store can't be had here). It connects
 * OK, answers SKU details from /billing-catalogue.json on the class path, owns no purchases and
 * answers every launched purchase flow with BILLING_UNAVAILABLE. Answers arrive on the main looper.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * The purchase the store owns; null, always outside the tests, means unpaid. Only test code
     * (BillingTestPurchase under src/test) sets it.
     */
    static Purchase sTestPurchase;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.json")) {
            JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String sku : params.getSkusList()) {
                JSONObject item = catalogue.optJSONObject(sku);
                if (item != null) {
                    details.add(new SkuDetails(item.put("productId", sku).put("type", params.getSkuType()).toString()));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read billing-catalogue.json", e);
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = sTestPurchase == null ? Collections.emptyList() : Collections.singletonList(sTestPurchase);
        mHandler.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        mHandler.post(() -> listener.onPurchaseHistoryResponse(ok(), Collections.emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // With a test purchase set, the flow reports it back with OK instead of
        // BILLING_UNAVAILABLE; the real library opens the Play purchase screen.
        List<Purchase> purchases = sTestPurchase == null ? null : Collections.singletonList(sTestPurchase);
        BillingResult result = purchases != null ? ok()
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No billing service here (stand-in)");
        mHandler.post(() -> mListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mHandler.post(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // No check here, while the real builder throws when the listener or
            // enablePendingPurchases is missing.
            return new BillingClient(mListener);
        }
    }
}
