/*
 * Registers a fixed sync account with AccountManager and asks ContentResolver to sync the
 * devotionals content authority, either every 12 hours or right away. Both methods build the same
 * Account from the two constants, so the periodic and the manual requests target one account,
 * though only setupPeriodicSync adds that account to the device.
 */
package com.pelravo.disciple.devotionals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.pelravo.disciple.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DevotionalsSyncUtils {
    private static final String ACCOUNT_NAME = "account";
    private static final String ACCOUNT_TYPE = "www.ficm.org.uk";
    /**
     * Seconds, as addPeriodicSync expects: 86400 / 2 = 43200.
     */
    private static final int INTERVAL = 24 * 60 * 60 / 2; // 12 Hours

    public static String TAG = DevotionalsSyncUtils.class.getSimpleName();

    public static void setupPeriodicSync(Context context) {
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

        Log.d(TAG, "setupPeriodicSync: " + account.name);

        AccountManager accountManager = AccountManager.get(context);

        try {
            // Returns false rather than throwing when the account already exists, so repeated
            // calls go on to register the periodic sync; the result is ignored.
            accountManager.addAccountExplicitly(account, null, null);

            // Adding again with the same account, authority and extras updates the period instead
            // of creating a second schedule.
            ContentResolver.addPeriodicSync(
                    account,
                    context.getString(R.string.devotionals_sync_content_authority),
                    Bundle.EMPTY,
                    INTERVAL
            );
        } catch (Exception e) {
            e.printStackTrace();

            // Failures are reported but not rethrown, so callers cannot tell that setup failed.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void requestImmediateSync(Context context) {
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

        Bundle extras = new Bundle();
        // A manual, expedited request runs soon, ignoring the user's sync settings and any
        // backoff.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(
                account,
                context.getString(R.string.devotionals_sync_content_authority),
                extras
        );
    }
}
