// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A to-many field. Managed lists (filled by createObject or read from the file) make every object
 * added to them a row of the store.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {
   final List<E> mItems = new ArrayList<>();
   RealmStore mStore;

   public RealmQuery<E> where() {
      return new RealmQuery<>(mItems);
   }

   @Override
   public E get(int index) {
      return mItems.get(index);
   }

   @Override
   public int size() {
      return mItems.size();
   }

   @Override
   public E set(int index, E element) {
      return mItems.set(index, managed(element));
   }

   @Override
   public void add(int index, E element) {
      mItems.add(index, managed(element));
   }

   @Override
   public E remove(int index) {
      return mItems.remove(index);
   }

   private E managed(E element) {
      return mStore != null && element.mStore == null ? mStore.manage(element) : element;
   }
}
