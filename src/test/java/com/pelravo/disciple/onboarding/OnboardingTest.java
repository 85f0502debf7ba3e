/*
 * Robolectric tests for first-run onboarding: the welcome dialog that the main activity shows
 * while setup is incomplete, and the sessions setup screen. The first test feeds results back from
 * the setup screen to the activity and checks that only an OK result, or the dismiss button,
 * closes the dialog and stores setup as complete. The second test picks a date and spinner
 * choices, submits the form, and reads the session dates, the notification flag and the scheduled
 * alarms back from UserStore and the shadow AlarmManager.
 */
package com.pelravo.disciple.onboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.pelravo.disciple.CalendarUtils;
import com.pelravo.disciple.MainActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Runs queued main-looper tasks so that fragment changes and delivered results take effect
     * before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after setup lets the welcome dialog fragment be added before a test looks it up by
     * tag.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns null once the dialog has been dismissed and removed.
     */
    private static DialogFragment welcome(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("welcome");
    }

    /**
     * Returns the started intent so the caller can hand a result for it back to the activity.
     */
    private static Intent openSetup(MainActivity activity) {
        welcome(activity).getDialog().findViewById(R.id.welcome_dialog_reminders_button).performClick();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionsSetupActivity.class.getName(), setup.getComponent().getClassName());
        return setup;
    }

    @Test
    public void welcomeOpensSetupClosesOnSuccessAndDismissCompletesSetup() {
        UserStore userStore = new UserStore(RuntimeEnvironment.getApplication());
        MainActivity activity = start();
        // A cancelled result keeps the dialog open and leaves setup incomplete.
        shadowOf(activity).receiveResult(openSetup(activity), Activity.RESULT_CANCELED, null);
        idle();
        assertNotNull(welcome(activity));
        assertFalse(userStore.getSetupComplete());
        shadowOf(activity).receiveResult(openSetup(activity), Activity.RESULT_OK, null);
        idle();
        assertNull(welcome(activity));
        assertTrue(userStore.getSetupComplete());

        // purge clears the stored flag, so the next start shows the welcome dialog again.
        userStore.purge();
        activity = start();
        welcome(activity).getDialog().findViewById(R.id.welcome_dialog_dismiss_button).performClick();
        idle();
        assertNull(welcome(activity));
        assertTrue(userStore.getSetupComplete());
    }

    /**
     * Midnight of today plus offset days; the lenient calendar carries an overflowing day into the
     * next month, for example day 30 + 3 in a 31-day month.
     */
    private static Calendar day(int offset) {
        Calendar now = new GregorianCalendar();
        return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE) + offset);
    }

    /**
     * Opens the picker through the date button, sets the date, confirms with the positive button,
     * then idles.
     */
    private static void pickDate(Activity activity, int offset) {
        activity.findViewById(R.id.sessions_setup_next_session_date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = day(offset);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    @Test
    public void setupPlansStoresDatesAndSetsOneAlarmPerNugget() {
        SessionsSetupActivity activity = Robolectric.buildActivity(SessionsSetupActivity.class).setup().get();
        pickDate(activity, 3);
        // Picking yesterday after the date three days ahead leaves the button showing the first
        // date, so a past date is not taken.
        pickDate(activity, -1);
        assertEquals(DateFormat.getDateInstance().format(day(3).getTime()),
                ((Button) activity.findViewById(R.id.sessions_setup_next_session_date_button)).getText().toString());
        select(activity, R.id.sessions_setup_next_session_spinner, 0);
        select(activity, R.id.sessions_setup_frequency_count_spinner, 1);
        select(activity, R.id.sessions_setup_frequency_unit_spinner, 0);
        activity.findViewById(R.id.sessions_setup_submit_button).performClick();

        // Session 1 in three days, every two days: the introduction falls tomorrow.
        UserStore userStore = new UserStore(activity);
        // Indexes 0 to 5 land 1, 3, 5, 7, 9 and 11 days from today; index 1 is the session three
        // days out, and the two-day step sets the rest.
        for (int index = 0; index <= 5; index++) {
            assertEquals(1 + 2 * index, CalendarUtils.daysBetween(day(0), userStore.dateForSession(index)));
        }
        // The plan stores six session dates, so index 6 has none.
        assertNull(userStore.dateForSession(6));
        assertTrue(userStore.getNuggetNotificationsEnabled());
        // Submitting schedules exactly eleven alarms on the shadow AlarmManager for this plan.
        assertEquals(11, shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms().size());
        // RESULT_OK is the result the welcome test feeds back to close the dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
