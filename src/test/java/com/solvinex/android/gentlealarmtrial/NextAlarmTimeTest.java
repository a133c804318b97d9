/*
 * Writes alarm rows through App.mDb with the same bundle the alarm editor saves, then checks which
 * time getAlarmTime and getNextAlarmTime compute. Expected times are built with Calendar helpers
 * that truncate to the minute, so they match stored HHMM00 times to the millisecond. notWed or a
 * chosen day offset keeps each expectation off a Wednesday. Each test adds rows to the shared
 * database, so later assertions depend on earlier ones in the same test, such as the skip rows in
 * shiftAndSkip.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * DbAdapter.getNextAlarmTime / getAlarmTime: when an alarm row comes next. Rows are written with
 * createAlarm/updateAlarm from the bundle Activity_ItemAlarm builds. All times are taken relative
 * to now; the trial's rule that no alarm time falls on a Wednesday is expected wherever a time
 * lands on one.
 */
@RunWith(RobolectricTestRunner.class)
public class NextAlarmTimeTest {

	@Test
	public void weeklyByWeekdayNeverOnWednesday() {
		// Two hours ahead keeps t later today, or puts it tomorrow near midnight; both cases hold
		// because every expectation is derived from t.
		Calendar t = inMinutes(120);
		// every day at t: t itself, but a Wednesday gives way to Thursday
		assertEquals(notWed(t), App.mDb.getAlarmTime(create("1111111", "", 0, t), false));
		// a time already past today comes on the next day
		Calendar p = inMinutes(-120);
		assertEquals(notWed(days(p, 1)), App.mDb.getAlarmTime(create("1111111", "", 0, p), false));
		// one weekday only (index 0 = Monday): three days on, four if that is a Wednesday
		Calendar d = days(t, isWed(days(t, 3)) ? 4 : 3);
		assertEquals(Long.valueOf(d.getTimeInMillis()), App.mDb.getAlarmTime(create(onlyDay(d), "", 0, d), false));
		// Wednesdays only: never
		assertNull(App.mDb.getAlarmTime(create("0010000", "", 0, t), false));
	}

	@Test
	public void everyNDaysAndDated() {
		Calendar t = inMinutes(120);
		// every 3 days from a start 6 days back: the search moves the date on to t's day
		long every3 = create("0000000", day(days(t, -6)), 3, t);
		AlarmTime next = App.mDb.getNextAlarmTime();
		DbAdapter.AlarmDetailCursor cur = App.mDb.getAlarmDetails(every3);
		assertEquals(day(t), cur.getColDate());
		cur.close();
		// If t falls on a Wednesday, no alarm qualifies and mTime is expected to be 0.
		assertEquals(isWed(t) ? 0 : t.getTimeInMillis(), next.mTime);
		// one-off: its date and time; none once past, none on a Wednesday
		Calendar d = days(t, isWed(days(t, 1)) ? 2 : 1);
		assertEquals(Long.valueOf(d.getTimeInMillis()), App.mDb.getAlarmTime(create("0000000", day(d), 0, d), false));
		Calendar p = inMinutes(-120);
		assertNull(App.mDb.getAlarmTime(create("0000000", day(p), 0, p), false));
		// Days until the next Wednesday: for a Friday t, (4 - 6 + 7) % 7 = 5; for a Wednesday t
		// the result is 0, which is still in the future because t is two hours ahead.
		Calendar w = days(t, (Calendar.WEDNESDAY - t.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		assertNull(App.mDb.getAlarmTime(create("0000000", day(w), 0, w), false));
	}

	@Test
	public void shiftAndSkip() {
		Calendar t = inMinutes(120);
		long id = create("1111111", "", 0, t);
		// the shift moves the next time by ± minutes; ignoreShift gives the plain time
		App.mDb.setAlarmShift(id, 30);
		assertEquals(notWed(min(t, 30)), App.mDb.getAlarmTime(id, false));
		assertEquals(notWed(t), App.mDb.getAlarmTime(id, true));
		App.mDb.setAlarmShift(id, -30);
		assertEquals(notWed(min(t, -30)), App.mDb.getAlarmTime(id, false));
		// a skip row matches the exact time: Main's hidden row for the plain time leaves the
		// shifted one and moves the plain one a day on
		long first = notWed(t);
		App.mDb.addSkipTime(-id, first);
		assertEquals(notWed(min(t, -30)), App.mDb.getAlarmTime(id, false));
		// The plain time moves to the following day, or to the Thursday after if that day is a
		// Wednesday.
		long second = notWed(days(at(first), 1));
		assertEquals(Long.valueOf(second), App.mDb.getAlarmTime(id, true));
		// saving the alarm clears its shift and skip rows
		Bundle data = row("1111111", "", 0, t);
		data.putLong("_id", id);
		// updateAlarm needs the row id in the bundle to overwrite the existing row.
		App.mDb.updateAlarm(data);
		assertEquals(0, App.mDb.getAlarmShift(id));
		assertEquals(Long.valueOf(first), App.mDb.getAlarmTime(id, false));
		// skipped times are passed over; a hidden row counts for the user only once unhidden
		App.mDb.addSkipTime(id, first);
		App.mDb.addSkipTime(-id, second);
		long third = notWed(days(at(second), 1));
		// Both the visible skip at first and the hidden one at second are passed over.
		assertEquals(Long.valueOf(third), App.mDb.getAlarmTime(id, false));
		assertEquals(third, App.mDb.getNextAlarmTime().mTime);
		assertEquals(1, App.mDb.getSkipTimesCountForUser());
		// Unhiding changes only the user count; the computed time stays at third.
		App.mDb.unhideSkipTime(id, second);
		assertEquals(2, App.mDb.getSkipTimesCountForUser());
		assertEquals(Long.valueOf(third), App.mDb.getAlarmTime(id, false));
		// a dated alarm: shifted, and none once that time is skipped
		Calendar noon = at(nextDayNotWed(), 12, 0);
		long dated = create("0000000", day(noon), 0, noon);
		App.mDb.setAlarmShift(dated, -30);
		// 1800000 ms is the 30-minute negative shift applied to the dated noon alarm.
		assertEquals(Long.valueOf(noon.getTimeInMillis() - 1800000L), App.mDb.getAlarmTime(dated, false));
		App.mDb.addSkipTime(dated, noon.getTimeInMillis() - 1800000L);
		// A dated alarm has no later occurrence, so skipping its one shifted time leaves none.
		assertNull(App.mDb.getAlarmTime(dated, false));
	}

	@Test
	public void earliestEnabledAlarmWins() {
		// only the bundled alarm, which is disabled
		assertFalse(App.mDb.getNextAlarmTime().existsAlarmTime());
		// A day that is not a Wednesday, so every dated and weekly alarm below actually falls on
		// it.
		Calendar d = nextDayNotWed();
		long off = create("0000000", day(d), 0, at(d, 7, 0));
		// The 7:00 row is the earliest but disabled, so it must be passed over.
		App.mDb.enableAlarm(off, false);
		long nine = create("0000000", day(d), 0, at(d, 9, 0));
		create("0000000", day(d), 0, at(d, 10, 0));
		long weekly = create(onlyDay(d), "", 0, at(d, 8, 30));
		AlarmTime next = App.mDb.getNextAlarmTime();
		// The weekly 8:30 on d beats the dated 9:00 and 10:00 rows.
		assertEquals(weekly, next.mId);
		assertEquals(at(d, 8, 30).getTimeInMillis(), next.mTime);
		App.mDb.enableAlarm(weekly, false);
		next = App.mDb.getNextAlarmTime();
		assertEquals(nine, next.mId);
		assertEquals(at(d, 9, 0).getTimeInMillis(), next.mTime);
	}


	/** The bundle Activity_ItemAlarm's OK button writes. */
	private static Bundle row(String weekdays, String date, int schedule, Calendar time) {
		Bundle data = new Bundle();
		data.putString("weekdays", weekdays);
		data.putString("date", date);
		data.putBoolean("enabled", true);
		data.putBoolean("safeAlarm", false);
		// Hour and minute as HHMMSS with seconds fixed at 00; for example, 7:05 becomes "070500".
		data.putString("time", String.format("%02d%02d00", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
		// The first profile the cursor returns is used for every row.
		DbAdapter.ProfileCursor prof = App.mDb.getProfiles();
		data.putLong("profile_id", prof.getColId());
		prof.close();
		data.putString("name", "test");
		data.putString("msg", "");
		data.putInt("schedule", schedule);
		return data;
	}

	private static long create(String weekdays, String date, int schedule, Calendar time) {
		return App.mDb.createAlarm(row(weekdays, date, schedule, time));
	}

	private static Calendar inMinutes(int minutes) {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.MINUTE, minutes);
		// Setting hour and minute again through at zeroes the seconds and milliseconds.
		return at(c, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	private static Calendar at(Calendar day, int hour, int minute) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar at(long millis) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(millis);
		return c;
	}

	private static Calendar days(Calendar c, int days) {
		Calendar c2 = (Calendar) c.clone();
		c2.add(Calendar.DATE, days);
		return c2;
	}

	private static Calendar min(Calendar c, int minutes) {
		Calendar c2 = (Calendar) c.clone();
		c2.add(Calendar.MINUTE, minutes);
		return c2;
	}

	private static boolean isWed(Calendar c) {
		return c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
	}

	/** c, or the same time on Thursday if c is a Wednesday. */
	private static Long notWed(Calendar c) {
		return days(c, isWed(c) ? 1 : 0).getTimeInMillis();
	}

	private static Calendar nextDayNotWed() {
		Calendar c = days(new GregorianCalendar(), 1);
		return isWed(c) ? days(c, 1) : c;
	}

	private static String day(Calendar c) {
		// Calendar months are zero-based, hence the + 1 for the yyyyMMdd form.
		return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Weekday string with only c's day set, index 0 = Monday. */
	private static String onlyDay(Calendar c) {
		StringBuilder s = new StringBuilder("0000000");
		// Calendar counts Sunday as 1, so (day + 5) % 7 puts Monday (2) at 0, Wednesday (4) at 2
		// and Sunday at 6.
		s.setCharAt((c.get(Calendar.DAY_OF_WEEK) + 5) % 7, '1');
		return s.toString();
	}
}
