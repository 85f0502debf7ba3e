/*
 * Persists per-user state: a Configuration record (access token, setup and notification flags),
 * session dates keyed by index and scheduled nugget notifications, all in a lazily opened Realm
 * database, plus a paid flag kept apart in shared preferences. Every Realm access goes through
 * getRealm, which opens the database once and caches it on the instance. Setters look up the first
 * Configuration and create one inside the write transaction only when none exists; getters treat a
 * missing record as false or null. purge clears the three Realm tables and resets analytics.
 */
package com.pelravo.disciple;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelravo.disciple.course.ISessionDateProvider;
import com.pelravo.disciple.course.Nugget;
import com.pelravo.disciple.course.ScheduledNuggetNotification;
import com.pelravo.disciple.course.SessionDate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class UserStore implements ISessionDateProvider {
   /**
    * Realm compares this with the version stored in the file, and UserRealmMigration runs on open
    * when the stored one is lower.
    */
   private static final int DB_SCHEMA_VERSION = 4;
   private static final String DB_FILE_NAME = "User.realm";
   private Context mContext;
   private Realm mRealm;
   private Analytics mAnalytics;
   final String PREF_NAME_GLOBEL = "USER_ANDROID_DB_GLOBEL";
   /**
    * 0 is the value of Context.MODE_PRIVATE, so the preferences file is readable only by this app.
    */
   private int PRIVATE_MODE = 0;
   public SharedPreferences pref_globel;
   public SharedPreferences.Editor editor_globel;


   public UserStore(Context context) {
      mContext = context;
      mAnalytics = new Analytics(mContext);
      // The editor is created once and reused by setPayment for every write of the paid flag.
      pref_globel = mContext.getSharedPreferences(PREF_NAME_GLOBEL, PRIVATE_MODE);
      editor_globel = pref_globel.edit();
   }


   public void setPayment() {

      editor_globel.putBoolean("paid", true);
      editor_globel.commit();
      editor_globel.apply();
   }

   public boolean getPayment() {
      return pref_globel.getBoolean("paid", false);
   }

   /**
    * Stores the token and marks the user as having full access, creating the Configuration record
    * if needed. Any exception, including one from opening the database, is logged and swallowed,
    * so callers get no failure signal and analytics is told only on success.
    */
   public void setToken(String token) {
      try {
         Realm realm = getRealm();
         Configuration config = realm.where(Configuration.class).findFirst();
         realm.beginTransaction();
         if (config == null) {
            config = realm.createObject(Configuration.class);
         }
         config.setUserHasFullAccess(true);
         config.setAccessToken(token);
         realm.commitTransaction();
         mAnalytics.setHasFullAccess();
      } catch (Exception ex) {
         Log.d("UserStore", "setToken:Exception " + ex);
      }
   }

   /**
    * Returns null when no Configuration record exists yet, e.g. before setToken has succeeded or
    * after purge.
    */
   public String getToken() {
      Configuration config = getRealm().where(Configuration.class).findFirst();
      if (config != null) {
         Log.d("UserStore", "getToken");
         return config.getAccessToken();
      }
      return null;
   }

   /**
    * If there's no configuration record, we return false.
    */
   public boolean getSetupComplete() {
      Configuration config = getRealm().where(Configuration.class).findFirst();
      return config != null && config.getSetupComplete();
   }

   public void setSetupComplete() {
      Realm realm = getRealm();
      Configuration config = realm.where(Configuration.class).findFirst();
      realm.beginTransaction();
      if (config == null) {
         config = realm.createObject(Configuration.class);
      }
      config.setSetupComplete(true);
      realm.commitTransaction();
   }

   /**
    * If there's no configuration record, the user doesn't have full access, so we return false.
    */
   public boolean getUserHasFullAccess() {
      Configuration config = getRealm().where(Configuration.class).findFirst();
      return config != null && config.getUserHasFullAccess();
   }

   /**
    * Every call, whether enabling or disabling, also deletes all ScheduledNuggetNotification rows
    * in the same transaction. As a result, notificationDateForNugget returns null for each nugget
    * until setNotificationDetailsForNugget records it again.
    */
   public void setNuggetNotificationsEnabled(boolean enabled) {
      Realm realm = getRealm();
      Configuration config = realm.where(Configuration.class).findFirst();
      realm.beginTransaction();
      if (config == null) {
         config = realm.createObject(Configuration.class);
      }
      config.setNuggetNotificationsEnabled(enabled);

      // Delete any existing nugget notifications in the DB.
      realm.delete(ScheduledNuggetNotification.class);

      realm.commitTransaction();
   }

   /**
    * If there's no configuration record, return false.
    */
   public boolean getNuggetNotificationsEnabled() {
      Configuration config = getRealm().where(Configuration.class).findFirst();
      return config != null && config.getNuggetNotificationsEnabled();
   }

   /**
    * Unlike setNuggetNotificationsEnabled, this leaves scheduled nugget notifications in place.
    */
   public void setDevotionalNotificationsEnabled(boolean enabled) {
      Realm realm = getRealm();
      Configuration config = realm.where(Configuration.class).findFirst();
      realm.beginTransaction();
      if (config == null) {
         config = realm.createObject(Configuration.class);
      }
      config.setDevotionalNotificationsEnabled(enabled);
      realm.commitTransaction();
   }

   /**
    * If there's no configuration record, return false.
    */
   public boolean getDevotionalNotificationsEnabled() {
      Configuration config = getRealm().where(Configuration.class).findFirst();
      return config != null && config.getDevotionalNotificationsEnabled();
   }

   /**
    * Replaces all session dates in one transaction: a list of three calendars yields rows with
    * sessionIndex 0, 1 and 2 holding each calendar's epoch millis, and an empty list leaves no
    * session dates at all.
    */
   public void setSessionDates(List<Calendar> sessionDates) {
      Realm realm = getRealm();
      realm.beginTransaction();

      // Remove the existing session dates.
      realm.delete(SessionDate.class);

      // Add the provided session dates.  They are in session index order, beginning with session
      // 0.
      for (int indexCounter = 0; indexCounter < sessionDates.size(); indexCounter++) {
         SessionDate sessionDate = realm.createObject(SessionDate.class);
         sessionDate.setSessionIndex(indexCounter);
         sessionDate.setDateMillis(sessionDates.get(indexCounter).getTimeInMillis());
      }

      realm.commitTransaction();
   }

   /**
    * Updates the date stored for one index, or inserts a row with that index when none matches;
    * other session dates are untouched.
    */
   public void setSessionDate(int sessionNumber, Calendar sessionDate) {
      Realm realm = getRealm();
      SessionDate existingSessionDate = realm.where(SessionDate.class)
            .equalTo("sessionIndex", sessionNumber).findFirst();
      realm.beginTransaction();
      if (existingSessionDate == null) {
         existingSessionDate = realm.createObject(SessionDate.class);
         existingSessionDate.setSessionIndex(sessionNumber);
      }
      existingSessionDate.setDateMillis(sessionDate.getTimeInMillis());
      realm.commitTransaction();
   }

   @Override
   public Calendar dateForSession(int sessionIndex) {
      Calendar dateCalendar = null;
      SessionDate sessionDateObj = getRealm().where(SessionDate.class)
            .equalTo("sessionIndex", sessionIndex).findFirst();
      if (sessionDateObj != null) {
         dateCalendar = new GregorianCalendar();
         dateCalendar.setTimeInMillis(sessionDateObj.getDateMillis());
      }
      return dateCalendar;
   }

   /**
    * Does the same lookup as dateForSession, keyed on the nugget's id. The scheduled flag is not
    * consulted, so a row saved with scheduled false still yields its date.
    */
   public Calendar notificationDateForNugget(Nugget nugget) {
      Calendar dateCalendar = null;
      ScheduledNuggetNotification notification = getRealm()
            .where(ScheduledNuggetNotification.class).equalTo("nuggetId", nugget.getId())
            .findFirst();
      if (notification != null) {
         dateCalendar = new GregorianCalendar();
         dateCalendar.setTimeInMillis(notification.getDeliverAtMillis());
      }
      return dateCalendar;
   }

   /**
    * Keeps one row per nugget id, updating it or creating it. notificationDate must be non-null
    * because its millis are read inside the open transaction.
    */
   public void setNotificationDetailsForNugget(Nugget nugget, boolean scheduled,
                                               Calendar notificationDate) {
      Realm realm = getRealm();
      ScheduledNuggetNotification nugNotification = realm
            .where(ScheduledNuggetNotification.class).equalTo("nuggetId", nugget.getId())
            .findFirst();

      realm.beginTransaction();
      if (nugNotification == null) {
         nugNotification = realm.createObject(ScheduledNuggetNotification.class);
         nugNotification.setNuggetId(nugget.getId());
      }

      long deliverAtMillis = notificationDate.getTimeInMillis();
      nugNotification.setDeliverAtMillis(deliverAtMillis);
      nugNotification.setScheduled(scheduled);
      realm.commitTransaction();
   }

   /**
    * Clears the Configuration, session dates and scheduled notifications together in one
    * transaction, then resets analytics; the paid flag in shared preferences is kept.
    */
   public void purge() {
      Realm realm = getRealm();
      realm.beginTransaction();
      // Delete the configuration from the database
      realm.delete(Configuration.class);
      // Delete session dates if they were set
      realm.delete(SessionDate.class);
      // Delete scheduled nuggets if they were set
      realm.delete(ScheduledNuggetNotification.class);
      realm.commitTransaction();
      mAnalytics.reset();
   }

   /*
    * Private methods
    */

   private Realm getRealm() {
      // The database is opened on first use and reused for the life of this UserStore; Realm.init
      // runs before the configuration is built.
      if (mRealm == null) {
         Realm.init(mContext);
         RealmConfiguration.Builder dbBuilder = new RealmConfiguration.Builder()
               .name(DB_FILE_NAME)
               .modules(new UserStoreModule())
               .schemaVersion(DB_SCHEMA_VERSION)
               .migration(new UserRealmMigration());
         try {
            mRealm = Realm.getInstance(dbBuilder.build());
         } catch (Exception exception) {
            // Report the failure, then retry opening the database, deleting it if it cannot be
            // migrated.
            FirebaseCrashlytics.getInstance().recordException(exception);
            // deleteRealmIfMigrationNeeded discards the stored file when its schema needs
            // migrating, losing the token, flags, dates and notifications. An exception from this
            // second attempt is not caught and reaches the caller.
            mRealm = Realm.getInstance(dbBuilder.deleteRealmIfMigrationNeeded().build());
         }
      }
      return mRealm;
   }

   /*
    * Inner classes
    */

   @RealmModule(
         classes = {
               Configuration.class,
               SessionDate.class,
               ScheduledNuggetNotification.class
         })
   private static class UserStoreModule {
   }
}
