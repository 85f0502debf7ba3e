// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.List;
import java.util.Map;

public class RealmSchema {
   private final Map<String, List<Map<String, Object>>> mTables;

   RealmSchema(Map<String, List<Map<String, Object>>> tables) {
      mTables = tables;
   }

   /** Returns null when the file has no table of that (simple class) name. */
   public RealmObjectSchema get(String className) {
      List<Map<String, Object>> rows = mTables.get(className);
      return rows == null ? null : new RealmObjectSchema(rows);
   }
}
