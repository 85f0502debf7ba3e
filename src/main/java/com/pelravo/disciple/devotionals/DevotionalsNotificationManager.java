/*
 * Schedules the daily devotional reminder as an exact wake-up alarm that broadcasts to
 * NotificationService at 08:00 local time. Each scheduling call first cancels the current alarm,
 * so turning the preference off and rescheduling leaves none set. The alarm that gets set always
 * carries repeat true, whatever the argument.
 */
package com.pelravo.disciple.devotionals;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelravo.disciple.NotificationService;
import com.pelravo.disciple.UserStore;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DevotionalsNotificationManager {

    private Context mContext;
    private AlarmManager mAlarmManager;
    private UserStore mUserStore;

    public DevotionalsNotificationManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mUserStore = new UserStore(context);
    }

    /**
     * With repeat false, the next 08:00 is chosen: at 07:30 it is today, at 09:00 it is tomorrow.
     * With repeat true, counting starts from tomorrow, so it is 08:00 tomorrow at any hour.
     */
    public void scheduleNotification(boolean repeat) {
        cancelNotification();

        if (! mUserStore.getDevotionalNotificationsEnabled()) {
            return;
        }

        Calendar calendar = new GregorianCalendar();

        if (repeat) {
            calendar.add(Calendar.DATE, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (new GregorianCalendar().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, the alarm has to be allowed while idle in order to fire during
            // Doze.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), buildPendingIntent(true));
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), buildPendingIntent(true));
        }
    }

    private void cancelNotification() {
        // PendingIntent matching ignores extras. This intent, built with repeat false, still finds
        // the alarm set with repeat true through the same request code, the devotional type.
        PendingIntent intent = buildPendingIntent(false);

        intent.cancel();
        mAlarmManager.cancel(intent);
    }

    private PendingIntent buildPendingIntent(boolean repeat) {
        Intent intent = new Intent(mContext, NotificationService.class);

        intent.putExtra(NotificationService.EXTRA_KEY_NOTIFICATION_TYPE, NotificationService.NOTIFICATION_TYPE_DEVOTIONAL);
        intent.putExtra(NotificationService.EXTRA_KEY_NOTIFICATION_REPEAT, repeat);

        // The request code identifies the alarm; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching intent instead of making a second one.
        return PendingIntent.getBroadcast(mContext, NotificationService.NOTIFICATION_TYPE_DEVOTIONAL, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
