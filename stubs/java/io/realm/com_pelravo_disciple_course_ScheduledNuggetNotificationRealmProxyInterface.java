// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

/** The accessors of ScheduledNuggetNotification that a managed proxy would override. */
public interface com_pelravo_disciple_course_ScheduledNuggetNotificationRealmProxyInterface {
   int realmGet$nuggetId();

   void realmSet$nuggetId(int nuggetId);

   long realmGet$deliverAtMillis();

   void realmSet$deliverAtMillis(long deliverAtMillis);

   boolean realmGet$scheduled();

   void realmSet$scheduled(boolean scheduled);
}
