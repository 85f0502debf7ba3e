package com.pelravo.disciple.course;

/**
 * One entry of a session's "nuggets" array. The content is HTML.
 */
public class Nugget {
    private int mId;
    private String mTitle;
    private String mContent;

    public Nugget(int id, String title, String content) {
        mId = id;
        mTitle = title;
        mContent = content;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
