package com.pelravo.disciple.devotionals;

import java.text.DateFormat;

public class DevotionalFormatter {

    /**
     * The pattern is lazy and "." does not cross newlines. Headers split over lines are kept.
     * Two headers on one line are removed one by one, keeping the text between them. Opening and
     * closing levels need not match.
     */
    private static final String HEADER_PATTERN = "<h[1-4]>(.+?)</h[1-4]>";

    private Devotional mDevotional;

    public DevotionalFormatter(Devotional devotional) {
        mDevotional = devotional;
    }

    public String toHTML() {
        return "<header>" +
            "<h1>" + mDevotional.getTitle() + "</h1>" +
            "<span class=\"date\">" + getFormattedDate() + "</span>" +
            "</header>" +
            getBodyWithoutTitle();
    }

    private String getFormattedDate() {
        DateFormat dateFormat = DateFormat.getDateInstance();

        return dateFormat.format(mDevotional.getDate());
    }

    private String getBodyWithoutTitle() {
        // The actual title is already shown in the header, so we'll just strip the ones from the body
        return mDevotional.getBody().replaceAll(HEADER_PATTERN, "");
    }

}
