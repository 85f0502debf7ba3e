/*
 * Checks SessionPlanner and NuggetNotificationScheduler on fixed dates without Android. Planner
 * output is compared as ISO dates. Scheduler output becomes "id:daysFromStart HH:mm" strings, so
 * one list assertion covers which day and time each nugget is reminded on.
 */
package com.pelravo.disciple.course;

import static org.junit.Assert.assertEquals;

import com.pelravo.disciple.CalendarUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class NuggetSchedulingTest {

    private static List<String> days(List<Calendar> dates) {
        List<String> result = new ArrayList<>();
        for (Calendar date : dates) {
            // %tF renders a Calendar as yyyy-MM-dd.
            result.add(String.format("%tF", date));
        }
        return result;
    }

    @Test
    public void plannerStepsEachSessionFromTheStartInItsUnit() {
        // Calendar months start at 0, so this is 10 January 2030.
        Calendar start = new GregorianCalendar(2030, 0, 10);
        // With start position 1 of 4 sessions every 2 weeks, the first session falls one step
        // before the start date (27 Dec), and the rest follow at 14-day steps.
        assertEquals(Arrays.asList("2029-12-27", "2030-01-10", "2030-01-24", "2030-02-07"),
                days(new SessionPlanner(SessionFrequencyUnit.WEEKS, 2, start, 1, 4).plan()));
        assertEquals(Arrays.asList("2030-01-10", "2030-01-13", "2030-01-16"),
                days(new SessionPlanner(SessionFrequencyUnit.DAYS, 3, start, 0, 3).plan()));
        Calendar endOfMonth = new GregorianCalendar(2030, 0, 31);
        // Monthly steps from 31 January with start position 2 land on 30 November and 28 February,
        // so a missing month-end day is clamped to the last day of that month.
        assertEquals(Arrays.asList("2029-11-30", "2029-12-31", "2030-01-31", "2030-02-28"),
                days(new SessionPlanner(SessionFrequencyUnit.MONTHS, 1, endOfMonth, 2, 4).plan()));
    }

    /**
     * Session `index` gets `count` nuggets with ids firstId to firstId+count-1 and titles "N" plus
     * the id.
     */
    private static Session session(int index, int firstId, int count) {
        Nugget[] nuggets = new Nugget[count];
        for (int i = 0; i < count; i++) {
            nuggets[i] = new Nugget(firstId + i, "N" + (firstId + i), "");
        }
        return new Session(index, index, "S" + index, false, "v", nuggets);
    }

    @Test
    public void schedulerRemindsOnFirstAndLastDayAndSpreadsTheRest() {
        Calendar start = new GregorianCalendar(2030, 0, 10);
        // Sessions start 7, 1, 3 and 3 days apart. The last session has no nuggets, so it only
        // bounds session 3.
        int[] sessionDays = {0, 7, 8, 11, 14};
        List<Session> sessions = Arrays.asList(session(0, 1, 5), session(1, 6, 2), session(2, 8, 5), session(3, 13, 1), session(4, 14, 0));
        // Maps each session index to the start date plus its offset, cloning so the shared start
        // is never changed.
        NuggetNotificationScheduler scheduler = new NuggetNotificationScheduler(sessions, index -> {
            Calendar date = (Calendar) start.clone();
            date.add(Calendar.DATE, sessionDays[index]);
            return date;
        });

        List<String> schedule = new ArrayList<>();
        for (NuggetNotificationScheduler.NuggetNotification notification : scheduler.calculateSchedule()) {
            Calendar date = notification.getDate();
            // %tR renders the reminder's time as HH:mm.
            schedule.add(String.format("%d:%d %tR", notification.getNugget().getId(), CalendarUtils.daysBetween(start, date), date));
        }
        // 7 days for 5 nuggets, 1 day for 2, 3 days for 5 (three on the middle day), then a lone
        // nugget on its first day.
        assertEquals(Arrays.asList("1:0 09:30", "2:1 09:30", "3:3 09:30", "4:5 09:30", "5:6 09:30",
                "6:7 09:30", "7:7 15:30",
                "8:8 09:30", "9:9 09:30", "10:9 13:30", "11:9 17:30", "12:10 09:30", "13:11 09:30"), schedule);
    }
}
