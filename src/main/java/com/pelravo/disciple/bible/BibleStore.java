/*
 * Reads Bible verses from a bundled Realm database. installDatabase copies the asset file into the
 * app's files directory, and the query methods reach the data through getRealm, which opens the
 * file on first use and caches that Realm instance for the store. Queries filter BibleVerse on
 * bookId, chapter and verse and return plain arrays, empty rather than null when nothing matches.
 */
package com.pelravo.disciple.bible;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.RealmModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BibleStore {

    private static final String DB_FILE_NAME = "WEB.realm";
    private static final int DB_SCHEMA_VERSION = 0;
    private Context mContext;
    private Realm mRealm;

    public BibleStore(Context context) {
        mContext = context;
    }

    @RealmModule(classes = { BibleVerse.class })
    private static class BibleModule { }


    public boolean installDatabase() throws IOException {
        // Overwrites any earlier copy; getRealm opens a Realm under this same file name.
        File outFile = new File(mContext.getFilesDir(), DB_FILE_NAME);
        try (InputStream inputStream = mContext.getAssets().open(DB_FILE_NAME);
             FileOutputStream outputStream = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream and at least one byte otherwise, so the > 0 test
            // stops exactly at the end.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        return true;
    }

    public int numberOfChaptersInBook(BibleBook book) {
        // The book's highest chapter number serves as its chapter count, which assumes chapters
        // run from 1 without gaps; a book with no stored verses gives 0.
        BibleVerse verse = getRealm().where(BibleVerse.class)
                .equalTo("bookId", book.getNumber())
                .sort("chapter", Sort.DESCENDING)
                .findFirst();
        if (verse != null) {
            return verse.getChapter();
        } else {
            return 0;
        }
    }

    public BibleVerse[] getVerses(BibleBook book, int chapter) {
        BibleVerse[] verses;
        RealmResults<BibleVerse> results = getRealm().where(BibleVerse.class)
                .equalTo("bookId", book.getNumber())
                .equalTo("chapter", chapter)
                .sort("verse")
                .findAll();
        // Callers get a zero-length array rather than null, so they can loop without a check.
        if (results != null && !results.isEmpty()) {
            verses = new BibleVerse[results.size()];
            results.toArray(verses);
        } else {
            verses = new BibleVerse[0];
        }
        return verses;
    }

    public BibleVerse[] getVerses(BibleReference bibleReference) {
        BibleVerse[] verses;

        // Builds bookId AND chapter AND (verse OR verse ...); John 3 with verses {16,17} matches
        // bookId 43, chapter 3, verse 16 or 17.
        RealmQuery<BibleVerse> realmQuery = getRealm().where(BibleVerse.class)
                .equalTo("bookId", bibleReference.getBook().getNumber())
                .equalTo("chapter", bibleReference.getChapter())
                .beginGroup();

        boolean isFirstVerse = true;
        for (Integer verseNumber : bibleReference.getVerses()) {
            // The flag puts or() only between terms, never before the first term in the group.
            if (!isFirstVerse) {
                realmQuery = realmQuery.or();
            }
            isFirstVerse = false;
            realmQuery = realmQuery.equalTo("verse", verseNumber);
        }

        realmQuery = realmQuery.endGroup();

        RealmResults<BibleVerse> results = realmQuery
                .sort("verse")
                .findAll();
        if (results != null && !results.isEmpty()) {
            verses = new BibleVerse[results.size()];
            results.toArray(verses);
        } else {
            verses = new BibleVerse[0];
        }
        return verses;
    }

    private Realm getRealm() {
        // A Realm instance is tied to the thread that opened it, so this cached one must stay on
        // that thread.
        if (mRealm == null) {
            Realm.init(mContext);
            RealmConfiguration.Builder configurationBuilder = new RealmConfiguration.Builder()
                    .name(DB_FILE_NAME)
                    .schemaVersion(DB_SCHEMA_VERSION)
                    .modules(new BibleModule())
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            Log.d("Realm TAG --", " " + oldVersion + "   " + newVersion);

                        }

                        // RealmConfiguration equality includes the migration, so treating every
                        // RealmMigration as equal, with a matching constant hashCode, lets
                        // configurations from separate stores match when the same file is opened
                        // again.
                        @Override
                        public boolean equals(Object object) {
                            return object instanceof RealmMigration;
                        }

                        @Override
                        public int hashCode() {
                            return 39;
                        }
                    });
            try {
                RealmConfiguration configuration = configurationBuilder
                        .deleteRealmIfMigrationNeeded()
                        .build();

                mRealm = Realm.getInstance(configuration);
            } catch (Exception e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(e);

                RealmConfiguration configuration = configurationBuilder
                        .deleteRealmIfMigrationNeeded()
                        .build();
                mRealm = Realm.getInstance(configuration);
            }
        }

        return mRealm;
    }
}
