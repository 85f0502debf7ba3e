// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.Map;

/** One raw row during a migration. */
public class DynamicRealmObject {
   private final Map<String, Object> mRow;

   DynamicRealmObject(Map<String, Object> row) {
      mRow = row;
   }

   public int getInt(String fieldName) {
      return ((Number) mRow.get(fieldName)).intValue();
   }

   public void set(String fieldName, Object value) {
      mRow.put(fieldName, value);
   }
}
