/*
 * Computes one date for each session by stepping away from a start date in fixed steps of days,
 * weeks or months. The start date is taken to be the date of the current session, so earlier
 * sessions get earlier dates and later sessions get later ones. Each result is a clone, so the
 * start Calendar is never changed.
 */
package com.pelravo.disciple.course;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class is used to plan the dates that the Sessions are available in according to
 * what the Session frequency rules are.
 */
public class SessionPlanner {

    private SessionFrequencyUnit mFrequencyUnit;
    private int mFrequencyCount;

    private Calendar mStartDate;
    private int mCurrentSessionIndex;
    private int mNumberOfSessions;

    public SessionPlanner(SessionFrequencyUnit frequencyUnit, int frequencyCount, Calendar startDate,
                          int currentSessionIndex, int numberOfSessions) {
        mFrequencyUnit = frequencyUnit;
        mFrequencyCount = frequencyCount;
        mStartDate = startDate;
        mCurrentSessionIndex = currentSessionIndex;
        mNumberOfSessions = numberOfSessions;
    }

    public List<Calendar> plan() {
        List<Calendar> plannedDates = new ArrayList<>();

        // DAYS keeps Calendar.DATE; only WEEKS and MONTHS replace it.
        int intervalType = Calendar.DATE;
        if (mFrequencyUnit == SessionFrequencyUnit.WEEKS) {
            intervalType = Calendar.WEEK_OF_YEAR;
        }

        if (mFrequencyUnit == SessionFrequencyUnit.MONTHS) {
            intervalType = Calendar.MONTH;
        }

        for(int currentSessionIndex = 0; currentSessionIndex < mNumberOfSessions; currentSessionIndex++) {
            Calendar sessionDate = (Calendar) mStartDate.clone();
            // The offset is the count times the distance from the current session: with WEEKS,
            // count 2 and current index 3, session 0 moves back 6 weeks and session 5 moves
            // forward 4 weeks.
            sessionDate.add(intervalType, mFrequencyCount * (currentSessionIndex - mCurrentSessionIndex));
            plannedDates.add(sessionDate);
        }

        return plannedDates;
    }
}
