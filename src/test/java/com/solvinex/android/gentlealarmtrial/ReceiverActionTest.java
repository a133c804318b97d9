/*
 * Sends control and system broadcasts to the application and idles the main looper so the manifest
 * receiver handles them. The effects are then read from App.mDb, Preferences and the shadow
 * AlarmManager. The first test walks one alarm through set, power off, disable and enable. The
 * second test checks the delayed init at boot and the 30-minute guard on re-init after a time
 * change, using the stored alarm id as the sign that rescheduling ran.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The broadcast control API and the boot/time-change re-init of Receiver_Action,
 * delivered through the manifest receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverActionTest {

	/**
	 * JUnit makes a new instance for each test, so this field is read fresh every time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** SET_ALARM stores the alarm (month 1-based), POWER switches P:power, ENABLE_ALARM toggles the named alarm and enabling powers on; the expired build arms nothing. */
	@Test
	public void setEnableAndPowerBroadcasts() {
		Intent set = new Intent("com.solvinex.android.gentlealarm.SET_ALARM")
				.putExtra("name", "Tasker").putExtra("hour", 7).putExtra("minutes", 5)
				.putExtra("day", 3).putExtra("month", 3).putExtra("message", "from tasker");
		send(set);
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails("Tasker");
		assertNotNull(c);
		// Time is stored as HHMMSS, so 7 h 5 min becomes "070500".
		assertEquals("070500", c.getColTime());
		Calendar when = new GregorianCalendar();
		// The broadcast's month 3 must land on Calendar.MARCH, which is 2 in zero-based form, so
		// this checks the shift from 1-based months.
		when.set(Calendar.MONTH, Calendar.MARCH);
		when.set(Calendar.DAY_OF_MONTH, 3);
		when.set(Calendar.HOUR_OF_DAY, 7);
		when.set(Calendar.MINUTE, 5);
		when.set(Calendar.SECOND, 0);
		// The expected date is the next 3 March at 07:05. If the test runs in May, that moment has
		// passed, so the year is the next one and the string becomes that year followed by "0303".
		int year = when.before(new GregorianCalendar()) ? when.get(Calendar.YEAR) + 1 : when.get(Calendar.YEAR);
		assertEquals(year + "0303", c.getColDate());
		assertTrue(c.getColEnabled());
		long id = c.getColId();
		c.close();
		// Storing an enabled alarm also switches power on.
		assertTrue(Preferences.getVSPower(app));
		// expired build: nothing is armed
		assertEquals(-1L, (long) Preferences.getVSId(app));

		send(new Intent("com.solvinex.android.gentlealarm.POWER").putExtra("power", false));
		assertFalse(Preferences.getVSPower(app));

		send(new Intent("com.solvinex.android.gentlealarm.ENABLE_ALARM").putExtra("name", "Tasker").putExtra("enable", false));
		assertFalse(enabled(id));
		// Power stays off after the disable, so that the enable below has a change to show.
		assertFalse(Preferences.getVSPower(app));

		send(new Intent("com.solvinex.android.gentlealarm.ENABLE_ALARM").putExtra("name", "Tasker").putExtra("enable", true));
		assertTrue(enabled(id));
		assertTrue(Preferences.getVSPower(app));
	}

	/** BOOT_COMPLETED asks AlarmManager for ALARM_INIT in 120 s; TIME_SET reschedules only if the last re-init is over 30 min old. */
	@Test
	public void bootAndTimeChangeReinit() {
		ShadowAlarmManager sam = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = sam.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals("com.solvinex.android.gentlealarm.ALARM_INIT", shadowOf(alarm.operation).getSavedIntent().getAction());
		// The trigger must lie 120000 ms after some moment between `before` and this check. This
		// bounds it on both sides without fixing the clock.
		assertTrue(alarm.getTriggerAtMs() >= before + 120000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 120000);

		// a stale stored alarm id shows whether the reschedule ran (the expired build clears it)
		long longAgo = System.currentTimeMillis() - 31 * 60 * 1000;
		Preferences.setVSLastReceiverInit(app, longAgo);
		Preferences.setVSId(app, 77L);
		// The re-init stamps a newer last-init time and clears the stale id 77 to -1.
		send(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(Preferences.getVSLastReceiverInit(app) > longAgo);
		assertEquals(-1L, (long) Preferences.getVSId(app));

		// The stamp is now fresh, so a second change within 30 minutes leaves both the stamp and
		// id 77 as they are.
		long last = Preferences.getVSLastReceiverInit(app);
		Preferences.setVSId(app, 77L);
		send(new Intent(Intent.ACTION_TIME_CHANGED));
		assertEquals(last, Preferences.getVSLastReceiverInit(app));
		assertEquals(77L, (long) Preferences.getVSId(app));
	}

	private void send(Intent intent) {
		// Broadcasts are queued to the main looper; idling makes the receiver run before the
		// caller reads the results.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean enabled(long id) {
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails(id);
		boolean on = c.getColEnabled();
		// Closed before returning so the cursor is not left open.
		c.close();
		return on;
	}
}
