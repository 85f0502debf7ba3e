/*
 * Realm-stored record that pairs a session index with the time, in milliseconds, for which that
 * session is scheduled.
 */
package com.pelravo.disciple.course;

import io.realm.RealmObject;

/**
 * Represents the date in which a Session is scheduled for.
 */
public class SessionDate extends RealmObject {

    private long dateMillis;

    private int sessionIndex;

    public int getSessionIndex() {
        return sessionIndex;
    }

    public void setSessionIndex(int sessionIndex) {
        this.sessionIndex = sessionIndex;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }
}
