/*
 * Local cache of devotionals in its own Realm file, together with which devotionals have been read
 * and the sync delta. The sync adapter writes through removeDeletedRecords, upsertRecords and
 * setSyncDelta, and the screens read through getDevotionals, getDevotional and the read-state
 * methods. Each store opens one Realm lazily on first use and reuses it. A Realm instance is bound
 * to the thread that opened it, so a store belongs to that thread, and the fragment and the sync
 * adapter close it through getRealm().close(). Dates are stored floored to local midnight so that
 * whole-day lookups can match them exactly.
 */
package com.pelravo.disciple.devotionals;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DevotionalsStore {

    private static final String DB_FILE_NAME = "Devotional.realm";
    private static final int DB_SCHEMA_VERSION = 4;

    private Context mContext;
    private Realm mRealm;
    private String TAG = "DevotionalsStore";

    public DevotionalsStore(Context context) {
        mContext = context;
    }

    /**
     * Deletes every cached devotional whose id is not in the given array, in one transaction. An
     * empty array empties the cache, and the read marks of deleted ids are kept.
     */
    public void removeDeletedRecords(int[] existingRecordIds) {
        Realm realm = getRealm();

        realm.beginTransaction();

        RealmResults<CachedDevotional> results = realm.where(CachedDevotional.class).findAll();

        // The live results are copied to an array first so that deleting rows does not change the
        // collection being looped over.
        CachedDevotional[] records = new CachedDevotional[results.size()];

        results.toArray(records);

        List<Integer> existingRecordIdList = new ArrayList<>();
        for (int id : existingRecordIds) {
            existingRecordIdList.add(id);
        }

        for(CachedDevotional record : records) {
            if (! existingRecordIdList.contains(record.getId())) {
                record.deleteFromRealm();
            }
        }

        realm.commitTransaction();
    }

    /**
     * Inserts or overwrites each devotional by id in one transaction, so a record fetched twice
     * stays a single row holding the newer fields.
     */
    public void upsertRecords(List<Devotional> records) {
        Realm realm = getRealm();

        realm.beginTransaction();

        for(Devotional record : records) {
            CachedDevotional cachedRecord = realm.where(CachedDevotional.class).equalTo("id", record.getId()).findFirst();

            if(cachedRecord == null) {
                cachedRecord = realm.createObject(CachedDevotional.class, record.getId());
            }

            cachedRecord.setTitle(record.getTitle());
            cachedRecord.setBody(record.getBody());
            // Only the day is stored, the time is set to midnight
            cachedRecord.setDate(floorDate(record.getDate()));
            cachedRecord.setUrl(record.getUrl());
        }

        realm.commitTransaction();
    }

    /**
     * Returns devotionals dated from one month before now up to now, newest first. The bounds
     * include the time of day. At 10:00, the entry for the day one month back is stored at 00:00
     * and falls before the lower bound, so it is left out; today's 00:00 entry is in, and
     * tomorrow's is not.
     */
    public List<Devotional> getDevotionals() {
        Realm realm = getRealm();

        //This will fetch only one month records
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        Date lastMonth = calendar.getTime();

        RealmResults<CachedDevotional> cachedDevotionals = realm.where(CachedDevotional.class).
                greaterThanOrEqualTo("date", lastMonth).
                lessThanOrEqualTo("date", new Date()).
                sort("date", Sort.DESCENDING).
                findAll();

        List<Devotional> devotionals = new ArrayList<>();

        for(CachedDevotional cachedDevotional : cachedDevotionals) {
            devotionals.add(cachedDevotionalToDevotional(cachedDevotional));
        }

        return devotionals;
    }

    /**
     * Returns null when no cached row has the id.
     */
    public Devotional getDevotional(int id) {
        CachedDevotional cachedDevotional = getRealm().where(CachedDevotional.class).equalTo("id", id).findFirst();

        if (cachedDevotional == null) {
            return null;
        }

        return cachedDevotionalToDevotional(cachedDevotional);
    }

    /**
     * Floors the given day and matches it exactly against the stored midnight dates. Returns null
     * if nothing is cached for that day, and the first row if there are several.
     */
    public Devotional devotionalForDate(Calendar date) {
        RealmResults<CachedDevotional> results = getRealm().where(CachedDevotional.class).
                equalTo("date", floorDate(date.getTime())).
                sort("date", Sort.DESCENDING).
                findAll();

        if (results.isEmpty()) {
            return null;
        }

        CachedDevotional cachedDevotional = results.first();

        return cachedDevotionalToDevotional(cachedDevotional);
    }

    public boolean devotionalIsRead(Devotional devotional) {
        return getRealm().where(ReadDevotional.class).equalTo("devotionalId", devotional.getId()).count() != 0;
    }

    /**
     * Checking first keeps this from adding a second read row for the same id.
     */
    public void markDevotionalRead(Devotional devotional) {
        if (devotionalIsRead(devotional)) {
            return;
        }

        Realm realm = getRealm();
        realm.beginTransaction();

        ReadDevotional readDevotional = realm.createObject(ReadDevotional.class);
        readDevotional.setDevotionalId(devotional.getId());

        realm.commitTransaction();
    }

    /**
     * Returns 0 before the first successful sync or after purge, when no metadata row exists.
     */
    public int getSyncDelta() {
        DevotionalsSyncMetadata metadata = getRealm().where(DevotionalsSyncMetadata.class).findFirst();

        if (metadata == null) {
            return 0;
        }

        return metadata.getDelta();
    }

    /**
     * Keeps a single metadata row: it is created on the first save and updated afterwards.
     */
    public void setSyncDelta(int delta) {
        Realm realm = getRealm();

        DevotionalsSyncMetadata metadata = realm.where(DevotionalsSyncMetadata.class).findFirst();
        realm.beginTransaction();

        if (metadata == null) {
            metadata = realm.createObject(DevotionalsSyncMetadata.class);
        }

        metadata.setDelta(delta);

        realm.commitTransaction();
    }

    /**
     * Clears cached devotionals, read marks and the delta together, so the next sync starts again
     * from delta 0.
     */
    public void purge() {
        Realm realm = getRealm();
        realm.beginTransaction();

        realm.delete(CachedDevotional.class);
        realm.delete(DevotionalsSyncMetadata.class);
        realm.delete(ReadDevotional.class);

        realm.commitTransaction();
    }

    public Realm getRealm() {
        if (mRealm == null) {
            // Realm has to be initialised with a context before a configuration is built.
            Realm.init(mContext);

            RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder()
                    .name(DB_FILE_NAME)
                    .modules(new DevotionalsModule())
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

                            Toast.makeText(mContext, "Old " + oldVersion + " New " + newVersion, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public boolean equals(Object obj) {
                            Log.d(TAG, "equals:OBJ " + obj);
                            return obj instanceof RealmMigration;
                        }

                        @Override
                        public int hashCode() {
                            return 38;
                        }
                    })
                    .schemaVersion(DB_SCHEMA_VERSION);
            try {
                // On a schema mismatch the file is deleted and recreated instead of migrated. A
                // failure is reported and retried once with the same configuration, and a second
                // failure propagates.
                mRealm = Realm.getInstance(configBuilder.deleteRealmIfMigrationNeeded().build());
            } catch (Exception e) {
                Log.d(TAG, "getRealm:ERROR " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
                mRealm = Realm.getInstance(configBuilder.deleteRealmIfMigrationNeeded().build());
            }
        }

        return mRealm;
    }

    private Devotional cachedDevotionalToDevotional(CachedDevotional cachedDevotional) {
        return new Devotional(cachedDevotional.getId(), cachedDevotional.getTitle(), cachedDevotional.getBody(), cachedDevotional.getDate(), cachedDevotional.getUrl());
    }

    /**
     * Example: 14:37:12.500 becomes 00:00:00.000 of the same day in the device time zone.
     */
    private Date floorDate(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Limits this Realm file's schema to these three classes.
     */
    @RealmModule(classes = {CachedDevotional.class, DevotionalsSyncMetadata.class, ReadDevotional.class})
    private static class DevotionalsModule {
    }

}
