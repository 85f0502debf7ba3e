/*
 * Feeds a reminder settings list with a checkbox row for turning daily reminders on or off and,
 * only while reminders are on, a second row showing the reminder time. Rows read the
 * StrongholdBuster's reminder fields each time they are drawn, so calling notifyDataSetChanged
 * after an edit is enough to refresh them. The enabled flag given to the constructor applies to
 * every row.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelravo.disciple.strongholdbuster.StrongholdBuster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationsAdapter extends BaseAdapter {

    private Context mContext;
    private StrongholdBuster mStrongholdBuster;
    private boolean mEnabled;

    private LayoutInflater mLayoutInflater;

    /**
     * 12-hour time with an AM/PM marker; for example, hour 8 and minute 30 show as "08:30 AM".
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("hh:mm a");

    public NotificationsAdapter(Context context, StrongholdBuster strongholdBuster, boolean enabled) {
        mContext = context;
        mStrongholdBuster = strongholdBuster;
        mEnabled = enabled;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        // The same flag for every row, so either both rows can be clicked or neither can.
        return mEnabled;
    }

    @Override
    public int getCount() {
        // The time row exists only while reminders are on, so the count switches between 2 and 1.
        if (mStrongholdBuster.getRemindersEnabled()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * The checkbox row and the time row use different layouts, so each has its own view type and
     * the list recycles a row only into a row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is the view type: 0 is the checkbox row and 1 is the time row, which
        // matches the two types declared above.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects, because rows are built straight from the StrongholdBuster.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView =  mLayoutInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }

            CheckedTextView reminderTextView = convertView.findViewById(android.R.id.text1);
            reminderTextView.setText("Send me daily reminders");
            reminderTextView.setChecked(mStrongholdBuster.getRemindersEnabled());
        } else {
            if (convertView == null) {
                convertView =  mLayoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            TextView timePrefixTextView = convertView.findViewById(android.R.id.text1);
            timePrefixTextView.setText("Remind me at");

            // Starts from the current date and time and replaces only the hour and minute; the
            // date does not matter because only the time is formatted.
            Calendar timeCalendar = new GregorianCalendar();
            timeCalendar.set(Calendar.HOUR_OF_DAY, mStrongholdBuster.getRemindersHour());
            timeCalendar.set(Calendar.MINUTE, mStrongholdBuster.getRemindersMinute());

            TextView timeSuffixTextView = convertView.findViewById(android.R.id.text2);
            timeSuffixTextView.setText(mTimeFormat.format(timeCalendar.getTime()));
        }
        return convertView;
    }

}
