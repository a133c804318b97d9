/*
 * Tests UtilDateFormat directly against the fixed afternoon calendar pm. The date and time helpers
 * store a format as the dialogs do, then read the text the screens would show. The shared
 * App.mDateFormat only sees a changed preference after loadUserFormatMain or loadUserFormatWidget.
 * The cases that use the phone's 12/24 setting build a fresh UtilDateFormat after changing it.
 * Invalid patterns show the system text on the screens and the date_invalid_format string in the
 * dialogs' example. The static parsers for alarm-row strings are checked separately, including
 * their fixed fallback.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * UtilDateFormat: the date and time texts of the clock, alarm list, widget and notifications in
 * the formats the date/time dialogs store, and the date/time strings of alarm rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// Saturday, 7 March 2026, 14:05:00
	private final Calendar pm = new GregorianCalendar(2026, Calendar.MARCH, 7, 14, 5, 0);

	@Test
	public void dateFormats() {
		UtilDateFormat f = App.mDateFormat;
		// "system", the default: the system date with the weekday put in front
		assertTrue(f.showSystemDate());
		// The weekday text "Sat, " is put in front of whatever the system date format gives.
		assertEquals("Sat, " + android.text.format.DateFormat.getDateFormat(app).format(pm.getTime()), f.getDate(pm));
		// the user's letters as the help lists them; an apostrophe stays literal
		assertEquals("Sat, Mar 7", date("w, n d"));
		// D and M pad to two digits and Y gives four, while d/m/y below drop the padding and give
		// a two-digit year.
		assertEquals("07.03.2026", date("D.M.Y"));
		assertEquals("7/3/26'", date("d/m/y'"));
		// none: no date shown
		date("");
		assertFalse(f.showDate());
		// a pattern that cannot be formatted: the system date, and "invalid" in the dialog's example
		assertEquals(f.getSystemDate(pm), date("b"));
		assertEquals(app.getString(R.string.date_invalid_format), f.formatCustomDate("b", pm));
		// the widget has its own format
		Preferences.setPrefWidgetDateFormat(app, "n d");
		f.loadUserFormatWidget();
		// The widget's format is reloaded on its own through loadUserFormatWidget and leaves the
		// main clock's format alone.
		assertEquals("Mar 7", f.getWidgetDate(pm));
	}

	@Test
	public void timeFormats() {
		UtilDateFormat f = App.mDateFormat;
		Calendar pmSec = (Calendar) pm.clone();
		pmSec.set(Calendar.SECOND, 9);
		// custom 12 h: user k is the 12-hour field, {am|pm} the text before/after noon
		time("k:m{ am| pm}");
		assertFalse(f.is24());
		assertEquals("2:05 pm", f.getTimeWithAmPm(pm));
		assertEquals("2:05", f.getTimeWithoutAmPm(pm));
		// The seconds variant puts :09 before the am/pm text.
		assertEquals("2:05:09 pm", f.getTimeSecWithAmPm(pmSec));
		// true selects the before-noon text, leading space kept.
		assertEquals(" am", f.getTimeAmPm(true));
		// custom 24 h: user h
		time("h:m");
		assertTrue(f.is24());
		assertEquals("14:05", f.getTimeWithAmPm(pm));
		// an unclosed brace: "invalid" in the dialog's example, the system time on the screens
		assertEquals(app.getString(R.string.date_invalid_format), f.formatCustomTime("h:m{am", pm));
		time("h:m{am");
		// Once stored, the invalid format makes the screen time equal the system time.
		assertEquals(f.getSystemTimeWithAmPm(pm), f.getTimeWithAmPm(pm));
		assertTrue(f.showSystemTime());
		// "system": the phone's 12/24 h setting
		Preferences.setPrefTimeFormat(app, "system");
		// The 12/24 setting is read when the formatter is built, hence the new UtilDateFormat
		// after each change.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		f = new UtilDateFormat(app);
		assertTrue(f.is24());
		assertEquals("14:05", f.getTimeWithAmPm(pm));
		assertEquals("14:05:09", f.getTimeSecWithAmPm(pmSec));
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		f = new UtilDateFormat(app);
		assertFalse(f.is24());
		assertEquals("2:05 PM", f.getTimeWithAmPm(pm));
		assertEquals("2:05:09 PM", f.getTimeSecWithAmPm(pmSec));
	}

	@Test
	public void alarmDateAndTimeStrings() {
		// yyyyMMdd of a dated alarm row; anything else gives the fixed date 1 Feb 2000
		assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 7).getTimeInMillis(),
				UtilDateFormat.dateStrToCalendar("20260307").getTimeInMillis());
		long fallback = new GregorianCalendar(2000, Calendar.FEBRUARY, 1).getTimeInMillis();
		// Empty, null and a seven-digit string all give the same fallback calendar.
		assertEquals(fallback, UtilDateFormat.dateStrToCalendar("").getTimeInMillis());
		assertEquals(fallback, UtilDateFormat.dateStrToCalendar(null).getTimeInMillis());
		assertEquals(fallback, UtilDateFormat.dateStrToCalendar("2026037").getTimeInMillis());
		// HHmm or HHmmss set the time of day on the given date
		Calendar day = new GregorianCalendar(2026, Calendar.MARCH, 7, 14, 5, 9);
		// With HHmm the seconds stay those of day, 9. With HHmmss the string's 15 replaces them.
		assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 7, 7, 30, 9).getTimeInMillis(),
				UtilDateFormat.timeStrToCalendar(day, "0730").getTimeInMillis());
		assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 7, 7, 30, 15).getTimeInMillis(),
				UtilDateFormat.timeStrToCalendar(day, "073015").getTimeInMillis());
	}


	/** Stores a date format as the date dialog's OK does and returns the clock's date. */
	private String date(String format) {
		// Without loadUserFormatMain the shared formatter would go on using the previous format.
		Preferences.setPrefDateFormat(app, format);
		App.mDateFormat.loadUserFormatMain();
		return App.mDateFormat.getDate(pm);
	}

	/** Stores a time format as the time dialog's OK does. */
	private void time(String format) {
		Preferences.setPrefTimeFormat(app, format);
		App.mDateFormat.loadUserFormatMain();
	}
}
