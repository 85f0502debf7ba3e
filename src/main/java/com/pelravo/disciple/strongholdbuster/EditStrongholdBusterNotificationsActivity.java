/*
 * Hosts NotificationsFragment to edit the current buster's reminder settings and supplies that
 * buster to it on request. When the activity is destroyed, it reads the buster again and sends the
 * reminder flag, hour and minute to analytics.
 */
package com.pelravo.disciple.strongholdbuster;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.builder.NotificationsFragment;

/**
 * An activity for editing the notifications of a Stronghold Buster
 */
public class EditStrongholdBusterNotificationsActivity extends AppCompatActivity
        implements StrongholdBusterProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_stronghold_buster_notifications);

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new NotificationsFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .commit();

    }

    @Override
    protected void onDestroy() {
        StrongholdBuster strongholdBuster = getStrongholdBuster();
        Analytics analytics = new Analytics(this);
        analytics.trackEditStrongholdBusterReminders(
                strongholdBuster.getRemindersEnabled(),
                strongholdBuster.getRemindersHour(),
                strongholdBuster.getRemindersMinute());
        super.onDestroy();
    }

    @Override
    public StrongholdBuster getStrongholdBuster() {
        StrongholdBusterStore strongholdBusterStore = new StrongholdBusterStore(this);
        return strongholdBusterStore.getCurrentStrongholdBuster();
    }

}
