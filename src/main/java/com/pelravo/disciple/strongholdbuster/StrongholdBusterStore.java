/*
 * Keeps StrongholdBuster records, their ordered Bible references with verses, and their completed
 * days in one Realm file, and offers queries and edits over them. Every method goes through
 * getRealm, which opens the Realm on first use and caches it in mRealm, and each edit runs inside
 * its own write transaction on that instance. A record starts as an unprepared draft from
 * getNewStrongholdBuster and is then marked prepared. It counts as complete once day 40 has been
 * marked, and getCurrentStrongholdBuster and getPreviousStrongholdBusters split prepared records
 * on that test. Bible references carry an integer position that addBibleReference,
 * removeBibleReference and moveBibleReference shift so that the list order holds.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Context;

import com.pelravo.disciple.bible.BibleBook;
import com.pelravo.disciple.bible.BibleReference;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class StrongholdBusterStore {

    /**
     * Name of the Realm file on the device; the schema is limited to StrongholdBusterModule, so
     * the file holds only these record types.
     */
    private static final String DB_FILE_NAME = "StrongholdBuster.realm";
    /**
     * When the stored schema does not match this version, getRealm's deleteRealmIfMigrationNeeded
     * deletes the file and its data instead of migrating it.
     */
    private static final int DB_SCHEMA_VERSION = 4;

    private Context mContext;
    /**
     * Opened lazily by getRealm and then shared by every method of this store instance.
     */
    private Realm mRealm;

    public StrongholdBusterStore(Context context) {
        mContext = context;
    }

    /**
     * Finds the StrongholdBuster with the given ID.
     * @param strongholdBusterId The ID of the StrongholdBuster to find.
     * @return The StrongholdBuster that was found by the given ID, or null if it doesn't exist.
     */
    public StrongholdBuster find(int strongholdBusterId) {
        // findFirst gives null when no record has this id.
        return getRealm().where(StrongholdBuster.class)
                .equalTo("id", strongholdBusterId)
                .findFirst();
    }

    // Standard behavior

    /**
     * Gets the current StrongholdBuster or, if it doesn't exist, a new StrongholdBuster.
     * @return The current StrongholdBuster or, if it doesn't exist, a new StrongholdBuster.
     */
    public StrongholdBuster getCurrentOrNewStrongholdBuster() {
        // Falls back to a draft, so the result is never null; it may be a prepared record or an
        // unprepared one.
        StrongholdBuster currentStrongholdBuster = getCurrentStrongholdBuster();
        if (currentStrongholdBuster != null) {
            return currentStrongholdBuster;
        } else {
            return getNewStrongholdBuster();
        }
    }

    /**
     * Gets the current unprepared StrongholdBuster or, if it doesn't exist, creates a new one.
     * @return The current unprepared StrongholdBuster or, if it doesn't exist, creates a new one.
     */
    public StrongholdBuster getNewStrongholdBuster() {
        Realm realm = getRealm();

        // Reuses an existing draft, so repeated calls return the same unprepared record instead of
        // creating a new one each time.
        StrongholdBuster strongholdBuster = realm.where(StrongholdBuster.class)
                .equalTo("prepared", false)
                .findFirst();

        if (strongholdBuster != null) {
            return strongholdBuster;
        }

        // createObject and the setters below must run inside a write transaction.
        realm.beginTransaction();

        // The id is the primary key and comes from getNextId; for example, with existing ids 1, 2
        // and 5 the new record gets 6.
        strongholdBuster = realm.createObject(StrongholdBuster.class, getNextId());
        // New records default to a daily reminder time of 08:30.
        strongholdBuster.setRemindersHour(8);
        strongholdBuster.setRemindersMinute(30);
        strongholdBuster.setCreatedAt(new Date());

        realm.commitTransaction();

        return strongholdBuster;
    }

    /**
     * Gets the current in-progress StrongholdBuster, or the most recent prepared one if all are complete.
     * @return The current StrongholdBuster (null if no prepared one exists).
     */
    public StrongholdBuster getCurrentStrongholdBuster() {
        Realm realm = getRealm();

        // Newest first, so the loop below picks the most recently created prepared record that is
        // still unfinished.
        RealmResults<StrongholdBuster> strongholdBusters = realm.where(StrongholdBuster.class)
                .equalTo("prepared", true)
                .sort("createdAt", Sort.DESCENDING)
                .findAll();

        for (StrongholdBuster strongholdBuster : strongholdBusters) {
            if (!strongholdBusterComplete(strongholdBuster)) {
                return strongholdBuster;
            }
        }

        // Reached only when no prepared record is incomplete: null if there are none, otherwise
        // the newest completed one.
        if (strongholdBusters.size() == 0) {
            return null;
        } else {
            return strongholdBusters.first();
        }
    }

    /**
     * @return An array of finished StrongholdBusters in chronological order (descending).
     */
    public StrongholdBuster[] getPreviousStrongholdBusters() {
        Realm realm = getRealm();

        // Same query as getCurrentStrongholdBuster; the filter below keeps only completed records
        // and preserves the newest-first order.
        RealmResults<StrongholdBuster> strongholdBusters = realm.where(StrongholdBuster.class)
                .equalTo("prepared", true)
                .sort("createdAt", Sort.DESCENDING)
                .findAll();

        ArrayList<StrongholdBuster> previousStrongholdBusters = new ArrayList<>();
        for (StrongholdBuster currentStrongholdBuster : strongholdBusters) {
            if (strongholdBusterComplete(currentStrongholdBuster))
                previousStrongholdBusters.add(currentStrongholdBuster);
        }

        StrongholdBuster[] previousStrongholdBustersArray = new StrongholdBuster[previousStrongholdBusters.size()];
        return previousStrongholdBusters.toArray(previousStrongholdBustersArray);

    }

    public void addBibleReference(StrongholdBuster strongholdBuster, BibleReference reference) {
        Realm realm = getRealm();

        // Sorted by descending position, so the first result holds the highest position in use.
        RealmResults<StrongholdBusterBibleReference> lastBibleReferences = strongholdBuster.getBibleReferences().where()
                .sort("position", Sort.DESCENDING)
                .findAll();

        StrongholdBusterBibleReference lastBibleReference = null;
        // When the list is empty, lastBibleReference stays null and the new reference keeps the
        // field's default position.
        if (lastBibleReferences.size() > 0) {
            lastBibleReference = lastBibleReferences.first();
        }

        realm.beginTransaction();

        StrongholdBusterBibleReference bibleReference = realm.createObject(StrongholdBusterBibleReference.class);
        if (lastBibleReference != null) {
            // Appends after the current last entry; for example, when the highest position is 2,
            // the new reference gets 3.
            bibleReference.setPosition(lastBibleReference.getPosition() + 1);
        }
        // The book is stored by its number, and bibleReferencesForStrongholdBuster turns it back
        // with BibleBook.forNumber.
        bibleReference.setBook(reference.getBook().getNumber());
        bibleReference.setChapter(reference.getChapter());

        for (int verseNumber : reference.getVerses()) {
            // Each verse object is created unmanaged; adding it to the managed list inside the
            // transaction copies it into the Realm.
            StrongholdBusterBibleReferenceVerse verse = new StrongholdBusterBibleReferenceVerse();
            verse.setVerse(verseNumber);
            bibleReference.getVerses().add(verse);
        }

        // Links the new reference to its parent; without this the reference would exist in the
        // Realm but would not belong to any record.
        strongholdBuster.getBibleReferences().add(bibleReference);

        realm.commitTransaction();
    }

    public BibleReference[] bibleReferencesForStrongholdBuster(StrongholdBuster strongholdBuster) {
        ArrayList<BibleReference> bibleReferences = new ArrayList<>();

        // Ascending position gives the order set by add, remove and move, whatever the order of
        // the underlying list.
        RealmResults<StrongholdBusterBibleReference> databaseReferences = strongholdBuster.getBibleReferences().where()
                .sort("position")
                .findAll();

        for (StrongholdBusterBibleReference databaseReference : databaseReferences) {
            BibleBook book = BibleBook.forNumber(databaseReference.getBook());
            Integer chapter = databaseReference.getChapter();
            // A TreeSet returns the verse numbers in ascending order and drops any stored
            // duplicates.
            TreeSet<Integer> verses = new TreeSet<>();
            for (StrongholdBusterBibleReferenceVerse databaseVerse : databaseReference.getVerses()) {
                int verse = databaseVerse.getVerse();
                verses.add(verse);
            }
            BibleReference bibleReference = new BibleReference(book, chapter, verses);
            bibleReferences.add(bibleReference);
        }

        BibleReference[] bibleReferencesArray = new BibleReference[bibleReferences.size()];
        return bibleReferences.toArray(bibleReferencesArray);
    }

    public void removeBibleReference(StrongholdBuster strongholdBuster, Integer position) {
        RealmList<StrongholdBusterBibleReference> bibleReferences = strongholdBuster.getBibleReferences();

        Realm realm = getRealm();
        realm.beginTransaction();

        StrongholdBusterBibleReference toDelete = null;
        // One pass both finds the target and closes the gap; removing position 1 from positions 0,
        // 1, 2, 3 leaves 0, 1, 2.
        for (StrongholdBusterBibleReference bibleReference : bibleReferences) {
            if (bibleReference.getPosition() == position) {
                toDelete = bibleReference;
            } else if (bibleReference.getPosition() > position) {
                bibleReference.setPosition(bibleReference.getPosition() - 1);
            }
        }

        if (toDelete != null) {
            // Deleted only after the loop, so the list is not changed while it is being iterated.
            toDelete.deleteFromRealm();
        }

        realm.commitTransaction();
    }

    public void moveBibleReference(StrongholdBuster strongholdBuster, int from, int to) {
        Realm realm = getRealm();
        realm.beginTransaction();

        RealmResults<StrongholdBusterBibleReference> bibleReferences = strongholdBuster.getBibleReferences().where()
                .sort("position")
                .findAll();

        // The loop works on a plain array copy of the results, sorted by position.
        StrongholdBusterBibleReference[] bibleReferencesArray = new StrongholdBusterBibleReference[bibleReferences.size()];
        bibleReferences.toArray(bibleReferencesArray);

        for (int i = 0; i < bibleReferencesArray.length; i++) {
            StrongholdBusterBibleReference bibleReference = bibleReferencesArray[i];
            // For example, moving from 1 to 3 over positions 0 to 4 sets that item to 3 and shifts
            // items 2 and 3 down to 1 and 2. Moving from 3 to 1 sets that item to 1 and shifts
            // items 1 and 2 up to 2 and 3.
            if (bibleReference.getPosition() == from) {
                bibleReference.setPosition(to);
            } else {
                if (from < to) {
                    if (bibleReference.getPosition() > from && bibleReference.getPosition() <= to) {
                        bibleReference.setPosition(bibleReference.getPosition() - 1);
                    }
                } else {
                    if (bibleReference.getPosition() < from && bibleReference.getPosition() >= to) {
                        bibleReference.setPosition(bibleReference.getPosition() + 1);
                    }
                }
            }
        }

        realm.commitTransaction();
    }

    /**
     * Called from LieFragment on every text change, so each keystroke commits its own transaction.
     */
    public void updateLie(StrongholdBuster strongholdBuster, String lie) {
        Realm realm = getRealm();
        realm.beginTransaction();
        strongholdBuster.setLie(lie);
        realm.commitTransaction();
    }

    public void updatePrayer(StrongholdBuster strongholdBuster, String prayer) {
        Realm realm = getRealm();
        realm.beginTransaction();
        strongholdBuster.setPrayer(prayer);
        realm.commitTransaction();
    }

    /**
     * The prepared flag moves a record out of the draft query in getNewStrongholdBuster and into
     * the results of getCurrentStrongholdBuster and getPreviousStrongholdBusters.
     */
    public void markStrongholdBusterPrepared(StrongholdBuster strongholdBuster) {
        Realm realm = getRealm();
        realm.beginTransaction();
        strongholdBuster.setPrepared(true);
        realm.commitTransaction();
    }

    public void deleteStrongholdBuster(StrongholdBuster strongholdBuster) {
        Realm realm = getRealm();
        realm.beginTransaction();
        strongholdBuster.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * With no completed days the answer is 1. Otherwise, if the highest completed day was marked
     * on now's calendar date, that day is still current; if not, the next day is. For example,
     * with days 1 to 3 done and day 3 marked today the answer is 3, and tomorrow it is 4.
     */
    public int getCurrentDay(StrongholdBuster strongholdBuster, Calendar now) {
        int currentDay;

        // An ascending sort by day means last() below is the highest day number completed.
        RealmResults<StrongholdBusterCompleteDay> completeDays = strongholdBuster.getCompleteDays().where()
                .sort("day")
                .findAll();

        if (completeDays.size() < 1) {
            currentDay = 1;
        } else {
            StrongholdBusterCompleteDay lastCompletedDay = completeDays.last();
            if (dateMatches(lastCompletedDay, now)) {
                currentDay = lastCompletedDay.getDay();
            } else {
                currentDay = lastCompletedDay.getDay() + 1;
            }
        }

        return currentDay;
    }

    public void markDayComplete(StrongholdBuster strongholdBuster, Calendar now, int day) {
        // Marking a day that is already complete does nothing, so its original completion date is
        // kept.
        boolean dayComplete = strongholdBuster.getCompleteDays().where()
                .equalTo("day", day)
                .findAll()
                .size() != 0;

        if (dayComplete)
            return;

        Realm realm = getRealm();
        realm.beginTransaction();

        StrongholdBusterCompleteDay completeDay = realm.createObject(StrongholdBusterCompleteDay.class);
        completeDay.setDay(day);
        completeDay.setCompleteYear(now.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, and dateMatches reads it the same way, so the stored value
        // and the comparison agree.
        completeDay.setCompleteMonth(now.get(Calendar.MONTH));
        completeDay.setCompleteDay(now.get(Calendar.DATE));
        strongholdBuster.getCompleteDays().add(completeDay);

        realm.commitTransaction();
    }

    public boolean dayComplete(StrongholdBuster strongholdBuster, int day) {
        boolean dayComplete = strongholdBuster.getCompleteDays().where()
                .equalTo("day", day)
                .findAll()
                .size() != 0;

        return dayComplete;
    }

    /**
     * Completion depends only on day 40 being marked, not on the earlier days.
     */
    public boolean strongholdBusterComplete(StrongholdBuster strongholdBuster) {
        return dayComplete(strongholdBuster, 40);
    }

    public void setRemindersEnabled(StrongholdBuster strongholdBuster, boolean enabled) {
        Realm realm = getRealm();

        realm.beginTransaction();
        strongholdBuster.setRemindersEnabled(enabled);
        realm.commitTransaction();
    }

    public void setRemindersTime(StrongholdBuster strongholdBuster, int hour, int minute) {
        Realm realm = getRealm();

        realm.beginTransaction();
        strongholdBuster.setRemindersHour(hour);
        strongholdBuster.setRemindersMinute(minute);
        realm.commitTransaction();
    }

    public Realm getRealm() {
        if (mRealm == null) {
            // Realm.init must run before any configuration is built or any instance is obtained.
            Realm.init(mContext);
            RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder()
                    .name(DB_FILE_NAME)
                    .modules(new StrongholdBusterModule())
                    .schemaVersion(DB_SCHEMA_VERSION);

            // Both attempts use the same settings, including deleteRealmIfMigrationNeeded. The
            // first failure is reported to Crashlytics and then retried once; if the retry throws,
            // the exception reaches the caller.
            try {
                configBuilder = configBuilder.deleteRealmIfMigrationNeeded();
                mRealm = Realm.getInstance(configBuilder.build());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                mRealm = Realm.getInstance(configBuilder.deleteRealmIfMigrationNeeded().build());
            }

        }
        return mRealm;
    }

    public void purge() {
        Realm realm = getRealm();

        realm.beginTransaction();
        // Removes every StrongholdBuster object; other classes in the module are not deleted by
        // this call.
        realm.delete(StrongholdBuster.class);
        realm.commitTransaction();
    }

    // Private API

    private boolean dateMatches(StrongholdBusterCompleteDay day, Calendar now) {
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int date = now.get(Calendar.DATE);

        // The day counts as completed today only when year, zero-based month and day of month all
        // equal now's values.
        return year == day.getCompleteYear() &&
                month == day.getCompleteMonth() &&
                date == day.getCompleteDay();
    }

    private int getNextId() {
        // max returns null when there are no records, which makes the first id 1.
        Number maxId = getRealm().where(StrongholdBuster.class).max("id");
        if (maxId != null) {
            return maxId.intValue() + 1;
        } else {
            return 1;
        }
    }

    /**
     * Limits this Realm's schema to these four classes, which keeps it apart from any other Realm
     * models in the app.
     */
    @RealmModule(classes = {
            StrongholdBuster.class,
            StrongholdBusterBibleReference.class,
            StrongholdBusterBibleReferenceVerse.class,
            StrongholdBusterCompleteDay.class
    })
    private static class StrongholdBusterModule {}

}
