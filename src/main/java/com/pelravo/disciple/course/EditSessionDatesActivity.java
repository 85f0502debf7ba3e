/*
 * Lets the user change the scheduled date of each session except the introduction. Tapping a row
 * opens a date picker seeded with the stored date. The chosen date must fall strictly after the
 * previous session's date, and when a later session has a date the user decides whether every
 * later session shifts by the same number of days. An accepted change is saved in UserStore, the
 * list is refreshed, nugget notifications are rescheduled for all sessions and the edit is
 * tracked.
 */
package com.pelravo.disciple.course;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.CalendarUtils;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EditSessionDatesActivity extends AppCompatActivity {
    private static final String LOG_TAG = EditSessionDatesActivity.class.getName();

    /**
     * Sessions shown in the list, without the introduction; list positions index into this list,
     * not into mAllSessions.
     */
    private List<Session> mSessions = new ArrayList<>();
    /**
     * Every session, the introduction included, so a position here is a session index.
     */
    private List<Session> mAllSessions = new ArrayList<>();
    private UserStore mUserStore;
    private SessionDatesAdapter mAdapter;

    private Analytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_session_dates);

        mAnalytics = new Analytics(this);

        // If loading fails, both lists stay empty, the error goes to Crashlytics and the screen
        // shows an empty list.
        try {
            ContentStore contentStore = new ContentStore(this);
            mAllSessions = contentStore.getSessions();
            mSessions = contentStore.getSessionsWithoutIntroduction();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading sessions");

            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        mUserStore = new UserStore(this);

        ListView list = findViewById(R.id.edit_session_dates_list);

        mAdapter = new SessionDatesAdapter(this, mUserStore, mSessions);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Session session = mSessions.get(position);

            editSessionDate(session);
        });
    }

    private void editSessionDate(Session session) {
        // Stored dates are keyed by session index, the same key used for the neighbours and for
        // saving.
        Calendar date = mUserStore.dateForSession(session.getIndex());

        DatePickerDialog dialog = new DatePickerDialog(this,
                (d, year, month, day) -> {
                    // Calendar and DatePickerDialog both use zero-based months, so the picker
                    // values pass straight through; the new date's time fields are zero.
                    Calendar newDate = new GregorianCalendar(year, month, day);
                    setSessionDate(session, date, newDate);
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));

        dialog.show();
    }

    private void setSessionDate(Session session, Calendar date, Calendar newDate) {
        if (newDate.equals(date)) {
            return;
        }

        int chosenSessionNumber = session.getNumber();
        int previousSessionIndex = session.getIndex() - 1;
        int nextSessionIndex = session.getIndex() + 1;

        Calendar lastSessionDate = mUserStore.dateForSession(previousSessionIndex);
        Calendar nextSessionDate = mUserStore.dateForSession(nextSessionIndex);

        // A missing previous date counts as no limit, since beforeOrEquals returns false on null.
        if (beforeOrEquals(newDate, lastSessionDate)) {
            // The neighbour is named by its number, looked up by index in mAllSessions.
            String message = String.format(getString(R.string.edit_session_dates_cannot_be_on_or_before), chosenSessionNumber, mAllSessions.get(previousSessionIndex).getNumber());
            showErrorMessage(message);

            return;
        }

        // With no later dated session there is nothing to collide with, so the change is saved
        // without asking.
        if (nextSessionDate == null) {
            completeChange(session, newDate);

            return;
        }

        // The same day count is shown to the user and, if accepted, added to every later session;
        // a positive count selects the forward text, and a magnitude of 1 selects the singular day
        // word.
        int offset = CalendarUtils.daysBetween(date, newDate);
        int magnitude = Math.abs(offset);

        String direction = offset > 0 ? getString(R.string.edit_session_dates_forward) : getString(R.string.edit_session_dates_back);
        String days = magnitude > 1 ? getString(R.string.edit_session_dates_days) : getString(R.string.edit_session_dates_day);

        String message = String.format(getString(R.string.edit_session_dates_bump_message), direction, magnitude, days);

        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.edit_session_dates_bump_title))
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Later sessions are shifted first and the chosen session is saved after; all of
                // them move by the same offset, so their spacing is kept.
                moveFutureSessions(session, offset);
                completeChange(session, newDate);
            })
            .setNegativeButton(android.R.string.no, (dialog, which) -> {
                // Without shifting, the new date must stay strictly before the next session's
                // date.
                if (afterOrEquals(newDate, nextSessionDate)) {
                    String message2 = String.format(getString(R.string.edit_session_dates_cannot_be_on_or_after), chosenSessionNumber, mAllSessions.get(nextSessionIndex).getNumber());
                    showErrorMessage(message2);

                    return;
                }

                completeChange(session, newDate);
            })
            .show();
    }

    private boolean beforeOrEquals(Calendar a, Calendar b) {
        if (b == null) {
            return false;
        }

        return a.equals(b) || a.before(b);
    }

    private boolean afterOrEquals(Calendar a, Calendar b) {
        if (b == null) {
            return false;
        }

        return a.equals(b) || a.after(b);
    }

    private void moveFutureSessions(Session session, int offset) {
        // Walks indexes upward from the next session and stops at the first index with no stored
        // date; for example, if index 3 was changed with an offset of 3 and index 7 has no date,
        // indexes 4, 5 and 6 each move three days.
        int index = session.getIndex() + 1;

        while (true) {
            Calendar date = mUserStore.dateForSession(index);

            if (date == null) {
                break;
            }

            date.add(Calendar.DAY_OF_MONTH, offset);

            mUserStore.setSessionDate(index, date);

            ++index;
        }
    }

    private void completeChange(Session session, Calendar date) {
        mUserStore.setSessionDate(session.getIndex(), date);
        mAdapter.notifyDataSetChanged();

        rescheduleNotifications();

        mAnalytics.trackEditSessionDate();
    }

    private void showErrorMessage(String message) {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.error_title))
            .setMessage(message)
            .setNegativeButton(android.R.string.ok, null)
            .show();
    }

    /**
     * A failure here is logged and sent to Crashlytics but not shown, and the new date stays
     * saved.
     */
    private void rescheduleNotifications() {
        try {
            NuggetNotificationManager manager = new NuggetNotificationManager(this, mUserStore, mAllSessions);

            manager.scheduleNotifications();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error rescheduling notifications");

            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
