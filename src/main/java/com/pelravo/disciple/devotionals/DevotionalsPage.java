/*
 * One page of devotionals from the API, with its paging figures. The sync loop stops once the
 * posts it has gathered reach the total, and takes the delta only from the first page as the next
 * sync point.
 */
package com.pelravo.disciple.devotionals;

import java.util.List;

public class DevotionalsPage {

    private int mTotal;
    private int mPage;
    private int mPerPage;
    private int mDelta;
    private List<Devotional> mPosts;

    public DevotionalsPage(int total, int page, int perPage, int delta, List<Devotional> posts) {
        mTotal = total;
        mPage = page;
        mPerPage = perPage;
        mDelta = delta;
        mPosts = posts;
    }

    public int getTotal() {
        return mTotal;
    }

    public int getPage() {
        return mPage;
    }

    public int getPerPage() {
        return mPerPage;
    }

    public int getDelta() {
        return mDelta;
    }

    public List<Devotional> getPosts() {
        return mPosts;
    }

}
