package com.pelravo.disciple;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarUtils {
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;

    /**
     * Whole calendar days from one date to another, ignoring the time of day: the 10th to the 13th
     * is 3, and the 13th to the 10th is -3. The dates are compared in UTC, which has no daylight
     * saving change, so every day there is exactly 24 hours long.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        return (int) ((utcMidnight(to) - utcMidnight(from)) / MILLIS_PER_DAY);
    }

    private static long utcMidnight(Calendar date) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}
