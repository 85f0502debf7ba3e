/*
 * Realm-persisted record of a reference, holding book, chapter and position as plain integers plus
 * a RealmList of verse records. There is no logic here; Realm stores and loads the fields through
 * these accessors, and the list may hold any number of verses.
 */
package com.pelravo.disciple.strongholdbuster;

import io.realm.RealmList;
import io.realm.RealmObject;

public class StrongholdBusterBibleReference extends RealmObject {

	private int book;
	private int chapter;
	private int position;
	private RealmList<StrongholdBusterBibleReferenceVerse> verses;

	public int getBook() {
		return book;
	}

	public void setBook(int book) {
		this.book = book;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public RealmList<StrongholdBusterBibleReferenceVerse> getVerses() {
		return verses;
	}

	public void setVerses(RealmList<StrongholdBusterBibleReferenceVerse> verses) {
		this.verses = verses;
	}

}
