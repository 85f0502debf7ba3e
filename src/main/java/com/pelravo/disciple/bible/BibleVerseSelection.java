/*
 * Pairs a verse with a boxed selection flag, both package-visible.
 */
package com.pelravo.disciple.bible;

public class BibleVerseSelection {
    BibleVerse verse;
    Boolean isSelected;
}
