/*
 * Realm object with four integers: a day number and separate day, month and year fields. It
 * carries no checks, so any values, including zero or out-of-range dates, are stored as given.
 */
package com.pelravo.disciple.strongholdbuster;

import io.realm.RealmObject;

public class StrongholdBusterCompleteDay extends RealmObject {

	private int completeDay;
	private int completeMonth;
	private int completeYear;
	private int day;

	public int getCompleteDay() {
		return completeDay;
	}

	public void setCompleteDay(int completeDay) {
		this.completeDay = completeDay;
	}

	public int getCompleteMonth() {
		return completeMonth;
	}

	public void setCompleteMonth(int completeMonth) {
		this.completeMonth = completeMonth;
	}

	public int getCompleteYear() {
		return completeYear;
	}

	public void setCompleteYear(int completeYear) {
		this.completeYear = completeYear;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

}
