/*
 * Turns each session's nuggets into dated reminders, one per nugget, spread over the days between
 * that session's start and the next session's start. For each session the provider gives both
 * dates. The first nugget goes on the first day, the last on the final day, and the rest are
 * distributed over the days in between by remindersPerDay, which recurses until all are placed.
 * Nuggets are consumed in array order as the days are walked, and each day's reminders are spaced
 * out from the morning on.
 */
package com.pelravo.disciple.course;

import com.pelravo.disciple.CalendarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NuggetNotificationScheduler {
    /**
     * Value holder pairing one computed fire time with its session and nugget.
     */
    public class NuggetNotification {
        private Calendar mDate;
        private Session mSession;
        private Nugget mNugget;

        public NuggetNotification(Calendar date, Session session, Nugget nugget) {
            mDate = date;
            mSession = session;
            mNugget = nugget;
        }

        public Calendar getDate() {
            return mDate;
        }

        public Session getSession() {
            return mSession;
        }

        public Nugget getNugget() {
            return mNugget;
        }
    }

    /**
     * Source of session start dates; the date for index + 1 marks the end of the session at index.
     */
    private ISessionDateProvider mSessionDateProvider;
    private List<Session> mSessions;

    public NuggetNotificationScheduler(
            List<Session> sessions,
            ISessionDateProvider sessionDateProvider
    ) {
        mSessions = sessions;
        mSessionDateProvider = sessionDateProvider;
    }

    /**
     * Example, 7 days and 5 nuggets: whitespace [1,0,0,0,0,0,1], middle remindersPerDay(5,3) =
     * [1,0,1,0,1] shifted by one gives [0,1,0,1,0,1,0], combined [1,1,0,1,0,1,1]. Nuggets are
     * taken in order; a session with a single nugget gets only the first day's reminder.
     */
    public List<NuggetNotification> calculateSchedule() {
        List<NuggetNotification> notifications = new ArrayList<>();

        for (Session session : mSessions) {
            // Copied into a mutable list because nuggets are removed from the front as reminders
            // are assigned.
            List<Nugget> nuggets = new ArrayList<Nugget>(Arrays.asList(session.getNuggets()));
            if (nuggets.isEmpty()) {
                // If there are no nuggets for the session, then it shouldn't have any notifications
                continue;
            }

            Calendar startingDate = mSessionDateProvider.dateForSession(session.getIndex());
            Calendar endingDate = mSessionDateProvider.dateForSession(session.getIndex() + 1);

            // The absolute value keeps the day count positive whichever way the dates are ordered.
            // At least one day is required, because day 0 is written unconditionally below.
            int numberOfDays = CalendarUtils.daysBetween(startingDate, endingDate);
            numberOfDays = Math.abs(numberOfDays);
            int[] remindersPerDay = new int[numberOfDays];

            int numberOfThrowawayDays = 0;
            // Throwaway days are the ones held for the first- and last-day reminders: 2 when there
            // are more than two days, 1 for exactly two days, 0 for a single day.
            if (numberOfDays > 2) {
                numberOfThrowawayDays = 2;
            } else if (numberOfDays > 1) {
                numberOfThrowawayDays = 1;
            }

            int[] whitespace = new int[numberOfDays];
            int[] firstDayReminder = new int[numberOfDays];
            // The first and last day get one reminder each, the last only when there is a second
            // nugget for it; with a single day both land on day 0.
            firstDayReminder[0]++;
            whitespace = combine(whitespace, firstDayReminder);
            int[] lastDayReminder = new int[numberOfDays];
            if (nuggets.size() > 1) {
                lastDayReminder[numberOfDays - 1]++;
            }
            whitespace = combine(whitespace, lastDayReminder);

            int numberOfDaysWithReminders = numberOfDays - numberOfThrowawayDays;
            // With two or fewer nuggets this is zero or negative, and remindersPerDay then returns
            // all zeros. Each nugget ends up in exactly one reminder: one nugget gives one
            // reminder, two give first and last, and n above 2 give 2 + (n - 2).
            int numberOfNuggets = nuggets.size() - 2; // Take first and last days with a reminder out of the calculation
            remindersPerDay = remindersPerDay(numberOfDaysWithReminders, numberOfNuggets);

            int[] adjustedRemindersPerDay = new int[numberOfDays];
            for (int i = 0; i < remindersPerDay.length; i++) {
                int adjustedDay;
                if (numberOfThrowawayDays > 0) {
                    // Shifting by one keeps the middle reminders off day 0; with 2 days the single
                    // middle slot lands on day 1.
                    adjustedDay = i + 1;
                } else {
                    adjustedDay = i;
                }
                adjustedRemindersPerDay[adjustedDay] = remindersPerDay[i];
            }

            int[] reminders = combine(whitespace, adjustedRemindersPerDay);

            for (int day = 0; day < reminders.length; day++) {
                int numberOfReminders = reminders[day];
                if (numberOfReminders == 0) {
                    continue;
                }

                for (int i = 0; i < numberOfReminders; i++) {
                    // Cloned so the provider's calendar is not modified.
                    Calendar notificationDate = (Calendar)startingDate.clone();
                    notificationDate.add(Calendar.DATE, day);
                    notificationDate.set(Calendar.HOUR_OF_DAY, 9);
                    notificationDate.set(Calendar.MINUTE, 30);

                    // Spread out reminders for this day evenly through the morning/afternoon, with
                    // them starting at 9:30am.
                    int interval = 12/numberOfReminders;
                    // Integer division sets the spacing: 2 reminders fire at 9:30 and 15:30, and 3
                    // fire at 9:30, 13:30 and 17:30. With 13 or more the interval is 0, so all of
                    // them stay at 9:30.
                    if (numberOfReminders > 1) {
                        notificationDate.set(Calendar.HOUR_OF_DAY, 9 + (interval * i));
                    }

                    notifications.add(new NuggetNotification(
                            notificationDate,
                            session,
                            nuggets.remove(0)
                    ));
                }
            }
        }

        return notifications;
    }

    /**
     * Each pass marks days 0, interval, 2*interval and so on, with interval = ceil(days /
     * reminders), then recurses on the leftover count and adds the arrays. For 2 days and 3
     * reminders, interval 1 gives [1,1], the leftover 1 gives [1,0], and the result is [2,1].
     */
    private int[] remindersPerDay(int numberOfDays, int numberOfReminders) {
        int[] reminders = new int[numberOfDays];
        if (numberOfReminders <= 0) {
            // Nothing left to distribute
            return reminders;
        }
        int interval = (int)Math.ceil((double)numberOfDays / (double)numberOfReminders);
        for (int day = 0; day < numberOfDays; day++) {
            if(day % interval == 0) {
                reminders[day] = 1;
            } else {
                reminders[day] = 0;
            }
        }

        int leftoverReminders = numberOfReminders - numberFilled(reminders);
        if (leftoverReminders == 0) {
            return reminders;
        } else {
            return combine(reminders, remindersPerDay(numberOfDays, leftoverReminders));
        }
    }

    /**
     * Counts days with at least one reminder, not the total number of reminders.
     */
    private int numberFilled(int[] reminders) {
        int number = 0;
        for (int value : reminders) {
            if (value > 0) {
                number++;
            }
        }

        return number;
    }

    /**
     * Element-wise sum sized by a; b must be at least as long as a.
     */
    private int[] combine(int[] a, int[] b) {
        int[] combined = new int[a.length];

        for (int i = 0; i < a.length; i++) {
            combined[i] = a[i] + b[i];
        }

        return combined;
    }
}
