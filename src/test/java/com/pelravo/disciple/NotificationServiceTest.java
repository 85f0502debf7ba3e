/*
 * Robolectric tests that drive NotificationService.onReceive synchronously and then inspect the
 * shadow notification manager and the shadow alarm manager. Every delivery goes through receive(),
 * which tags the intent with a notification type and reads back whatever was posted under the
 * expected id. stack() flattens a content PendingIntent's saved intent stack into "ShortClassName
 * extra" strings, so a whole back stack can be compared as one list. daysToAlarm() requires
 * exactly one alarm at 08:00 local time. The schedule test changes the JVM default time zone and
 * restores it in a finally block.
 */
package com.pelravo.disciple;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelravo.disciple.devotionals.Devotional;
import com.pelravo.disciple.devotionals.DevotionalsNotificationManager;
import com.pelravo.disciple.devotionals.DevotionalsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));

    /**
     * Returns null when nothing was posted under that id, which is how the devotional case without
     * data is detected.
     */
    private Notification receive(int type, int id, Intent intent) {
        new NotificationService().onReceive(mContext, intent.putExtra("notification_type", type));
        return mNotifications.getNotification(id);
    }

    private Notification nugget(int sessionNumber, int nuggetId) {
        // The notification id is 10000 plus the nugget id, so nugget 101 is looked up under 10101.
        return receive(10000, 10000 + nuggetId, new Intent().putExtra("session_number", sessionNumber).putExtra("nugget_id", nuggetId));
    }

    /** "Class extra" for each intent of the stack. */
    private static List<String> stack(PendingIntent pendingIntent, String... extras) {
        // Expects one extra name per intent, matched by index: intents[i] is read with extras[i].
        List<String> result = new ArrayList<>();
        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        for (int i = 0; i < intents.length; i++) {
            result.add(intents[i].getComponent().getShortClassName() + " " + intents[i].getExtras().get(extras[i]));
        }
        return result;
    }

    @Test
    public void postsEachTypeWithItsStackAndRepeatsDevotionals() {
        // Session 1 opens the nugget directly, with MainActivity and the session's nugget list
        // beneath it.
        Notification open = nugget(1, 101);
        assertEquals("Come and see", open.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of(".MainActivity 0", ".course.NuggetsActivity 1", ".course.NuggetActivity 101"),
                stack(open.contentIntent, "open_view", "session_number", "nugget_id"));
        // Session 3 opens MainActivity with open_paywall set instead, and nests the nugget stack
        // as a parcelable extra to be launched after the paywall.
        PendingIntent paywall = nugget(3, 301).contentIntent;
        assertEquals(List.of(".MainActivity true"), stack(paywall, "open_paywall"));
        assertEquals(List.of(".course.NuggetsActivity 3", ".course.NuggetActivity 301"), stack(shadowOf(paywall).getSavedIntent()
                .getParcelableExtra("after_paywall_pending_intent"), "session_number", "nugget_id"));

        Notification buster = receive(20000, 20000, new Intent());
        assertEquals(mContext.getString(R.string.stronghold_buster_reminder_message),
                buster.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of(".MainActivity 1"), stack(buster.contentIntent, "open_view"));

        new UserStore(mContext).setDevotionalNotificationsEnabled(true);
        // With devotionals enabled but none stored, nothing is posted, yet the repeat alarm is
        // still set for tomorrow.
        assertNull(receive(30000, 30000, new Intent().putExtra("notification_repeat", true)));
        assertEquals(1, daysToAlarm());
        // Storing one devotional (id 7) lets the same delivery post a notification that opens it.
        new DevotionalsStore(mContext).upsertRecords(List.of(new Devotional(7, "T", "B", new Date(), "u")));
        Notification devotional = receive(30000, 30000, new Intent().putExtra("notification_repeat", true));
        assertEquals(List.of(".MainActivity 2", ".devotionals.DevotionalActivity 7"),
                stack(devotional.contentIntent, "open_view", "devotional_id"));
        // The count is still one after a second repeat, so rescheduling replaces the alarm rather
        // than adding another.
        assertEquals(1, daysToAlarm());

        // An unknown type (12345) must post nothing, so the total count is compared before and
        // after.
        int posted = mNotifications.size();
        receive(12345, 12345, new Intent());
        assertEquals(posted, mNotifications.size());
    }

    /** Days from today to the one alarm, which must be at 08:00. */
    private int daysToAlarm() {
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        Calendar alarm = new GregorianCalendar();
        alarm.setTimeInMillis(mAlarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // %tR prints the 24-hour "HH:MM" in the default zone, so this checks the local wall-clock
        // time.
        assertEquals("08:00", String.format("%tR", alarm));
        return CalendarUtils.daysBetween(new GregorianCalendar(), alarm);
    }

    /** Schedules with the time zone chosen so that the local time now falls in the given hour. */
    private void scheduleAtLocalHour(int hour) {
        // Maps the needed shift into -11..+12 hours. With UTC hour 20 and target 3: 3-20+11 = -6,
        // floorMod gives 18, minus 11 is +7, and 20+7 wraps to 03:00 local.
        int offset = Math.floorMod(hour - new GregorianCalendar(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 11, 24) - 11;
        // %+03d always writes a sign and two digits, e.g. "GMT+07:00" or "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        new DevotionalsNotificationManager(mContext).scheduleNotification(false);
    }

    @Test
    public void devotionalAlarmIsTheNextEightOClockAndOffCancelsIt() {
        // Saved so that the zones set below do not leak into other tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            UserStore userStore = new UserStore(mContext);
            userStore.setDevotionalNotificationsEnabled(true);
            scheduleAtLocalHour(3);
            // At 03:00 local, today's 08:00 is still ahead, so the alarm is zero days away; at
            // 14:00 it moves to tomorrow.
            assertEquals(0, daysToAlarm());
            scheduleAtLocalHour(14);
            assertEquals(1, daysToAlarm());
            userStore.setDevotionalNotificationsEnabled(false);
            // Scheduling with the setting off must remove the existing alarm, not merely skip
            // adding one.
            scheduleAtLocalHour(14);
            assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
