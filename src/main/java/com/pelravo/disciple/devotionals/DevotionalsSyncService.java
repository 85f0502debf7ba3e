/*
 * Creates the devotionals sync adapter once in onCreate, with the application context rather than
 * the service, and returns its binder from every onBind, so the sync manager talks to a single
 * adapter per service instance.
 */
package com.pelravo.disciple.devotionals;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the devotionals sync adapter to the system's sync manager.
 */
public class DevotionalsSyncService extends Service {
    private DevotionalsSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new DevotionalsSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
