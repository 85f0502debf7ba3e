/*
 * Holds a BibleReference together with its verses and a fixed id. The reference and verses can be
 * replaced while the id stays the same.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import com.pelravo.disciple.bible.BibleReference;
import com.pelravo.disciple.bible.BibleVerse;

public class BibleReferenceWithVerses {

    /**
     * Set only in the constructor, so the id stays the same when the reference or verses are
     * swapped.
     */
    private int mStableId;
    private BibleReference mReference;
    private BibleVerse[] mVerses;

    public BibleReferenceWithVerses(int stableId, BibleReference reference, BibleVerse[] verses) {
        mStableId = stableId;
        mReference = reference;
        mVerses = verses;
    }

    public int getStableId() {
        return mStableId;
    }

    public BibleReference getReference() {
        return mReference;
    }

    public void setReference(BibleReference reference) {
        mReference = reference;
    }

    public BibleVerse[] getVerses() {
        return mVerses;
    }

    public void setVerses(BibleVerse[] verses) {
        mVerses = verses;
    }

}
