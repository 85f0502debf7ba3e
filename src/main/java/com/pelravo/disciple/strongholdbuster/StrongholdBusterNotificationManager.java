/*
 * Schedules and cancels the daily reminder alarm for the current stronghold buster, which it loads
 * from a new store when constructed. scheduleNotification first cancels any pending alarm, then,
 * if reminders are enabled, sets one exact wake-up alarm at the stored hour and minute that
 * broadcasts to NotificationService. Every PendingIntent built here uses the same request code, so
 * the cancel and schedule calls act on one alarm.
 */
package com.pelravo.disciple.strongholdbuster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelravo.disciple.NotificationService;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StrongholdBusterNotificationManager {

	private StrongholdBusterStore mStrongholdBusterStore;
	private StrongholdBuster mStrongholdBuster;

	private Context mContext;
	private AlarmManager mAlarmManager;

	public StrongholdBusterNotificationManager(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mStrongholdBusterStore = new StrongholdBusterStore(mContext);
		mStrongholdBuster = mStrongholdBusterStore.getCurrentOrNewStrongholdBuster();
	}

	public void scheduleNotification(boolean tomorrow) {
		cancelNotification();

		if (!mStrongholdBuster.getRemindersEnabled()) {
			return;
		}

		Calendar time = new GregorianCalendar();
		if (tomorrow) {
			time.add(Calendar.DATE, 1);
		}
		time.set(Calendar.HOUR_OF_DAY, mStrongholdBuster.getRemindersHour());
		time.set(Calendar.MINUTE, mStrongholdBuster.getRemindersMinute());
		time.set(Calendar.SECOND, 0);

		Calendar now = new GregorianCalendar();
		// Example: at 21:00 with a 20:30 reminder, today's 20:30 has passed, so the alarm moves to
		// 20:30 tomorrow.
		if (now.after(time)) {
			time.add(Calendar.DATE, 1);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// setExactAndAllowWhileIdle lets the alarm fire while the device is idle in Doze.
			mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), buildPendingIntent(true));
		} else {
			mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), buildPendingIntent(true));
		}

	}

	private void cancelNotification() {
		// Extras are ignored when PendingIntents are matched, so this matches the scheduled one
		// even though its repeat extra differs.
		PendingIntent pendingIntent = buildPendingIntent(false);
		pendingIntent.cancel();
		mAlarmManager.cancel(pendingIntent);
	}

	private PendingIntent buildPendingIntent(boolean repeatWhenFinished) {
		// The stronghold notification type doubles as the request code
		int requestCode = NotificationService.NOTIFICATION_TYPE_STRONGHOLD_BUSTER;

		Intent intent = new Intent(mContext, NotificationService.class);
		intent.putExtra(NotificationService.EXTRA_KEY_NOTIFICATION_TYPE, NotificationService.NOTIFICATION_TYPE_STRONGHOLD_BUSTER);
		intent.putExtra(NotificationService.EXTRA_KEY_NOTIFICATION_REPEAT, repeatWhenFinished);

		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		return pendingIntent;
	}

}
