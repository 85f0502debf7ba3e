/*
 * Realm object holding one integer verse number; references keep these in their verse lists.
 */
package com.pelravo.disciple.strongholdbuster;

import io.realm.RealmObject;

public class StrongholdBusterBibleReferenceVerse extends RealmObject {

	private int verse;

	public int getVerse() {
		return verse;
	}

	public void setVerse(int verse) {
		this.verse = verse;
	}

}
