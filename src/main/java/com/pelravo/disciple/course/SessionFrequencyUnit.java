package com.pelravo.disciple.course;

/**
 * This represents a unit in which a Session frequency can be based on.
 * For example,
 *      A session frequency might have a
 *          - count = 3
 *          - SessionFrequencyUnit = WEEKS
 *      , if the session frequency needs to be set as 3 weeks.
 *      OR
 *          - count = 12
 *          - SessionFrequencyUnit = DAYS
 *      , if the session frequency needs to be set as every 12 days.
 */
public enum SessionFrequencyUnit {
    /**
     * Frequency based on days.
     */
    DAYS(0),

    /**
     * Frequency based on weeks.
     */
    WEEKS(1),

    /**
     * Frequency based on months.
     */
    MONTHS(2);

    /**
     * getIntValue and fromIntValue must stay inverses of each other. Renumbering a constant
     * changes what an existing int value decodes to.
     */
    private int mIntValue;

    private SessionFrequencyUnit(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static SessionFrequencyUnit fromIntValue(int intValue) {
        switch (intValue) {
            case 0:
                return DAYS;
            case 1:
                return WEEKS;
            case 2:
                return MONTHS;
            default:
                // Any value outside 0 to 2 throws instead of falling back to a default unit.
                throw new IllegalArgumentException("Could not find frequency unit with int value:" + intValue);
        }
    }
}
