/*
 * Realm model for one verse: book number, chapter, verse number and text. BibleStore queries these
 * fields by their string names, so renaming a field breaks those queries; @Required keeps text
 * non-null.
 */
package com.pelravo.disciple.bible;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class BibleVerse extends RealmObject {
    private int bookId;
    private int chapter;
    private int verse;

    @Required
    private String text;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVerse() {
        return verse;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
