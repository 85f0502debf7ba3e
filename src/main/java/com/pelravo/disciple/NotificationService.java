/*
 * Receives scheduled alarm broadcasts and turns each into one of three notifications, chosen by
 * the integer type extra: a course nugget, a stronghold buster reminder or the day's devotional.
 * onReceive reads the type and repeat extras, dispatches to the matching send method, then calls
 * completeWakefulIntent to release the wake lock taken when the broadcast was started wakefully.
 * Each send method builds a PendingIntent rooted at MainActivity, with a back stack of activities
 * for nuggets and devotionals. It then makes sure the default channel exists on Android O and
 * later and posts the notification. When repeat is true the matching scheduler is asked to set up
 * the next reminder.
 */
package com.pelravo.disciple;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.pelravo.disciple.course.ContentStore;
import com.pelravo.disciple.course.Nugget;
import com.pelravo.disciple.course.NuggetActivity;
import com.pelravo.disciple.course.NuggetNotificationManager;
import com.pelravo.disciple.course.NuggetWithSession;
import com.pelravo.disciple.course.NuggetsActivity;
import com.pelravo.disciple.course.Session;
import com.pelravo.disciple.devotionals.Devotional;
import com.pelravo.disciple.devotionals.DevotionalActivity;
import com.pelravo.disciple.devotionals.DevotionalsNotificationManager;
import com.pelravo.disciple.devotionals.DevotionalsStore;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterNotificationManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.GregorianCalendar;
import java.util.List;

public class NotificationService extends WakefulBroadcastReceiver {

    private static final String LOG_TAG = NotificationService.class.getName();

    /**
     * Extra keys read by onReceive from the broadcast intent; whatever schedules the alarm must
     * put its values under these same keys.
     */
    public static final String EXTRA_KEY_NOTIFICATION_TYPE = "notification_type";
    public static final String EXTRA_KEY_NOTIFICATION_REPEAT = "notification_repeat";
    // Nugget
    public static final String EXTRA_KEY_NUGGET_ID = "nugget_id";
    public static final String EXTRA_KEY_SESSION_NUMBER = "session_number";

    /**
     * Type codes double as notification IDs: the stronghold buster and devotional notifications
     * post under their code directly, while nuggets add the nugget ID to theirs.
     */
    public static final int NOTIFICATION_TYPE_NUGGET = 10000;
    public static final int NOTIFICATION_TYPE_STRONGHOLD_BUSTER = 20000;
    public static final int NOTIFICATION_TYPE_DEVOTIONAL = 30000;

    /**
     * Base request codes for PendingIntents; nugget and devotional codes add the item's ID so each
     * item gets its own PendingIntent, e.g. nugget 7 uses 100007 for the default stack and 1000007
     * for the after-paywall stack. With FLAG_UPDATE_CURRENT, asking again with the same code and
     * an equal intent reuses the PendingIntent with its extras replaced.
     */
    private static final int PENDING_INTENT_REQUEST_CODE_OPEN_NUGGET = 100000;
    private static final int PENDING_INTENT_REQUEST_CODE_OPEN_NUGGET_AFTER_PAYWALL = 1000000;
    private static final int PENDING_INTENT_REQUEST_CODE_OPEN_STRONGHOLD_BUSTER = 200000;
    private static final int PENDING_INTENT_REQUEST_CODE_OPEN_DEVOTIONAL = 300000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0, which matches no case, so nothing is posted; repeat defaults
        // to false, so no next reminder is scheduled either.
        int type = intent.getIntExtra(EXTRA_KEY_NOTIFICATION_TYPE, 0);
        boolean repeat = intent.getBooleanExtra(EXTRA_KEY_NOTIFICATION_REPEAT, false);

        switch (type) {
            case NOTIFICATION_TYPE_NUGGET:
                // Session number falls back to 1 and nugget ID to 0 when the extras are absent.
                int sessionNumber = intent.getIntExtra(EXTRA_KEY_SESSION_NUMBER, 1);
                int nuggetId = intent.getIntExtra(EXTRA_KEY_NUGGET_ID, 0);
                sendNuggetNotification(context, sessionNumber, nuggetId, repeat);
                break;
            case NOTIFICATION_TYPE_STRONGHOLD_BUSTER:
                sendStrongholdBusterNotification(context, repeat);
                break;
            case NOTIFICATION_TYPE_DEVOTIONAL:
                sendDevotionalNotification(context, repeat);
                break;
        }
        // Runs after dispatch so the wake lock held for this broadcast is released once the
        // notification work is done.
        completeWakefulIntent(intent);
    }

    /**
     * Looks up the nugget and its session, builds the tap target and posts the notification; for a
     * paywalled session and a user without full access the tap goes through MainActivity's paywall
     * instead. The whole body sits in one try block, so any failure, such as a lookup throwing, is
     * logged and sent to Crashlytics, and then neither the notification nor the rescheduling
     * happens.
     */
    private void sendNuggetNotification(Context context, int sessionNumber, int nuggetId, boolean repeat) {
        try {
            ContentStore contentStore = new ContentStore(context);
            UserStore userStore = new UserStore(context);
            // Sessions are loaded here only to hand to NuggetNotificationManager when
            // rescheduling.
            List<Session> sessions = contentStore.getSessions();
            NuggetWithSession nuggetWithSession = contentStore.nuggetWithId(nuggetId);
            Nugget nugget = nuggetWithSession.getNugget();
            Session session = nuggetWithSession.getSession();

            // Create the default intent to link from the notification.
            Intent openDefaultNuggetIntent = new Intent(context, MainActivity.class);
            // MainActivity is the root of the stack in both branches below; the open_view extra is
            // read there.
            openDefaultNuggetIntent.putExtra("open_view", 0);
            // Setup task stack builder to manage back button
            TaskStackBuilder defaultTaskStackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack - When the user hits Back it should be the first view
            defaultTaskStackBuilder.addNextIntent(openDefaultNuggetIntent);
            // Create the view stack
            Intent openNuggetsListViewIntent = new Intent(context, NuggetsActivity.class);
            // Carries the session number from the broadcast so the nugget list opens on that
            // session.
            openNuggetsListViewIntent.putExtra(NuggetsActivity.EXTRA_SESSION_NUMBER_KEY, sessionNumber);
            // This view must be second in the stack.

            // Create the view to launch from the notification.
            Intent openNuggetViewIntent = new Intent(context, NuggetActivity.class);
            openNuggetViewIntent.putExtra(NuggetActivity.EXTRA_KEY_NUGGET_ID, nuggetId);
            // Built now but added in only one branch below, so the nugget view ends up either in
            // the paywall stack or in the default stack, never both.
            openNuggetViewIntent.putExtra(NuggetActivity.EXTRA_KEY_OPENED_FROM_NOTIFICATION, true);

            // Both conditions must hold for the paywall: a paywalled session is opened directly
            // when the user has full access.
            if (!userStore.getUserHasFullAccess() && session.getPaywall()) {
                // Insert a paywall if this content is behind a payment gate

                // Build a separate stack of views to launch from the paywall.
                TaskStackBuilder paywallTaskStackBuilder = TaskStackBuilder.create(context);
                // Order matters: the first intent becomes the bottom of the back stack, so Back
                // from the nugget goes to the nugget list.
                paywallTaskStackBuilder.addNextIntent(openNuggetsListViewIntent);
                paywallTaskStackBuilder.addNextIntent(openNuggetViewIntent);
                // This stack holds no MainActivity and is handed to MainActivity in an extra
                // below; its request code differs from the default stack's so the two
                // PendingIntents don't replace each other.
                PendingIntent pendingIntent = paywallTaskStackBuilder.getPendingIntent(PENDING_INTENT_REQUEST_CODE_OPEN_NUGGET_AFTER_PAYWALL + nuggetId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Instruct MainActivity to open the paywall.
                openDefaultNuggetIntent.putExtra("open_paywall", true);
                openDefaultNuggetIntent.putExtra("after_paywall_pending_intent", pendingIntent);
            } else {
                // Launch the notification views immediately as content is accessible.
                defaultTaskStackBuilder.addNextIntent(openNuggetsListViewIntent);
                // Resulting stack, bottom to top: MainActivity, nugget list, nugget.
                defaultTaskStackBuilder.addNextIntent(openNuggetViewIntent);
            }

            // Create a pending intent from the default stack
            PendingIntent defaultTaskStackPendingIntent = defaultTaskStackBuilder.getPendingIntent(PENDING_INTENT_REQUEST_CODE_OPEN_NUGGET + nuggetId,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Create the notification
            String channelName = context.getString(R.string.channel_name);
            String channelId = context.getString(R.string.default_notification_channel_id);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel dismisses the notification when it is tapped; the body text is the
            // nugget's title.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(nugget.getTitle())
                    .setContentIntent(defaultTaskStackPendingIntent)
                    .setSmallIcon(R.drawable.ic_notification);

            // Channels exist only from Android O; creating the channel on every post does not add
            // a second channel, because re-creating an existing channel ID leaves one channel
            // under that ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                builder.setChannelId(channelId);
                manager.createNotificationChannel(channel);
            }

            // Each nugget posts under its own ID, e.g. nugget 5 posts as 10005, so different
            // nuggets show side by side and a later post for the same nugget replaces the earlier
            // one.
            manager.notify(nugget.getId() + NOTIFICATION_TYPE_NUGGET, builder.build());
            // Rescheduling happens only after notify returns; an exception anywhere earlier skips
            // it.
            if (repeat) {
                // Schedule the next notifications
                NuggetNotificationManager notificationManager = new NuggetNotificationManager(context, userStore, sessions);
                notificationManager.scheduleNotifications();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error delivering nugget notification");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts the fixed stronghold buster reminder, whose tap opens MainActivity with no back stack,
     * and asks the scheduler for the next one when repeat is set.
     */
    private void sendStrongholdBusterNotification(Context context, boolean repeat) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("open_view", 1);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking another copy over them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fixed request code means every stronghold buster notification shares one
        // PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                PENDING_INTENT_REQUEST_CODE_OPEN_STRONGHOLD_BUSTER, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelName = context.getString(R.string.channel_name);
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.stronghold_buster_reminder_message))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            nBuilder.setChannelId(channelId);
            manager.createNotificationChannel(channel);
        }

        // Fixed ID, so a new reminder replaces one still showing.
        manager.notify(NOTIFICATION_TYPE_STRONGHOLD_BUSTER, nBuilder.build());

        if (repeat) {
            StrongholdBusterNotificationManager scheduler = new StrongholdBusterNotificationManager(context);
            scheduler.scheduleNotification(true);
        }
    }

    /**
     * Looks up the devotional for the current date and, when there is one, posts a reminder whose
     * tap opens it above MainActivity.
     */
    private void sendDevotionalNotification(Context context, boolean repeat) {
        DevotionalsStore store = new DevotionalsStore(context);
        Devotional devotional = store.devotionalForDate(new GregorianCalendar());
        // A repeating reminder schedules the next one even on a day without a devotional, when
        // nothing is posted.
        if (repeat) {
            DevotionalsNotificationManager scheduler = new DevotionalsNotificationManager(context);
            scheduler.scheduleNotification(true);
        }
        if (devotional == null) return;

        Intent openDevotionalsViaOpenDefault = new Intent(context, MainActivity.class);
        openDevotionalsViaOpenDefault.putExtra("open_view", 2);

        Intent openDevotionalViaDevotionalsActivityIntent = new Intent(context, DevotionalActivity.class);
        openDevotionalViaDevotionalsActivityIntent.putExtra(DevotionalActivity.EXTRA_KEY_DEVOTIONAL_ID, devotional.getId());
        // CLEAR_TOP closes activities above an existing DevotionalActivity in the task when it is
        // launched.
        openDevotionalViaDevotionalsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder defaultTaskStackBuilder = TaskStackBuilder.create(context);
        defaultTaskStackBuilder.addNextIntent(openDevotionalsViaOpenDefault);
        // This intent must be second in the stack.
        defaultTaskStackBuilder.addNextIntent(openDevotionalViaDevotionalsActivityIntent);

        // The request code includes the devotional's ID, e.g. devotional 12 uses 300012, so
        // different devotionals get separate PendingIntents.
        PendingIntent pendingIntent = defaultTaskStackBuilder.getPendingIntent(PENDING_INTENT_REQUEST_CODE_OPEN_DEVOTIONAL + devotional.getId(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelName = context.getString(R.string.channel_name);
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.devotional_reminder_message))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            builder.setChannelId(channelId);
            manager.createNotificationChannel(channel);
        }

        // Fixed ID, so today's reminder replaces any earlier devotional notification still
        // showing.
        manager.notify(NOTIFICATION_TYPE_DEVOTIONAL, builder.build());
    }
}
