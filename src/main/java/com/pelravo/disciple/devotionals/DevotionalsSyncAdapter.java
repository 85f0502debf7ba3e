/*
 * Brings the local devotional cache in line with the API in two phases. First it fetches every
 * current id and deletes cached devotionals missing from that list; if this fails, the sync stops
 * before fetching any devotionals. Then it pages through devotionals changed since the stored
 * delta, upserting each page in its own transaction, and saves the first page's delta once the
 * loop ends. The store's Realm is closed before each return.
 */
package com.pelravo.disciple.devotionals;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.pelravo.disciple.FICMUKAPIClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class DevotionalsSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String LOG_TAG = DevotionalsSyncAdapter.class.getName();

    public DevotionalsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        FICMUKAPIClient client = new FICMUKAPIClient();
        DevotionalsStore store = new DevotionalsStore(getContext());

        Log.i(LOG_TAG, "Performing sync");

        try {
            Log.d(LOG_TAG, "Fetching devotional ids");

            int[] existingRecordIds = client.getDevotionalIds();

            Log.d(LOG_TAG, "Got " + existingRecordIds.length + " ids");

            store.removeDeletedRecords(existingRecordIds);

            Log.d(LOG_TAG, "Removed deleted records");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error removing deleted records");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            store.getRealm().close();

            return;
        }

        try {
            int delta = store.getSyncDelta();
            int newDelta = delta;
            int totalRecords = 0;

            // Pages are numbered from 1. With a total of 25 and 10 per page, the running count
            // goes 10, 20, then 25, so the loop stops after page 3. An empty page also ends it,
            // even if the total has not been reached.
            for(int i = 1; true; i++) {
                Log.d(LOG_TAG, "Fetching page " + i + " with delta " + delta);

                DevotionalsPage page = client.getDevotionals(delta, i);

                // Only the first page's delta is kept, and it is saved once every page is fetched. If
                // a later page fails, the next run starts again from the old delta.
                if (i == 1) {
                    newDelta = page.getDelta();
                }

                List<Devotional> devotionals = page.getPosts();

                // Pages already upserted stay stored if a later page fails; the next run fetches
                // them again, and upsert overwrites them by id.
                store.upsertRecords(devotionals);

                totalRecords += devotionals.size();

                Log.d(LOG_TAG, "Got " + devotionals.size() + " records so far");

                if (totalRecords >= page.getTotal() || devotionals.size() == 0) {
                    break;
                }
            }

            store.setSyncDelta(newDelta);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error updating records");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            store.getRealm().close();

            return;
        }

        store.getRealm().close();

        Log.d(LOG_TAG, "Sync complete!");
    }

}
