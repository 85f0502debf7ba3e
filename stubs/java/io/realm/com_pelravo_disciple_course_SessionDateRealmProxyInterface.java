// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

/** The accessors of SessionDate that a managed proxy would override. */
public interface com_pelravo_disciple_course_SessionDateRealmProxyInterface {
   long realmGet$dateMillis();

   void realmSet$dateMillis(long dateMillis);

   int realmGet$sessionIndex();

   void realmSet$sessionIndex(int sessionIndex);
}
