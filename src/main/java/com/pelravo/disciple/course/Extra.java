/*
 * Value object for one entry of the JSON extras array, holding its number, title, paywall flag and
 * video id, set once in the constructor and only read afterwards.
 */
package com.pelravo.disciple.course;

public class Extra {
    private int mNumber;
    private String mTitle;
    private boolean mPaywall;
    private String mVideoId;

    public Extra(int number, String title, boolean paywall, String videoId) {
        mNumber = number;
        mTitle = title;
        mPaywall = paywall;
        mVideoId = videoId;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getPaywall() { return mPaywall; }

    public String getVideoId() {
        return mVideoId;
    }
}
