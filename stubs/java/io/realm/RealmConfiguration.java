// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

/** Which file (in the files directory given to Realm.init) and how to open it. */
public class RealmConfiguration {
   final String mName;
   final Object[] mModules;
   final long mSchemaVersion;
   final RealmMigration mMigration;
   final boolean mDeleteRealmIfMigrationNeeded;

   private RealmConfiguration(Builder builder) {
      mName = builder.mName;
      mModules = builder.mModules;
      mSchemaVersion = builder.mSchemaVersion;
      mMigration = builder.mMigration;
      mDeleteRealmIfMigrationNeeded = builder.mDeleteRealmIfMigrationNeeded;
   }

   public static class Builder {
      private String mName = "default.realm";
      private Object[] mModules = {};
      private long mSchemaVersion;
      private RealmMigration mMigration;
      private boolean mDeleteRealmIfMigrationNeeded;

      public Builder name(String filename) {
         mName = filename;
         return this;
      }

      /** Each module is an object whose class carries @RealmModule(classes = {...}). */
      public Builder modules(Object... modules) {
         mModules = modules;
         return this;
      }

      public Builder schemaVersion(long schemaVersion) {
         mSchemaVersion = schemaVersion;
         return this;
      }

      public Builder migration(RealmMigration migration) {
         mMigration = migration;
         return this;
      }

      public Builder deleteRealmIfMigrationNeeded() {
         mDeleteRealmIfMigrationNeeded = true;
         return this;
      }

      public RealmConfiguration build() {
         return new RealmConfiguration(this);
      }
   }
}
