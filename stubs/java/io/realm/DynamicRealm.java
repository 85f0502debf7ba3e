// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.List;
import java.util.Map;

/** A file's rows as read, before they become objects: what a RealmMigration works on. */
public class DynamicRealm {
   private final Map<String, List<Map<String, Object>>> mTables;

   DynamicRealm(Map<String, List<Map<String, Object>>> tables) {
      mTables = tables;
   }

   public RealmSchema getSchema() {
      return new RealmSchema(mTables);
   }
}
