package com.pelravo.disciple.course;

import io.realm.RealmObject;
import io.realm.com_pelravo_disciple_course_ScheduledNuggetNotificationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Schedule nuggets notifications data store.
 */
public class ScheduledNuggetNotification extends RealmObject
        implements com_pelravo_disciple_course_ScheduledNuggetNotificationRealmProxyInterface {

    /**
     * ID of the nugget that was scheduled for notification.
     */
    private int nuggetId;

    /**
     * Time in milliseconds that the nugget was scheduled for notification.
     * This can also be used to track/check the date when the nugget was notified.
     */
    private long deliverAtMillis;

    /**
     * This is the status of the scheduled nugget.
     * - True if the nugget was scheduled.
     * - False if the nugget scheduled was cancelled.
     */
    private boolean scheduled;

    /**
     * Realm needs this public no-arg constructor. A managed proxy subclass gets its object context
     * injected here, before any field is read.
     */
    public ScheduledNuggetNotification() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Id of the nugget that is related to this store object
     * @return nugget ID
     */
    public int getNuggetId() {
        // The accessors go through realmGet$/realmSet$ so that a managed proxy, which overrides
        // them, reads and writes the stored row. Using the fields directly would skip that.
        return realmGet$nuggetId();
    }

    public void setNuggetId(int nuggetId) {
        realmSet$nuggetId(nuggetId);
    }

    /**
     * Time in milliseconds that the nugget with nuggetId is scheduled to be notified.
     */
    public long getDeliverAtMillis() {
        return realmGet$deliverAtMillis();
    }

    public void setDeliverAtMillis(long deliverAtMillis) {
        realmSet$deliverAtMillis(deliverAtMillis);
    }

    public boolean isScheduled() {
        return realmGet$scheduled();
    }

    public void setScheduled(boolean scheduled) {
        realmSet$scheduled(scheduled);
    }

    /**
     * These bodies serve only unmanaged instances; managed proxies override them.
     */
    @Override
    public long realmGet$deliverAtMillis() {
        return deliverAtMillis;
    }

    @Override
    public int realmGet$nuggetId() {
        return nuggetId;
    }

    @Override
    public boolean realmGet$scheduled() {
        return scheduled;
    }

    @Override
    public void realmSet$deliverAtMillis(long deliverAtMillis) {
        this.deliverAtMillis = deliverAtMillis;
    }

    @Override
    public void realmSet$nuggetId(int nuggetId) {
        this.nuggetId = nuggetId;
    }

    @Override
    public void realmSet$scheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }
}
