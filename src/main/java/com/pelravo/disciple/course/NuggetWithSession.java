/*
 * Holds a nugget together with the session it belongs to, as returned by the content store's
 * lookup by nugget id.
 */
package com.pelravo.disciple.course;

public class NuggetWithSession {
    private Nugget mNugget;
    private Session mSession;

    public NuggetWithSession(Nugget nugget, Session session) {
        mNugget = nugget;
        mSession = session;
    }

    public Nugget getNugget() {
        return mNugget;
    }

    public Session getSession() {
        return mSession;
    }
}
