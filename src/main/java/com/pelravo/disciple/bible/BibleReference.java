/*
 * Holds a passage as a book, a chapter and an ascending set of verse numbers, and formats it as
 * text such as "John 3:16-18,20" by grouping consecutive verses into ranges.
 */
package com.pelravo.disciple.bible;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TreeSet;

public class BibleReference {
    private BibleBook mBook;
    private Integer mChapter;
    private TreeSet<Integer> mVerses;

    public BibleReference(BibleBook book, Integer chapter, TreeSet<Integer> verses) {
        mBook = book;
        mChapter = chapter;
        mVerses = verses;
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) calls and collections still
     * compare by identity.
     */
    public boolean equals(BibleReference bibleReference) {
        return (mBook == bibleReference.getBook() && mChapter.equals(bibleReference.getChapter()) && mVerses.equals(bibleReference.getVerses()));
    }

    public BibleBook getBook() {
        return mBook;
    }

    public Integer getChapter() {
        return mChapter;
    }

    public TreeSet<Integer> getVerses() {
        return mVerses;
    }

    public String description() {
        String description = mBook.bookName() + " " + Integer.toString(mChapter);
        // With no verses the text stops at the chapter, as in "John 3".
        if (mVerses.size() > 0) {
            description += ":" + verseString();
        }
        return description;
    }

    private String verseString() {
        // Runs are joined with commas and no spaces: {1,2,3,5,7,8} gives "1-3,5,7-8".
        ArrayList<String> verseStrings = new ArrayList<>();
        for (ArrayList<Integer> passage : passages()) {
            if (passage.size() == 1) {
                verseStrings.add(Integer.toString(passage.get(0)));
            } else {
                String verseRange = Integer.toString(passage.get(0)) + "-"
                        + Integer.toString(passage.get(passage.size() - 1));
                verseStrings.add(verseRange);
            }
        }
        return TextUtils.join(",", verseStrings);
    }

    private ArrayList<ArrayList<Integer>> passages() {
        ArrayList<ArrayList<Integer>> result = new ArrayList<>();
        ArrayList<Integer> currentPassage = new ArrayList<>();
        for (Integer verse : mVerses) {
            int count = currentPassage.size();
            if (count > 0) {
                Integer prev = currentPassage.get(count - 1);
                // A gap closes the current run: for {4,5,9} the 9 closes [4,5] and opens [9].
                if (verse - prev != 1) {
                    result.add(currentPassage);
                    currentPassage = new ArrayList<>();
                }
            }
            currentPassage.add(verse);
        }
        // The last run is added after the loop, so an empty set yields one empty run; description
        // never asks for that case because it checks the size first.
        result.add(currentPassage);
        return result;
    }
}
