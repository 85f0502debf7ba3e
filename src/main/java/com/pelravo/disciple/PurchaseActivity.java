/*
 * Drives receipt validation after a purchase. When the purchase activity result comes back OK, it
 * stores the purchase JSON and starts a worker fragment with no view, which reports back through
 * onPreExecute and onPostExecute. Success records the purchase in analytics and finishes with
 * RESULT_OK; an unexpected result code or a validation error shows the error panel instead. The
 * purchased flag, purchase JSON and error flag are saved and restored across recreation, and the
 * worker is found again by its tag, so the spinner and error panel come back as they were.
 */
package com.pelravo.disciple;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PurchaseActivity extends AppCompatActivity implements ValidateReceiptWorkerFragment.Callbacks {

    /**
     * Keys for saved state; the purchase JSON key also names the worker fragment's argument.
     */
    private static final String INSTANCE_STATE_KEY_PURCHASED_PRODUCT = "purchased_product";
    private static final String INSTANCE_STATE_KEY_PURCHASE_JSON = "purchase_json";
    private static final String INSTANCE_STATE_KEY_ERROR = "error";

    private static final int REQUEST_CODE_PURCHASE_PRODUCT = 1001;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String TAG_WORKER_FRAGMENT = "worker_fragment";
    private static final String LOG_TAG = PurchaseActivity.class.getName();

    private ValidateReceiptWorkerFragment mWorkerFragment;
    private FragmentManager mFragmentManager;

    private ServiceConnection mServiceConnection;
    private String mPurchaseJSON;
    private boolean mPurchasedProduct;
    private boolean mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        if (savedInstanceState != null) {
            mPurchasedProduct = savedInstanceState.getBoolean(INSTANCE_STATE_KEY_PURCHASED_PRODUCT);
            mPurchaseJSON = savedInstanceState.getString(INSTANCE_STATE_KEY_PURCHASE_JSON);
            mError = savedInstanceState.getBoolean(INSTANCE_STATE_KEY_ERROR);
        }

        mFragmentManager = getFragmentManager();

        // After recreation the fragment manager restores the worker under its tag, so whether it
        // is still working decides if the spinner returns.
        mWorkerFragment = (ValidateReceiptWorkerFragment) mFragmentManager.findFragmentByTag(TAG_WORKER_FRAGMENT);

        if (mWorkerFragment != null && mWorkerFragment.isWorking()) {
            // Worker fragment is still active, so display the progress spinner.
            showProgressBar();
        }

        // A restored error flag shows the error panel again after recreation.
        if (mError) {
            showError();
        }

        // The retry button is looked up inside the error panel view.
        View errorFragment = findViewById(R.id.purchase_error_fragment);
        Button retry = errorFragment.findViewById(R.id.retry_button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INSTANCE_STATE_KEY_PURCHASED_PRODUCT, mPurchasedProduct);
        outState.putString(INSTANCE_STATE_KEY_PURCHASE_JSON, mPurchaseJSON);
        outState.putBoolean(INSTANCE_STATE_KEY_ERROR, mError);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a fresh worker in a single transaction that also removes any earlier one, so only one
     * fragment holds the tag. The worker takes the current mPurchaseJSON as its argument, so that
     * field must be set before this is called.
     */
    private void validateReceipt() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        if (mWorkerFragment != null) {
            // There's an old worker out there, so remove the fragment from any previous activities.
            transaction.remove(mWorkerFragment);
        }

        Bundle arguments = new Bundle();
        arguments.putString(PurchaseActivity.INSTANCE_STATE_KEY_PURCHASE_JSON, mPurchaseJSON);

        mWorkerFragment = (ValidateReceiptWorkerFragment)new ValidateReceiptWorkerFragment();
        mWorkerFragment.setArguments(arguments);

        // Added with a tag and no container, so the fragment has no view and exists only to do the
        // work.
        transaction.add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
    }

    private void retry() {
        hideError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PURCHASE_PRODUCT:
                // On RESULT_OK the data intent must be non-null, since its INAPP_PURCHASE_DATA
                // extra is read directly.
                if (resultCode == Activity.RESULT_OK) {
                    mPurchasedProduct = true;
                    mPurchaseJSON = data.getStringExtra("INAPP_PURCHASE_DATA");
                    validateReceipt();
                } else {
                    // Any other result code, including a cancellation, puts the screen into the
                    // error state.
                    Log.e(LOG_TAG, "Unexpected result code: " + resultCode);
                    enterErrorState();
                }
                break;
        }
    }

    private void showProgressBar() {
        findViewById(R.id.purchase_progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.purchase_progress_bar).setVisibility(View.GONE);
    }

    /**
     * Sets the flag as well as the view so the error is saved in onSaveInstanceState and survives
     * recreation.
     */
    private void enterErrorState() {
        mError = true;
        showError();
    }

    private void showError() {
        findViewById(R.id.purchase_error_fragment).setVisibility(View.VISIBLE);
    }

    private void hideError() {
        findViewById(R.id.purchase_error_fragment).setVisibility(View.GONE);
    }

    @Override
    public void onPreExecute() {
        showProgressBar();
    }

    /**
     * Called by the worker when validation ends; a null error means success.
     */
    @Override
    public void onPostExecute(Exception error) {
        hideProgressBar();
        if (error == null) {
            Analytics analytics = new Analytics(this);
            analytics.trackPurchaseFullAccess();
            // RESULT_OK tells the caller that the purchase went through before this activity
            // closes.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            enterErrorState();
        }
    }
}
