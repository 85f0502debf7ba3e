/*
 * Plain value copy of a devotional, built from a cached Realm row or from an API page, so screens
 * and the sync loop can keep it without holding a live Realm object.
 */
package com.pelravo.disciple.devotionals;

import java.util.Date;

public class Devotional {

    private int mId;
    private String mTitle;
    private String mBody;
    private Date mDate;
    private String mUrl;

    public Devotional(int id, String title, String body, Date date, String url) {
        mId = id;
        mTitle = title;
        mBody = body;
        mDate = date;
        mUrl = url;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public Date getDate() {
        return mDate;
    }

    public String getUrl() {
        return mUrl;
    }

}
