// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

/** Run by Realm.getInstance when the file's schema version differs from the configuration's. */
public interface RealmMigration {
   void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
