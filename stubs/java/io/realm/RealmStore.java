// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import io.realm.annotations.RealmModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one file, shared by every Realm opened on it: a table of objects per model class
 * (by simple name). The file is JSON: {"schemaVersion":N,"tables":{"Name":[{"field":value,...}]}},
 * a Date as epoch millis, a RealmList as the indexes of its elements in their class's table.
 */
final class RealmStore {
   private static final Map<String, RealmStore> sStores = new HashMap<>();
   private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<>();

   final ReentrantLock mWriteLock = new ReentrantLock();
   private final File mFile;
   private final long mSchemaVersion;
   private final Map<String, Table> mTables = new LinkedHashMap<>();
   /** The file's lastModified and length as last read or written, to notice it being replaced. */
   private long mStamp;

   /** Rows read from the file stay raw until their class is first asked for. */
   private static class Table {
      List<Map<String, Object>> mRaw;
      final List<RealmObject> mRows = new CopyOnWriteArrayList<>();
   }

   /** The file's store, (re)read when not loaded yet, changed on disk or opened at another version. */
   static synchronized RealmStore open(File file, RealmConfiguration configuration) {
      RealmStore store = sStores.get(file.getAbsolutePath());
      if (store == null || store.mStamp != stamp(file) || store.mSchemaVersion != configuration.mSchemaVersion) {
         store = new RealmStore(file, configuration);
         sStores.put(file.getAbsolutePath(), store);
      }
      for (Object module : configuration.mModules) {
         for (Class<?> clazz : module.getClass().getAnnotation(RealmModule.class).classes()) {
            store.rows(clazz.asSubclass(RealmObject.class));
         }
      }
      return store;
   }

   private RealmStore(File file, RealmConfiguration configuration) {
      mFile = file;
      mSchemaVersion = configuration.mSchemaVersion;
      // A missing file gives an empty store, and nothing is written until the first
      // commitTransaction calls save, whereas Realm creates the file when it is opened.
      if (!file.exists()) {
         return;
      }
      Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
      long storedVersion;
      try {
         JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
         storedVersion = root.optLong("schemaVersion");
         JSONObject jsonTables = root.getJSONObject("tables");
         for (Iterator<String> names = jsonTables.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray jsonRows = jsonTables.getJSONArray(name);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < jsonRows.length(); i++) {
               JSONObject jsonRow = jsonRows.getJSONObject(i);
               Map<String, Object> row = new LinkedHashMap<>();
               for (Iterator<String> keys = jsonRow.keys(); keys.hasNext(); ) {
                  String key = keys.next();
                  row.put(key, jsonRow.isNull(key) ? null : jsonRow.get(key));
               }
               rows.add(row);
            }
            tables.put(name, rows);
         }
      } catch (IOException | JSONException e) {
         throw new IllegalStateException("Cannot read " + file, e);
      }
      // Any differing version, a lower one included, goes to deletion or the migration here, while
      // Realm rejects a configuration version below the file's with an IllegalArgumentException.
      if (storedVersion != mSchemaVersion) {
         if (configuration.mDeleteRealmIfMigrationNeeded) {
            file.delete();
            tables.clear();
         } else {
            configuration.mMigration.migrate(new DynamicRealm(tables), storedVersion, mSchemaVersion);
         }
      }
      for (Map.Entry<String, List<Map<String, Object>>> entry : tables.entrySet()) {
         Table table = new Table();
         table.mRaw = entry.getValue();
         mTables.put(entry.getKey(), table);
      }
      if (storedVersion != mSchemaVersion && file.exists()) {
         save();
      }
      mStamp = stamp(file);
   }

   /** The live rows of a class's table. */
   @SuppressWarnings("unchecked")
   synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
      Table table = mTables.computeIfAbsent(clazz.getSimpleName(), name -> new Table());
      if (table.mRaw != null) {
         List<Map<String, Object>> raw = table.mRaw;
         table.mRaw = null;
         for (Map<String, Object> row : raw) {
            table.mRows.add(fromRow(clazz, row));
         }
      }
      return (List<E>) (List<?>) table.mRows;
   }

   /** Makes an unmanaged object a row: its RealmLists become managed, with their elements. */
   @SuppressWarnings("unchecked")
   <E extends RealmObject> E manage(E object) {
      object.mStore = this;
      for (Field field : fields(object.getClass())) {
         if (field.getType() == RealmList.class) {
            RealmList<RealmObject> list = new RealmList<>();
            list.mStore = this;
            Collection<RealmObject> old = (Collection<RealmObject>) get(field, object);
            if (old != null) {
               list.addAll(old);
            }
            set(field, object, list);
         }
      }
      rows((Class<E>) object.getClass()).add(object);
      return object;
   }

   synchronized void delete(Collection<? extends RealmObject> objects, Class<? extends RealmObject> clazz) {
      checkInTransaction();
      rows(clazz).removeAll(objects);
      for (Table table : mTables.values()) {
         for (RealmObject row : table.mRows) {
            for (Field field : fields(row.getClass())) {
               if (field.getType() == RealmList.class && get(field, row) != null) {
                  ((RealmList<?>) get(field, row)).mItems.removeAll(objects);
               }
            }
         }
      }
   }

   void checkInTransaction() {
      if (!mWriteLock.isHeldByCurrentThread()) {
         throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
      }
   }

   synchronized void save() {
      try {
         JSONObject tables = new JSONObject();
         for (Map.Entry<String, Table> entry : mTables.entrySet()) {
            JSONArray rows = new JSONArray();
            if (entry.getValue().mRaw != null) {
               for (Map<String, Object> row : entry.getValue().mRaw) {
                  rows.put(new JSONObject(row));
               }
            }
            for (RealmObject object : entry.getValue().mRows) {
               rows.put(new JSONObject(toRow(object)));
            }
            tables.put(entry.getKey(), rows);
         }
         String json = new JSONObject().put("schemaVersion", mSchemaVersion).put("tables", tables).toString();
         Files.write(mFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
      } catch (IOException | JSONException e) {
         throw new IllegalStateException("Cannot write " + mFile, e);
      }
      mStamp = stamp(mFile);
   }

   private <E extends RealmObject> E fromRow(Class<E> clazz, Map<String, Object> row) {
      E object = newInstance(clazz);
      object.mStore = this;
      for (Field field : fields(clazz)) {
         Object value = row.get(field.getName());
         if (field.getType() == RealmList.class) {
            RealmList<RealmObject> list = new RealmList<>();
            list.mStore = this;
            List<? extends RealmObject> elements = rows(elementClass(field));
            JSONArray indexes = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
            for (int i = 0; i < indexes.length(); i++) {
               list.mItems.add(elements.get(indexes.optInt(i)));
            }
            value = list;
         } else if (field.getType() == Date.class && value != null) {
            value = new Date(((Number) value).longValue());
         }
         if (value != null) {
            set(field, object, value);
         }
      }
      return object;
   }

   private Map<String, Object> toRow(RealmObject object) {
      Map<String, Object> row = new LinkedHashMap<>();
      for (Field field : fields(object.getClass())) {
         Object value = get(field, object);
         if (value instanceof Date) {
            value = ((Date) value).getTime();
         } else if (value instanceof RealmList) {
            List<? extends RealmObject> elements = rows(elementClass(field));
            JSONArray indexes = new JSONArray();
            for (Object element : (RealmList<?>) value) {
               indexes.put(elements.indexOf(element));
            }
            value = indexes;
         }
         row.put(field.getName(), value);
      }
      return row;
   }

   private static long stamp(File file) {
      return file.lastModified() * 31 + file.length();
   }

   private static Class<? extends RealmObject> elementClass(Field listField) {
      ParameterizedType type = (ParameterizedType) listField.getGenericType();
      return ((Class<?>) type.getActualTypeArguments()[0]).asSubclass(RealmObject.class);
   }

   /** The stored fields of a model class: its own and its superclasses' below RealmObject. */
   static List<Field> fields(Class<?> clazz) {
      return sFields.computeIfAbsent(clazz, c -> {
         List<Field> fields = new ArrayList<>();
         for (Class<?> type = c; type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
               int modifiers = field.getModifiers();
               if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                  field.setAccessible(true);
                  fields.add(field);
               }
            }
         }
         return fields;
      });
   }

   static Object value(Object object, String fieldName) {
      for (Field field : fields(object.getClass())) {
         if (field.getName().equals(fieldName)) {
            return get(field, object);
         }
      }
      throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
   }

   static Object get(Field field, Object object) {
      try {
         return field.get(object);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   static void set(Field field, Object object, Object value) {
      try {
         field.set(object, value);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   static <E> E newInstance(Class<E> clazz) {
      try {
         Constructor<E> constructor = clazz.getDeclaredConstructor();
         constructor.setAccessible(true);
         return constructor.newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Cannot create " + clazz.getName(), e);
      }
   }
}
