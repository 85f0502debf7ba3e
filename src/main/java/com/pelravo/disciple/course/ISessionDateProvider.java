/*
 * Supplies the calendar date on which the session at a given index starts.
 */
package com.pelravo.disciple.course;

import java.util.Calendar;

public interface ISessionDateProvider {
    Calendar dateForSession(int sessionIndex);
}
