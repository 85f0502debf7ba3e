/*
 * Brings the on-device user database schema forward when it is opened at a newer version. It drops
 * four user fields from Configuration and renames SessionDate's sessionNumber to sessionIndex,
 * carrying each row's value over. Each step checks the current schema rather than oldVersion, so
 * running it against any older layout, or twice, gives the same result.
 */
package com.pelravo.disciple;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class UserRealmMigration implements RealmMigration {
   @Override
   public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
      RealmSchema schema = realm.getSchema();
      
      RealmObjectSchema configurationSchema = schema.get("Configuration");
      if (configurationSchema != null) {
         if (configurationSchema.hasField("userId")) {
            configurationSchema.removeField("userId");
         }
         if (configurationSchema.hasField("userFirstName")) {
            configurationSchema.removeField("userFirstName");
         }
         if (configurationSchema.hasField("userLastName")) {
            configurationSchema.removeField("userLastName");
         }
         if (configurationSchema.hasField("userEmail")) {
            configurationSchema.removeField("userEmail");
         }
      }
      
      RealmObjectSchema sessionDateSchema = schema.get("SessionDate");
      if (sessionDateSchema != null) {
         if (sessionDateSchema.hasField("sessionNumber")) {
            // Order matters: sessionIndex must exist before transform writes it, and sessionNumber
            // is removed only after every row has been copied, e.g. a row with sessionNumber 3
            // ends with sessionIndex 3.
            sessionDateSchema
                  .addField("sessionIndex", Integer.class, FieldAttribute.REQUIRED)
                  .transform(new RealmObjectSchema.Function() {
                     @Override
                     public void apply(DynamicRealmObject obj) {
                        obj.set("sessionIndex", obj.getInt("sessionNumber"));
                     }
                  })
                  .removeField("sessionNumber");
         }
      }
   }
   
   @Override
   public boolean equals(Object obj) {
      // Any two instances compare equal and share one hash code, so configurations built with
      // separate migration objects also compare equal.
      return obj instanceof UserRealmMigration;
   }
   
   @Override
   public int hashCode() {
      return 37;
   }
}
