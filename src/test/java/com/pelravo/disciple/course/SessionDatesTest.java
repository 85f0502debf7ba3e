/*
 * Exercises session date editing, reminder alarms and migration of older stored data under
 * Robolectric. Dates are given as day offsets from today's midnight. plan stores them, turns
 * nugget notifications on and schedules reminders for the bundled sessions. alarms reads the
 * shadow AlarmManager and keys each trigger time by the nugget_id extra of its pending intent. The
 * editing test works through the date picker and the dialogs that follow by always taking the
 * latest dialog shown.
 */
package com.pelravo.disciple.course;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelravo.disciple.CalendarUtils;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SessionDatesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final UserStore mUserStore = new UserStore(mContext);

    private static Calendar day(int offset) {
        // Builds midnight of today plus offset days. GregorianCalendar is lenient, so an offset
        // past the month's end rolls into the next month.
        Calendar now = new GregorianCalendar();
        return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE) + offset);
    }

    /** Stores session dates (days from today) and schedules the reminders, as the setup does. */
    private void plan(int... offsets) throws Exception {
        List<Calendar> dates = new ArrayList<>();
        for (int offset : offsets) {
            dates.add(day(offset));
        }
        mUserStore.setSessionDates(dates);
        mUserStore.setNuggetNotificationsEnabled(true);
        new NuggetNotificationManager(mContext, mUserStore, new ContentStore(mContext).getSessions()).scheduleNotifications();
    }

    /** Alarm times by nugget id. */
    private Map<Integer, Long> alarms() {
        Map<Integer, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // If two alarms carry the same nugget id, the one read later replaces the earlier in
            // the map.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("nugget_id", 0), alarm.getTriggerAtMs());
        }
        return alarms;
    }

    /** Picks a new date for the row and returns the message shown, answering it with the button. */
    private static String pick(ListView list, int position, int day, int button) {
        // Clicking a row opens a DatePickerDialog. The chosen day is set on it and confirmed, and
        // the dialog that follows is answered.
        list.performItemClick(null, position, position);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = day(day);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        return answer(button);
    }

    private static String answer(int button) {
        // The idle lets the dialog posted by the picker's callback appear before it is read. The
        // second idle runs whatever that button's click triggers.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    private int daysTo(int sessionIndex) {
        return CalendarUtils.daysBetween(day(0), mUserStore.dateForSession(sessionIndex));
    }

    @Test
    public void editDatesRefusesOverlapsMovesLaterSessionsAndReschedules() throws Exception {
        plan(10, 17, 24, 31, 38, 45);
        ListView list = Robolectric.buildActivity(EditSessionDatesActivity.class).setup().get()
                .findViewById(R.id.edit_session_dates_list);
        // Five rows, because the introduction's date is not offered. Row 0 is Session 1, dated day
        // 17.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Session 1", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(DateFormat.getDateInstance().format(day(17).getTime()),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        int no = AlertDialog.BUTTON_NEGATIVE;
        // Moving Session 1 to day 10 puts it on session 0's date, so the move is refused.
        assertEquals("Session 1 cannot be on or before session 0.", pick(list, 0, 10, no));
        // Row 3 is session 4, moved from day 38 to 46, which is 8 days later. Declining the shift
        // leaves 46 clashing with session 5 on day 45, so that move is refused and session 4 stays
        // on day 38.
        assertEquals("Move all later sessions forward by 8 days as well?", pick(list, 3, 46, no));
        assertEquals("Session 4 cannot be on or after session 5.", answer(no));
        assertEquals(38, daysTo(4));

        // Accepting the shift moves session 4 to day 40 and session 5 by the same 2 days to 47.
        // Session 2 then moves back one day to 23 alone.
        pick(list, 3, 40, AlertDialog.BUTTON_POSITIVE);
        pick(list, 1, 23, no);
        assertArrayEquals(new int[] {23, 31, 40, 47}, new int[] {daysTo(2), daysTo(3), daysTo(4), daysTo(5)});
        // Rescheduled after the edits: 11 alarms. Nugget 401 rings at 09:30 on session 4's new
        // first day.
        assertEquals(11, alarms().size());
        assertEquals(String.format("%tF 09:30", day(40)), String.format("%tF %<tR", alarms().get(401)));
    }

    @Test
    public void managerSetsAlarmsOnlyForNuggetsStillToCome() throws Exception {
        // The introduction's nuggets and session 1's first two are past; session 1's last is in 9 days.
        plan(-29, -9, 10, 20, 30, 40);
        // Only nuggets still to come get alarms. Nugget 102 is past, yet its notification date is
        // still stored.
        assertEquals(7, alarms().size());
        assertFalse(alarms().containsKey(102));
        assertTrue(alarms().containsKey(103));
        assertNotNull(mUserStore.notificationDateForNugget(new Nugget(102, "", "")));
    }

    @Test
    public void anUpdateMigratesTheStoredDatesAndTokenOfAnOlderSchema() throws Exception {
        // Writes a User.realm file in an older schema (version 3). The UserStore reads the token
        // and session 2's date from it, and 86400000 ms is one day after the epoch.
        Files.writeString(new File(mContext.getFilesDir(), "User.realm").toPath(), "{\"schemaVersion\":3,\"tables\":{"
                + "\"Configuration\":[{\"userId\":\"u7\",\"userHasFullAccess\":true,\"accessToken\":\"kept\",\"setupComplete\":true,"
                + "\"nuggetNotificationsEnabled\":true,\"devotionalNotificationsEnabled\":false}],"
                + "\"SessionDate\":[{\"sessionNumber\":2,\"dateMillis\":86400000}]}}");
        assertEquals("kept", mUserStore.getToken());
        assertEquals(86400000, mUserStore.dateForSession(2).getTimeInMillis());
    }
}
