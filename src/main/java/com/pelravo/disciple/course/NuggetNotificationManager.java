/*
 * Schedules exact alarms that later broadcast nugget reminder intents to the notification service.
 * scheduleNotifications first cancels every alarm that could exist for any nugget. It then asks
 * NuggetNotificationScheduler for the full schedule, using the user store as the session date
 * provider, and sets one alarm per nugget whose time has not passed. Each alarm is keyed by its
 * nugget id as request code. The user store records for each nugget whether it was scheduled and
 * for when, and later runs read that record to skip nuggets whose date is past.
 */
package com.pelravo.disciple.course;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelravo.disciple.NotificationService;
import com.pelravo.disciple.UserStore;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;

public class NuggetNotificationManager {
    private Context mContext;
    private List<Session> mSessions;
    private UserStore mUserStore;

    public NuggetNotificationManager(
            Context context,
            UserStore userStore,
            List<Session> sessions
    ) {
        mContext = context;
        mUserStore = userStore;
        mSessions = sessions;
    }

    /**
     * Static so it can run without a manager instance. It rebuilds the intent for each nugget of
     * every session from the content store and cancels the matching pending intent.
     */
    public static void cancelAllNotifications(Context context)
            throws IOException, JSONException {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a pending intent when
        // none matches, so only alarms that actually exist get cancelled.
        int flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        ContentStore contentStore = new ContentStore(context);
        List<Session> sessions = contentStore.getSessions();
        for (Session session : sessions) {
            for (Nugget nugget : session.getNuggets()) {
                Intent intent = buildNotificationIntent(context, session, nugget);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        nugget.getId(),
                        intent,
                        flag
                );

                if (pendingIntent != null) {
                    pendingIntent.cancel();
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

    public void scheduleNotifications() throws IOException, JSONException {
        // Cancelling first clears alarms for nuggets this run does not schedule again, such as
        // ones whose computed date has passed.
        cancelAllNotifications(mContext);

        NuggetNotificationScheduler scheduler =
                new NuggetNotificationScheduler(mSessions, mUserStore);

        Calendar now = new GregorianCalendar();

        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

        List<NuggetNotificationScheduler.NuggetNotification> notifications =
                scheduler.calculateSchedule();

        for (NuggetNotificationScheduler.NuggetNotification notification : notifications) {
            Calendar notificationDate =
                    mUserStore.notificationDateForNugget(notification.getNugget());

            // A nugget whose stored date is already in the past is skipped entirely: no alarm is
            // set and its stored details stay unchanged.
            if (notificationDate != null && notificationDate.before(now)) {
                // The stored notification date for this nugget has already passed
                continue;
            }

            // Only dates at or after now get an alarm; earlier computed dates are still recorded
            // below with schedule false.
            boolean schedule = notification.getDate().after(now) || notification.getDate().equals(now);

            if (schedule) {
                Intent intent = buildNotificationIntent(
                        mContext,
                        notification.getSession(),
                        notification.getNugget()
                );
                int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        mContext,
                        notification.getNugget().getId(),
                        intent,
                        flags
                );

                // On API 23 and later, setExactAndAllowWhileIdle lets the alarm fire even while
                // the device is in Doze; older versions use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            notification.getDate().getTimeInMillis(),
                            pendingIntent
                    );
                } else {
                    alarmManager.setExact(
                            AlarmManager.RTC_WAKEUP,
                            notification.getDate().getTimeInMillis(),
                            pendingIntent
                    );
                }
            }

            // Stored for every notification that reaches this point, scheduled or not, so the next
            // run can compare its date with the current time.
            mUserStore.setNotificationDetailsForNugget(
                    notification.getNugget(),
                    schedule,
                    notification.getDate()
            );
        }
    }

    /**
     * The intent targets NotificationService and carries the notification type, session number and
     * nugget id. cancelAllNotifications builds it the same way, so its lookup matches the alarms
     * set here.
     */
    private static Intent buildNotificationIntent(Context context, Session session, Nugget nugget) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(NotificationService.EXTRA_KEY_NOTIFICATION_TYPE, NotificationService.NOTIFICATION_TYPE_NUGGET);
        intent.putExtra(NotificationService.EXTRA_KEY_SESSION_NUMBER, session.getNumber());
        intent.putExtra(NotificationService.EXTRA_KEY_NUGGET_ID, nugget.getId());
        return intent;
    }
}
