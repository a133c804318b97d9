/*
 * Static helpers around java.util.Calendar in the default time zone: building calendars from now,
 * a Date or milliseconds; comparing by day against today or tomorrow; setting a time of day given
 * in minutes; truncating to a day, hour, minute or second; and formatting. add, setToDayOf and the
 * putToBeginningOf methods change the calendar passed in and return that same object.
 */
package com.solvinex.android.gentlealarmtrial;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarUtil {
	public static Calendar getCalendar() {
		return getCalendar(System.currentTimeMillis());
	}

	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	public static boolean isSameDay(Calendar a, Calendar b) {
	  // Compares only the year and day of year, so the time of day is ignored.
	  return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
	         a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	} 

	public static Calendar getCalendar(long timeInMs) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMs);
		return cal;
	}

	public static Calendar getCalendarToday() {
		return putToBeginningOfDay(new GregorianCalendar());
	}

	public static boolean isBeforeToday(Calendar cal) {
		return cal.before(CalendarUtil.getCalendarToday());
	}

	public static boolean isAfterToday(Calendar cal) {
		// True only for days after today, because a calendar later today is not before midnight
		// but still counts as today.
		return !cal.before(CalendarUtil.getCalendarToday()) && !CalendarUtil.isToday(cal);
	}

	public static boolean isToday(Calendar cal) {
		Calendar today = getCalendarToday();
		return today.get(Calendar.DAY_OF_YEAR) == cal
				.get(Calendar.DAY_OF_YEAR)
				&& today.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
	}
	
	public static boolean isTomorrow(Calendar cal) {
		Calendar tomorrow = getCalendarToday();
		// Adding one day of year rolls over into the next year, so the last day of a year is
		// followed correctly.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		return tomorrow.get(Calendar.DAY_OF_YEAR) == cal
				.get(Calendar.DAY_OF_YEAR)
				&& tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
	}

	/**
	 * Keeps the date of day and sets the time from minutes after midnight, e.g. 450 gives
	 * 07:30:00.000.
	 */
	public static Calendar getCalendarOnDay(Calendar day, int timeInMin) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(day.getTimeInMillis());
		cal.set(Calendar.HOUR_OF_DAY, timeInMin/60);
		cal.set(Calendar.MINUTE, timeInMin%60);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static int getMinutes(Calendar cal) {
		// Inverse of getCalendarOnDay's time: 07:30 gives 450.
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	public static Calendar add(Calendar cal, int hoursAdded, int minutesAdded, int secondsAdded) {
		cal.add(Calendar.HOUR_OF_DAY, hoursAdded);
		cal.add(Calendar.MINUTE, minutesAdded);
		cal.add(Calendar.SECOND, secondsAdded);
		return cal;
	}

	public static Calendar setToDayOf(Calendar cal, Calendar time) {
		cal.set(Calendar.YEAR, time.get(Calendar.YEAR));
		cal.set(Calendar.DAY_OF_YEAR, time.get(Calendar.DAY_OF_YEAR));
		return cal;
	}
	
	/**
	 * Each putToBeginning method zeroes its own field and delegates to the next smaller unit, down
	 * to milliseconds.
	 */
	public static Calendar putToBeginningOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return putToBeginningOfHour(cal);
	}
	
	public static Calendar putToBeginningOfHour(Calendar cal) {
		cal.set(Calendar.MINUTE, 0);
		return putToBeginningOfMinute(cal);
	}
	
	public static Calendar putToBeginningOfMinute(Calendar cal) {
		cal.set(Calendar.SECOND, 0);
		return putToBeginningOfSecond(cal);
	}
	
	public static Calendar putToBeginningOfSecond(Calendar cal) {
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	public static String getTimeStr(long time) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		// Locale.ENGLISH keeps the digits fixed whatever the device locale, and the time zone is
		// the default one.
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss", Locale.ENGLISH);
		return df.format(calendar.getTime());
	}
}
