/*
 * Shows a menu for the current stronghold buster, which is loaded once from the store in onCreate.
 * Five list rows open the lie, verses, prayer, reminders and previous-busters screens. A stop
 * button asks for confirmation before anything happens. On confirmation the dialog callback uses
 * the store, buster and analytics fields set in onCreate to delete the buster, track the deletion,
 * turn off its notification and close the screen.
 */
package com.pelravo.disciple.strongholdbuster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;

/**
 * An activity for editing the currently-active Stronghold Buster
 */
public class EditStrongholdBusterActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Read once in onCreate; this same instance is what deleteStrongholdBuster receives if the
     * user confirms stopping.
     */
    private StrongholdBuster mStrongholdBuster;
    private StrongholdBusterStore mStrongholdBusterStore;
    private Analytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_stronghold_buster);

        mStrongholdBusterStore = new StrongholdBusterStore(this);
        mStrongholdBuster = mStrongholdBusterStore.getCurrentStrongholdBuster();
        mAnalytics = new Analytics(this);

        ListView listView = findViewById(R.id.edit_stronghold_buster_list_view);
        // Row order here must match the position checks in onItemClick; adding or reordering rows
        // without changing that method opens the wrong screen.
        String[] listItems = new String[5];
        listItems[0] = getString(R.string.edit_stronghold_buster_title_lie);
        listItems[1] = getString(R.string.edit_stronghold_buster_title_verses);
        listItems[2] = getString(R.string.edit_stronghold_buster_title_prayer);
        listItems[3] = getString(R.string.edit_stronghold_buster_title_reminders);
        listItems[4] = getString(R.string.edit_stronghold_buster_title_previous_stronghold_busters);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listItems));
        listView.setOnItemClickListener(this);

        Button stopStrongholdBuster = findViewById(R.id.edit_stronghold_buster_stop_stronghold_buster);
        stopStrongholdBuster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopStrongholdBuster();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Positions 0 to 3 are matched one by one; anything else, including row 4, falls through
        // to the previous-busters screen.
        if (position == 0) {
            intent = new Intent(this, EditStrongholdBusterLieActivity.class);
        } else if (position == 1) {
            intent = new Intent(this, EditStrongholdBusterVersesActivity.class);
        } else if (position == 2) {
            intent = new Intent(this, EditStrongholdBusterPrayerActivity.class);
        } else if (position == 3) {
            intent = new Intent(this, EditStrongholdBusterNotificationsActivity.class);
        } else {
            intent = new Intent(this, PreviousStrongholdBustersActivity.class);
        }
        startActivity(intent);
    }

    private void stopStrongholdBuster() {

        // Nothing is deleted until the positive button is pressed; the negative button has a null
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.stop_stronghold_buster_title))
                .setMessage(getString(R.string.stop_stronghold_buster_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion comes first, then tracking and notification handling, and
                        // finish last, so this menu is closed once the buster it shows no longer
                        // exists.
                        mStrongholdBusterStore.deleteStrongholdBuster(mStrongholdBuster);
                        mAnalytics.trackDeleteStrongholdBuster();
                        cancelNotification();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void cancelNotification() {
        StrongholdBusterNotificationManager notificationManager = new StrongholdBusterNotificationManager(this);
        // The stop path calls scheduleNotification with false, with the buster already deleted.
        notificationManager.scheduleNotification(false);

    }
}
