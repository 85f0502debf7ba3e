// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.Collections;

/** Base of the model classes. A managed object is itself a row of its class's table. */
public abstract class RealmObject {
   /** The store holding this object as a row; null while unmanaged. */
   RealmStore mStore;

   /** Removes the row and drops it from every RealmList; only inside a write transaction. */
   public final void deleteFromRealm() {
      if (mStore == null) {
         throw new IllegalStateException("Object is not managed by Realm");
      }
      mStore.delete(Collections.singletonList(this), getClass());
   }
}
