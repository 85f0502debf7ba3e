/*
 * Holds one list's id, title and HTML content, fixed at construction since there are no setters;
 * Analytics logs the id as list_id when a list is opened.
 */
package com.pelravo.disciple.truthencounterlists;

/**
 * One entry of the "truth_encounter_lists" array. The content is HTML.
 */
public class TruthEncounterList {
    private int mId;
    private String mTitle;
    private String mContent;

    public TruthEncounterList(int id, String title, String content) {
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
