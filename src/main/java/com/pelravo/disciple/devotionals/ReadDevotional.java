/*
 * Realm-stored record holding only a devotional id; Realm requires the public no-argument
 * constructor.
 */
package com.pelravo.disciple.devotionals;

import io.realm.RealmObject;

public class ReadDevotional extends RealmObject {
    private int devotionalId;

    public ReadDevotional() {}

    public int getDevotionalId() {
        return devotionalId;
    }

    public void setDevotionalId(int devotionalId) {
        this.devotionalId = devotionalId;
    }
}
