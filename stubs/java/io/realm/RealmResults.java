// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** A query's matching rows, in query order, as they were when it ran. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
   RealmResults(Collection<E> rows) {
      super(rows);
   }

   public E first() {
      return get(0);
   }

   public E last() {
      return get(size() - 1);
   }
}
