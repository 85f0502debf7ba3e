/*
 * Wraps the Play Billing client for a single in-app product, the full-access SKU of the current
 * course. The constructor starts the connection. When setup finishes, whatever the result code, it
 * queries the product details, which go to onLoadSkuList, then the current purchases and the
 * purchase history. Those results, and later updates from the purchase flow, pass through
 * setIsPurchase. It reports each purchase to the listener, with true only when the first SKU
 * matches and the signature passes Security.verifyPurchase. Callers start a purchase by passing
 * the details from onLoadSkuList to purchaseProduct; a non-OK flow result goes to
 * onPurchaseFailed.
 */
package com.pelravo.disciple.utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelravo.disciple.Course;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InAppPurchase implements PurchasesUpdatedListener {
    public static String TAG = "Subscription";
    private final AppCompatActivity mActivity;
    private final SubscriptionListener listener;
    private BillingClient billingClient;
    /**
     * Holds exactly one SKU, and setIsPurchase compares purchases against index 0.
     */
    private final ArrayList<String> skuList;
    private final boolean isConsume = false;

    public InAppPurchase(AppCompatActivity activity, SubscriptionListener listener) {
        mActivity = activity;
        this.listener = listener;

        skuList = new ArrayList<>();
        // The current course is read once here, so this instance keeps that course's SKU for its
        // lifetime.
        skuList.add(Course.getCurrent().getFullAccessSku());

        setupBillingClient();
    }


    private boolean isSignatureValid(Purchase purchase) {
        // Returns false when the JSON, signature or configured key is empty, when the key cannot
        // be parsed, or when the signature does not match.
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }


    private void setupBillingClient() {
        // Registering this object as the listener routes every purchase-flow result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "BILLING | startConnection | RESULT OK");
                } else {
                    Log.d(TAG, "BILLING | startConnection | RESULT: " + billingResult.getResponseCode());
                }

                // The queries run even when setup failed; getSKUDetailsList checks isReady itself
                // and only logs if the client is not ready.
                getSKUDetailsList();

                // The purchases query and the history query run independently and both feed
                // setIsPurchase, so the listener can be called for the same purchase twice, in
                // either order.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult1, list) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setIsPurchase(list);
                    }
                });

                // History records are rebuilt as Purchase objects so the same SKU and signature
                // checks apply; records whose JSON fails to parse are dropped. A null or empty
                // history produces no callback at all.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult12, list) -> {
                    if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        List<Purchase> newPurchasesHist = new ArrayList<>();
                        for (PurchaseHistoryRecord pr : list) {
                            try {
                                newPurchasesHist.add(new Purchase(pr.getOriginalJson(), pr.getSignature()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setIsPurchase(newPurchasesHist);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; the log entry is the only reaction.
                Log.d(TAG, "BILLING | onBillingServiceDisconnected | DISCONNECTED");
            }
        });
    }


    /**
     * Consumes each purchase; when consumption succeeds, the purchase is reported to the listener
     * as not owned (false). A null list does nothing.
     */
    private void consumePurchase(List<Purchase> purchases) {
        if (purchases == null) return;

        for (Purchase purchase : purchases) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onPurchaseCallback(purchase, false);
                    Log.d(TAG, "onPurchases Updated consumeAsync, purchases token removed: " + purchaseToken);
                } else {
                    Log.d(TAG, "onPurchases some troubles happened: " + billingResult.getResponseCode());
                }
            });
        }
    }

    /**
     * Requires a non-empty list, since only element 0 is used and an empty list throws; the
     * outcome arrives later in onPurchasesUpdated.
     */
    public void purchaseProduct(List<SkuDetails> skuDetails) {
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails.get(0))
                        .build();
        billingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    private void setIsPurchase(List<Purchase> purchases) {
        Log.d(TAG + "newD", new Gson().toJson(purchases));
        // A null or empty list yields one callback with a null purchase and false, so listeners
        // must accept a null purchase.
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().isEmpty()) {
                    listener.onPurchaseCallback(purchase, false);
                    continue;
                }

                // Only the first SKU is compared; for example, a purchase of the full-access SKU
                // with a valid signature reports true, and the same SKU with a bad signature
                // reports false.
                if (purchase.getSkus().get(0).equals(skuList.get(0))) {
                    if (isSignatureValid(purchase)) {
                        Log.d(TAG, "Purchased");
                        listener.onPurchaseCallback(purchase, true);
                    } else {
                        listener.onPurchaseCallback(purchase, false);
                        Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                    }
                } else {
                    listener.onPurchaseCallback(purchase, false);
                }
            }
        } else {
            listener.onPurchaseCallback(null, false);
        }
    }

    private void getSKUDetailsList() {
        if (billingClient.isReady()) {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            // The listener receives details only on an OK result; on any other code it is never
            // called and the failure is only logged.
            billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "querySkuDetailsAsync, responseCode: 0");

                    listener.onLoadSkuList(list);
                } else {
                    Log.d(TAG, "Can't querySkuDetailsAsync, responseCode: " + billingResult.getResponseCode());
                }
            });
        } else {
            Log.d(TAG, "Billing Client not ready");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Any non-OK code, including a user cancel, is passed to onPurchaseFailed with the billing
        // debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "BILLING | onPurchasesUpdated | RESULT OK");
            setIsPurchase(list);
        } else {
            listener.onPurchaseFailed(billingResult.getDebugMessage());
            Log.d(TAG, "BILLING | onPurchasesUpdated | RESULT: " + billingResult.getResponseCode());
        }

    }

    public interface SubscriptionListener {
        void onLoadSkuList(List<SkuDetails> skuDetails);

        /**
         * status is true only for a purchase of the configured SKU whose signature verified;
         * purchase may be null when there are no purchases.
         */
        void onPurchaseCallback(Purchase purchase, boolean status);

        void onPurchaseFailed(String message);
    }
}
