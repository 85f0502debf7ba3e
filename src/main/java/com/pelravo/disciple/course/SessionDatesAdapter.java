/*
 * ArrayAdapter over sessions that shows each row in the two-line platform layout: the first line
 * holds the session number, the second its date from UserStore, looked up by the session's index
 * rather than its number.
 */
package com.pelravo.disciple.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Lists each session's label with its stored date. The date is read from the store on every bind,
 * so notifyDataSetChanged shows edited dates.
 */
public class SessionDatesAdapter extends ArrayAdapter<Session> {
    private UserStore mUserStore;
    /**
     * Uses the default locale's date style, taken once when the adapter is built.
     */
    private DateFormat mDateFormat = DateFormat.getDateInstance();

    public SessionDatesAdapter(Context context, UserStore userStore, List<Session> sessions) {
        // Passing text1 makes the base adapter fill that line from each Session's toString;
        // getView then overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, sessions);
        mUserStore = userStore;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Session session = getItem(position);

        TextView label = view.findViewById(android.R.id.text1);
        label.setText(String.format(getContext().getString(R.string.session_number_format), session.getNumber()));

        Calendar date = mUserStore.dateForSession(session.getIndex());
        TextView dateLabel = view.findViewById(android.R.id.text2);
        // A session with no stored date gets an empty second line, which also clears any text left
        // in a recycled row.
        dateLabel.setText(date != null ? mDateFormat.format(date.getTime()) : "");

        return view;
    }
}
