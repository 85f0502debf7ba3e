package com.pelravo.disciple.course;

import io.realm.RealmObject;

/**
 * Schedule nuggets notifications data store.
 */
public class ScheduledNuggetNotification extends RealmObject {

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
     * Id of the nugget that is related to this store object
     * @return nugget ID
     */
    public int getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(int nuggetId) {
        this.nuggetId = nuggetId;
    }

    /**
     * Time in milliseconds that the nugget with nuggetId is scheduled to be notified.
     */
    public long getDeliverAtMillis() {
        return deliverAtMillis;
    }

    public void setDeliverAtMillis(long deliverAtMillis) {
        this.deliverAtMillis = deliverAtMillis;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }
}
