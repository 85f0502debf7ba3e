// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** One table's raw rows; a field exists when the rows hold it. */
public class RealmObjectSchema {
   public interface Function {
      void apply(DynamicRealmObject obj);
   }

   private final List<Map<String, Object>> mRows;

   RealmObjectSchema(List<Map<String, Object>> rows) {
      mRows = rows;
   }

   public boolean hasField(String fieldName) {
      return mRows.stream().anyMatch(row -> row.containsKey(fieldName));
   }

   public RealmObjectSchema removeField(String fieldName) {
      mRows.forEach(row -> row.remove(fieldName));
      return this;
   }

   /** Every row gets the type's default: null unless primitive or REQUIRED, then 0/false/"". */
   public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
      boolean required = fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED);
      Object value = !required ? null : fieldType == boolean.class || fieldType == Boolean.class ? false
            : fieldType == String.class ? "" : (Object) 0;
      mRows.forEach(row -> row.put(fieldName, value));
      return this;
   }

   public RealmObjectSchema transform(Function function) {
      mRows.forEach(row -> function.apply(new DynamicRealmObject(row)));
      return this;
   }
}
