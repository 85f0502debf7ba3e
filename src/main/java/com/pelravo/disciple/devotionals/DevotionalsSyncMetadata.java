/*
 * Single Realm row holding the sync delta that DevotionalsStore reads and saves between syncs.
 */
package com.pelravo.disciple.devotionals;

import io.realm.RealmObject;

public class DevotionalsSyncMetadata extends RealmObject {

    private int delta;

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

}
