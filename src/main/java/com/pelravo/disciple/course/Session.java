/*
 * Holds one course session's data, set once in the constructor and only read afterwards;
 * getNuggets hands out the stored array itself, so changes to it show up in the session.
 */
package com.pelravo.disciple.course;

/**
 * Represents a Disciple Seven Session.
 */
public class Session {
    private int mIndex;
    private int mNumber;
    private String mTitle;
    private boolean mPaywall;
    private String mVideoId;
    private Nugget[] mNuggets;

    public Session(int index, int number, String title, boolean paywall, String videoId, Nugget[] nuggets) {
        mIndex = index;
        mNumber = number;
        mTitle = title;
        mPaywall = paywall;
        mVideoId = videoId;
        mNuggets = nuggets;
    }

    /**
     * NuggetsAdapter multiplies this by 7 and adds the row position plus one, so index 2 with row
     * 0 gives day 15.
     */
    public int getIndex() {
        return mIndex;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getPaywall() {
        return mPaywall;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public Nugget[] getNuggets() {
        return mNuggets;
    }

    /**
     * Number 0 marks the introduction, which SessionsAdapter labels with text instead of a number.
     */
    public boolean isIntroduction() {
        return mNumber == 0;
    }
}
