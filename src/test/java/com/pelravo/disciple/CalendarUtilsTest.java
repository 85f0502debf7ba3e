/*
 * Checks daysBetween with London-time calendars in both directions, for times less than a day
 * apart that straddle midnight, and across both daylight saving changes.
 */
package com.pelravo.disciple;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarUtilsTest {

    private static Calendar at(int month, int day, int hour) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
        calendar.clear();
        calendar.set(2030, month, day, hour, 0);
        return calendar;
    }

    @Test
    public void daysBetweenCountsCalendarDaysBothWaysAndAcrossDaylightSaving() {
        assertEquals(3, CalendarUtils.daysBetween(at(0, 10, 12), at(0, 13, 12)));
        assertEquals(-3, CalendarUtils.daysBetween(at(0, 13, 12), at(0, 10, 12)));
        // 23:00 to 01:00 the next day is only two hours but crosses midnight, so it counts as one
        // day.
        assertEquals(1, CalendarUtils.daysBetween(at(0, 10, 23), at(0, 11, 1)));
        // Clocks go forward on 31 March 2030 and back on 27 October 2030.
        assertEquals(2, CalendarUtils.daysBetween(at(2, 30, 0), at(3, 1, 0)));
        // In either direction, local time from 30 March to 1 April is only 47 hours, which
        // whole-day division of elapsed time would truncate to 1; comparing UTC midnights gives 2.
        assertEquals(-2, CalendarUtils.daysBetween(at(3, 1, 0), at(2, 30, 0)));
        assertEquals(2, CalendarUtils.daysBetween(at(9, 26, 0), at(9, 28, 0)));
    }
}
