/*
 * Realm-persisted copy of one devotional in the devotionals database, read and written only
 * through DevotionalsStore, which copies it to and from a plain Devotional.
 */
package com.pelravo.disciple.devotionals;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class CachedDevotional extends RealmObject {

    /**
     * Primary key: upsert finds rows by it and sets it only when creating the row, which is why
     * there is no setter.
     */
    @PrimaryKey
    private int id;
    private String title;
    private String body;
    private Date date;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
