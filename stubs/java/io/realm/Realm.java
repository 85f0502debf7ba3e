// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A handle on the shared store of one file. Writes (createObject, deletes) need a write
 * transaction, which holds the store's lock; commitTransaction saves the file.
 */
public class Realm {
   private static Context sContext;
   private final RealmStore mStore;

   private Realm(RealmStore store) {
      mStore = store;
   }

   /** Files live in this context's files directory. */
   public static void init(Context context) {
      sContext = context;
   }

   public static Realm getInstance(RealmConfiguration configuration) {
      File file = new File(sContext.getFilesDir(), configuration.mName);
      return new Realm(RealmStore.open(file, configuration));
   }

   public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
      return new RealmQuery<>(mStore.rows(clazz));
   }

   public void beginTransaction() {
      if (mStore.mWriteLock.isHeldByCurrentThread()) {
         throw new IllegalStateException("The Realm is already in a write transaction");
      }
      mStore.mWriteLock.lock();
   }

   public void commitTransaction() {
      mStore.checkInTransaction();
      try {
         mStore.save();
      } finally {
         mStore.mWriteLock.unlock();
      }
   }

   public <E extends RealmObject> E createObject(Class<E> clazz) {
      mStore.checkInTransaction();
      return mStore.manage(RealmStore.newInstance(clazz));
   }

   /** Sets the @PrimaryKey field; a value that some row already has throws. */
   public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
      mStore.checkInTransaction();
      E object = RealmStore.newInstance(clazz);
      for (Field field : RealmStore.fields(clazz)) {
         if (field.isAnnotationPresent(PrimaryKey.class)) {
            if (where(clazz).test(field.getName(), primaryKeyValue, c -> c == 0).count() > 0) {
               throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            RealmStore.set(field, object, primaryKeyValue);
         }
      }
      return mStore.manage(object);
   }

   /** Deletes every row of the class and drops them from every RealmList. */
   public void delete(Class<? extends RealmObject> clazz) {
      mStore.delete(new ArrayList<>(mStore.rows(clazz)), clazz);
   }

   /** Nothing to release: the store stays shared by the other instances on the file. */
   public void close() {
   }
}
