/*
 * Robolectric tests of the settings screen, reached from MainActivity's drawer. openSettings()
 * marks setup complete, opens drawer row 6 and keeps the preference ListView, which click()
 * searches by title to click a row and report which activity, if any, was started. alarms() reads
 * the shadow alarm manager, so each reminder toggle can be checked against the alarms it schedules
 * or cancels. The reminder test schedules nugget alarms before the screen opens, so turning the
 * setting off has something to cancel.
 */
package com.pelravo.disciple;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.pelravo.disciple.course.ContentStore;
import com.pelravo.disciple.course.EditSessionDatesActivity;
import com.pelravo.disciple.course.NuggetNotificationManager;
import com.pelravo.disciple.course.SessionFrequencyUnit;
import com.pelravo.disciple.course.SessionPlanner;
import com.pelravo.disciple.onboarding.SessionsSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final UserStore mUserStore = new UserStore(mContext);
    private MainActivity mActivity;
    private ListView mList;

    private void openSettings() {
        // Done before the activity is built, so MainActivity starts already past setup.
        mUserStore.setSetupComplete();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) mActivity.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        // The preference rows live in the content fragment's view, under the framework's list id.
        mList = mActivity.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(android.R.id.list);
    }

    /** Clicks the last row titled so (after its category) and returns the screen it started. */
    private String click(int title) {
        // No break, so the last matching row wins: a category header can carry the same title as
        // the row beneath it.
        int found = -1;
        for (int position = 0; position < mList.getCount(); position++) {
            if (mContext.getString(title).equals(((Preference) mList.getItemAtPosition(position)).getTitle().toString())) {
                found = position;
            }
        }
        mList.performItemClick(null, found, found);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        // Null when the click started no activity, as a toggle row does.
        return started == null ? null : started.getComponent().getClassName();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void remindersTurnOnAndOffWithTheirAlarms() throws Exception {
        Calendar start = new GregorianCalendar();
        start.add(Calendar.DATE, 3);
        // Weekly sessions starting three days from now, stored so that the nugget manager has
        // dates to schedule against.
        mUserStore.setSessionDates(new SessionPlanner(SessionFrequencyUnit.WEEKS, 1, start, 0, 6).plan());
        mUserStore.setNuggetNotificationsEnabled(true);
        new NuggetNotificationManager(mContext, mUserStore, new ContentStore(mContext).getSessions()).scheduleNotifications();
        // The count of nugget alarms scheduled before settings opens; the disable step below must
        // clear all of them.
        assertEquals(11, alarms().size());
        openSettings();

        assertEquals(EditSessionDatesActivity.class.getName(), click(R.string.settings_key_point_reminders_edit_dates));
        // Turning reminders off starts nothing, clears the stored flag and cancels every alarm.
        assertNull(click(R.string.settings_key_point_reminders_enabled));
        assertFalse(mUserStore.getNuggetNotificationsEnabled());
        assertTrue(alarms().isEmpty());
        // With reminders off, the list shows 6 rows.
        assertEquals(6, mList.getCount());
        // Turning reminders back on goes through SessionsSetupActivity rather than toggling in
        // place.
        assertEquals(SessionsSetupActivity.class.getName(), click(R.string.settings_key_point_reminders_enabled));

        click(R.string.settings_devotional_reminders_enabled);
        assertEquals(1, alarms().size());
        // %tR takes the trigger time in milliseconds and formats it as local "HH:MM".
        assertEquals("08:00", String.format("%tR", alarms().get(0).getTriggerAtMs()));
        // 30000 is the devotional type that NotificationService handles, so the alarm's intent
        // reaches that branch.
        assertEquals(30000, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("notification_type", 0));
        click(R.string.settings_devotional_reminders_enabled);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void acknowledgementsRowShowsTheText() {
        openSettings();
        assertEquals(AcknowledgementsActivity.class.getName(), click(R.string.title_activity_acknowledgements));
        AcknowledgementsActivity activity = Robolectric.buildActivity(AcknowledgementsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.acknowledgements_text),
                ((TextView) activity.findViewById(R.id.acknowledgements_text)).getText().toString());
    }
}
