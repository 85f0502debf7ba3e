package com.pelravo.disciple.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * NuggetsAdapter is an adapter for an array of nuggets, to be displayed in a ListView.
 */
public class NuggetsAdapter extends ArrayAdapter<Nugget> {
    private Context mContext;
    private int mResource;
    private Session mSession;
    private UserStore mUserStore;

    private LayoutInflater mLayoutInflater;

    /**
     * Constructor
     *
     * @param context
     * @param userStore
     * @param resource
     * @param session   the session that this adapter should use the nuggets of.
     */
    public NuggetsAdapter(Context context, UserStore userStore, int resource, Session session) {
        // The adapter shows the session's own nugget array as its list, so the rows follow that
        // array's order and length.
        super(context, resource, session.getNuggets());
        mContext = context;
        mUserStore = userStore;
        mResource = resource;
        mSession = session;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View nuggetItemView;
        NuggetViewHolder nuggetViewHolder;

        if (convertView == null) {
            // Passing parent without attaching lets the row get the ListView's layout params; the
            // ListView adds the row itself.
            nuggetItemView = mLayoutInflater.inflate(mResource, parent, false);
            nuggetViewHolder = new NuggetViewHolder(nuggetItemView,
                    mContext.getString(R.string.nugget_day_format));
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            nuggetItemView.setTag(nuggetViewHolder);
        } else {
            nuggetItemView = convertView;
            // A recycled row always comes from the branch above, so its tag is always a
            // NuggetViewHolder.
            nuggetViewHolder = (NuggetViewHolder) nuggetItemView.getTag();
        }

        Nugget nugget = getItem(position);

        // The day number runs on across sessions and starts at 1, e.g. session index 2, position 0
        // gives 2 * 7 + 1 = 15. It is shown only when the nugget has no notification date.
        int nuggetIndex = (mSession.getIndex() * 7) + (position + 1);
        nuggetViewHolder.setNugget(nugget, mUserStore.notificationDateForNugget(nugget), nuggetIndex);

        return nuggetItemView;
    }

    // ---
    // View Holder
    // --

    /**
     * A `View Holder` is basically a helper class to handle all of the view elements in one place. You could do all of
     * this in the view controller, but having this class makes it much simpler!
     * <p/>
     * Additionally, it's much better for performance this way. Rather than doing all the `findViewbyId` lookups for
     * every single item in the list, we create the `View Holder` once per view, and save it using the `setTag method`.
     */
    public static class NuggetViewHolder {
        private String mDayFormatString;
        private DateFormat mDateFormat;

        private TextView mTitleLabel;
        private TextView mDateLabel;

        /**
         * Class constructor, used for `initialisation` of the `View Holder`
         *
         * @param nuggetView       is the view retrieved from the xml file
         * @param dayFormatString the format for `day` item if the UI
         */
        public NuggetViewHolder(View nuggetView, String dayFormatString) {
            // The date format uses the default locale as it is when the holder is created, not
            // when the row is bound.
            mDateFormat = DateFormat.getDateInstance();

            mTitleLabel = nuggetView.findViewById(R.id.nugget_title_label);
            mDateLabel = nuggetView.findViewById(R.id.nugget_date_label);

            mDayFormatString = dayFormatString;
        }

        /**
         * Helper method, which we talked about above, used to set the data on the UI elements for the `View Holder`
         *
         * @param nugget          is the `Nugget` to be shown.
         * @param notificationDate  is the `Calendar` date to be display on the label.
         * @param dayIndex        index of the nugget.
         */
        public void setNugget(Nugget nugget, Calendar notificationDate, int dayIndex) {
            mTitleLabel.setText(nugget.getTitle());

            // A null date means the nugget has no stored notification, so the day number fills the
            // same label.
            if (notificationDate == null) {
                // No notification date: show the day number instead
                mDateLabel.setText(String.format(mDayFormatString, dayIndex));
            } else {
                // Show the scheduled notification date
                mDateLabel.setText(mDateFormat.format(notificationDate.getTime()));
            }
        }
    }
}
