/*
 * Shows the full-access paywall. It records a paywall view once per activity instance, waits for
 * InAppPurchase to report the available products, then shows a purchase button priced for the
 * current course's full-access SKU. A tap starts the purchase flow. A completed purchase turns the
 * button into a purchased marker and sends the purchase JSON to a background task that registers
 * the device with the API and stores the returned token in UserStore. The progress bar is shown
 * while registration runs, and hidden when a price arrives, when registration ends or when a
 * purchase fails.
 */
package com.pelravo.disciple;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelravo.disciple.utils.InAppPurchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class PaywallActivity extends AppCompatActivity implements InAppPurchase.SubscriptionListener {

    private static final String TAG = PaywallActivity.class.getName();
    private InAppPurchase inAppPurchase;
    private ValidateReceiptTask mTask;
    private ProgressBar paywall_progress_bar;
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";
    private UserStore mUserStore;
    private List<SkuDetails> skuDetailsList;
    private Button paywall_purchase_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall);
        paywall_purchase_button = (Button) findViewById(R.id.paywall_purchase_button);
        paywall_progress_bar = findViewById(R.id.paywall_progress_bar);
        // A saved state always carries true (see onSaveInstanceState), so only a fresh launch
        // tracks the view and a recreated activity skips it.
        boolean analyticsTracked = savedInstanceState != null ?
                savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED)
                : false;
        if (!analyticsTracked) {
            // Account for Activity instances being killed.
            Analytics analytics = new Analytics(this);
            analytics.trackSeePaywall();
        }
        mUserStore = new UserStore(this);
        // Registers this activity as the SubscriptionListener whose callbacks follow below.
        inAppPurchase = new InAppPurchase(this, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
    }

    /**
     * Registers the device on a background thread, while onPreExecute and onPostExecute run on the
     * UI thread and show, then hide, the progress bar. The result is the token from
     * registerDevice, or null when that call throws after the exception goes to Crashlytics, and
     * whichever value results is passed to UserStore.
     */
    private class ValidateReceiptTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected String doInBackground(String... params) {
            String purchaseJSON = params[0];
            String token = null;
            DiscipleAPIClient apiClient = new DiscipleAPIClient();
            try {
                token = apiClient.registerDevice(purchaseJSON);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            hideProgressBar();
            Log.d(TAG, "onPostExecute: token received: " + (token != null));
            mUserStore.setToken(token);
        }
    }


    @Override
    public void onLoadSkuList(List<SkuDetails> skuDetailsList) {
        // Kept for collectPayment, which passes the whole list on.
        this.skuDetailsList = skuDetailsList;
        for (SkuDetails details : skuDetailsList) {
            // Only the SKU equal to the current course's full-access SKU sets the price; with no
            // match neither the button nor the progress bar is touched here.
            if (details.getSku().equals(Course.getCurrent().getFullAccessSku())) {
                String price = details.getPrice();
                Log.i(TAG, "Got price: " + price);
                showContentWithPrice(price);
            }
        }
    }

    private void showContentWithPrice(final String price) {
        try {
            // runOnUiThread makes the view changes run on the main thread whichever thread
            // delivered the list.
            runOnUiThread(() -> {
                // The string resource is a format with one placeholder, filled with the store's
                // price string.
                String purchaseButtonTxt = String.format(getString(R.string.plan_choice_purchase_button_text), price);
                paywall_purchase_button.setVisibility(View.VISIBLE);
                paywall_purchase_button.setText(purchaseButtonTxt);
                paywall_purchase_button.setOnClickListener(v -> collectPayment());
                hideProgressBar();
            });

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showProgressBar() {
        paywall_progress_bar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        paywall_progress_bar.setVisibility(View.GONE);
    }

    private void collectPayment() {
        // Ignores a tap that comes before the product list has arrived (still null) or when the
        // list is empty.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            Log.d(TAG, "collectPayment: " + skuDetailsList.toString());
            inAppPurchase.purchaseProduct(skuDetailsList);
        }
    }

    @Override
    public void onPurchaseCallback(Purchase purchase, boolean purchaseCompleted) {
        // Only a completed purchase triggers registration; otherwise the status is just logged.
        if(purchaseCompleted) {
            String purchaseJSON = purchase.getOriginalJson();
            paywall_purchase_button.setText("Purchased");
            paywall_purchase_button.setVisibility(View.VISIBLE);
            paywall_purchase_button.setOnClickListener(view -> {
                Toast.makeText(PaywallActivity.this,"You have already purchased!!",Toast.LENGTH_SHORT).show();
            });
            Log.d(TAG, "onPurchaseCallback:purchaseJSON received");
            // A new task is created per purchase, since an AsyncTask instance can be executed only
            // once.
            new ValidateReceiptTask().execute(purchaseJSON);
        }
        Log.d(TAG, "onPurchaseCallback:purchaseStatus\t "+purchaseCompleted);
    }

    @Override
    public void onPurchaseFailed(String errMsg) {
        // Hides the spinner so the screen does not stay in a loading state; the error message is
        // not shown.
        hideProgressBar();
    }
}
