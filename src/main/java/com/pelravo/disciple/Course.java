package com.pelravo.disciple;

/**
 * The courses this code base serves. This app is the DISCIPLE course. No purchase key ships with
 * the source, so getBase64 is empty and every purchase signature check fails.
 */
public enum Course {
    DISCIPLE("disciple_full_access"),
    OTHER("other_full_access");

    private final String mFullAccessSku;

    Course(String fullAccessSku) {
        mFullAccessSku = fullAccessSku;
    }

    public static Course getCurrent() {
        return DISCIPLE;
    }

    public String getFullAccessSku() {
        return mFullAccessSku;
    }

    public String getBase64() {
        return "";
    }
}
