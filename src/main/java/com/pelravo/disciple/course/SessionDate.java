package com.pelravo.disciple.course;

import io.realm.RealmObject;
import io.realm.com_pelravo_disciple_course_SessionDateRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Represents the date in which a Session is scheduled for.
 */
public class SessionDate extends RealmObject
        implements com_pelravo_disciple_course_SessionDateRealmProxyInterface {

    private long dateMillis;

    private int sessionIndex;

    /**
     * Realm needs this no-arg constructor. A proxy subclass gets its object context injected
     * before its fields are used.
     */
    public SessionDate() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors route through realmGet$/realmSet$ so that managed proxies, which override them,
     * read and write the stored values.
     */
    public int getSessionIndex() {
        return realmGet$sessionIndex();
    }

    public void setSessionIndex(int sessionIndex) {
        realmSet$sessionIndex(sessionIndex);
    }

    public long getDateMillis() {
        return realmGet$dateMillis();
    }

    public void setDateMillis(long dateMillis) {
        realmSet$dateMillis(dateMillis);
    }

    /**
     * These field-backed bodies apply only to unmanaged copies.
     */
    @Override
    public long realmGet$dateMillis() {
        return dateMillis;
    }

    @Override
    public int realmGet$sessionIndex() {
        return sessionIndex;
    }

    @Override
    public void realmSet$dateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    @Override
    public void realmSet$sessionIndex(int sessionIndex) {
        this.sessionIndex = sessionIndex;
    }
}
