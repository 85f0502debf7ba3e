/*
 * Shows the reminder settings for the StrongholdBuster supplied by the host activity, using
 * NotificationsAdapter. Tapping the first row flips reminders on or off, and tapping the second
 * row opens a time picker. After each change it saves through StrongholdBusterStore, refreshes the
 * list, and reschedules the notification. Rows are disabled when the record is already complete.
 * The host activity must implement StrongholdBusterProvider.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.StrongholdBuster;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterNotificationManager;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterProvider;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterStore;

public class NotificationsFragment extends Fragment {

    private StrongholdBuster mStrongholdBuster;
    private StrongholdBusterStore mStrongholdBusterStore;

    private NotificationsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        // The enabled flag is computed once, when the view is created; a record that completes
        // later does not disable the rows until the view is rebuilt.
        mAdapter = new NotificationsAdapter(getActivity(), getStrongholdBuster(),
                !getStrongholdBusterStore().strongholdBusterComplete(getStrongholdBuster()));

        ListView listView = view.findViewById(R.id.notifications_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the checkbox row; any other position is the time row, which is
                // shown only while reminders are on.
                if (position == 0) {
                    toggleRemindersEnabled();
                } else {
                    openTimePicker();
                }
            }
        });

        return view;
    }

    // Private API

    private void toggleRemindersEnabled() {
        // Writes the opposite of the current stored value, so each tap flips the setting.
        getStrongholdBusterStore().setRemindersEnabled(getStrongholdBuster(), !getStrongholdBuster().getRemindersEnabled());
        // Toggling changes the adapter's count between 1 and 2, so the list must be refreshed to
        // add or remove the time row.
        mAdapter.notifyDataSetChanged();
        rescheduleNotification();
    }

    private void openTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picker's hour is in 0 to 23 form and is stored as given; the adapter formats
                // it for display.
                getStrongholdBusterStore().setRemindersTime(getStrongholdBuster(), hourOfDay, minute);
                mAdapter.notifyDataSetChanged();
                rescheduleNotification();
            }
        };

        // Opens the picker at the stored time in 12-hour mode.
        new TimePickerDialog(getActivity(), listener,
                getStrongholdBuster().getRemindersHour(), getStrongholdBuster().getRemindersMinute(), false).show();
    }

    private void rescheduleNotification() {
        // Creates a new notification manager for each reschedule, after the new setting has been
        // saved.
        StrongholdBusterNotificationManager notificationManager = new StrongholdBusterNotificationManager(getActivity());
        notificationManager.scheduleNotification(false);
    }

    private StrongholdBusterStore getStrongholdBusterStore() {
        if (mStrongholdBusterStore == null) {
            mStrongholdBusterStore = new StrongholdBusterStore(getActivity());
        }
        return mStrongholdBusterStore;
    }

    private StrongholdBuster getStrongholdBuster() {
        if (mStrongholdBuster == null) {
            mStrongholdBuster = ((StrongholdBusterProvider) getActivity()).getStrongholdBuster();
        }
        return mStrongholdBuster;
    }

}
