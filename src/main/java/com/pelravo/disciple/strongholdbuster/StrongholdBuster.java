/*
 * Realm-persisted model of one stronghold buster: its lie, prayer, reminder flag and time, a
 * prepared flag, a creation date, and two Realm lists of Bible references and completed days. The
 * screens read and change it only through the plain getters and setters shown here. The id has a
 * getter but no setter.
 */
package com.pelravo.disciple.strongholdbuster;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Stronghold Buster data
 */
public class StrongholdBuster extends RealmObject {

    /**
     * Realm primary key. The previous-busters list passes it in an intent extra, and the detail
     * screen finds the buster in the store by it.
     */
    @PrimaryKey
    private int id;
    private String lie;
    private String prayer;
    private boolean remindersEnabled;
    /**
     * With remindersMinute this forms the reminder time; the notifications screen tracks both
     * values together with remindersEnabled when it closes.
     */
    private int remindersHour;
    private int remindersMinute;
    private boolean prepared;
    private Date createdAt;
    /**
     * Lists of related Realm objects; the setters replace a whole list rather than adding to it.
     */
    private RealmList<StrongholdBusterBibleReference> bibleReferences;
    /**
     * Records completed days; the getter returns the list object itself, not a copy.
     */
    private RealmList<StrongholdBusterCompleteDay> completeDays;

    public int getId() {
        return id;
    }

    public String getLie() {
        return lie;
    }

    public void setLie(String lie) {
        this.lie = lie;
    }

    public String getPrayer() {
        return prayer;
    }

    public void setPrayer(String prayer) {
        this.prayer = prayer;
    }

    public boolean getPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public RealmList<StrongholdBusterBibleReference> getBibleReferences() {
        return bibleReferences;
    }

    /**
     * Swaps in a new list object; any earlier list reference a caller still holds is no longer
     * this buster's list.
     */
    public void setBibleReferences(RealmList<StrongholdBusterBibleReference> bibleReferences) {
        this.bibleReferences = bibleReferences;
    }

    public RealmList<StrongholdBusterCompleteDay> getCompleteDays() {
        return completeDays;
    }

    public void setCompleteDays(RealmList<StrongholdBusterCompleteDay> completeDays) {
        this.completeDays = completeDays;
    }

    public int getRemindersMinute() {
        return remindersMinute;
    }

    public void setRemindersMinute(int remindersMinute) {
        this.remindersMinute = remindersMinute;
    }

    public boolean getRemindersEnabled() {
        return remindersEnabled;
    }

    public void setRemindersEnabled(boolean remindersEnabled) {
        this.remindersEnabled = remindersEnabled;
    }

    public int getRemindersHour() {
        return remindersHour;
    }

    public void setRemindersHour(int remindersHour) {
        this.remindersHour = remindersHour;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stores the given Date as is; no default is set here, so it stays null until a caller sets
     * it.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

}
