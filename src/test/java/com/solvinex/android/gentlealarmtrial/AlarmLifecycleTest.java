/*
 * Robolectric tests that follow an alarm from arming to its end: firing from the list,
 * Receiver_Alarm turning the armed broadcast into the alert screen, snooze and dismiss on that
 * screen, how the snooze length shrinks, and what happens when the sound runs out with no
 * response. Alarms come from TestSupport. Arming is read back from the shadow AlarmManager, and
 * started activities and broadcasts from the shadow application. setUp resets the App statics for
 * alert, intent info and night display, since they persist between tests in one process.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Adapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * Alarm lifecycle: fire from the list, delivery by Receiver_Alarm, snooze, dismiss,
 * snooze length, and what happens when the alarm sound ends with nobody reacting.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmLifecycleTest {

	private Application app;
	private ShadowAlarmManager alarmManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Preferences.setVSEula(app);
		App.mAlarmUIActive = false;
		App.mAlarmIntentInfo = null;
		App.mNightdisplayActive = false;
	}

	/** List → long press → "Fire": the armed broadcast reaches Receiver_Alarm, which opens the alarm screen (not on Wednesdays). */
	@Test
	public void fireFromListRingsExceptOnWednesday() throws Exception {
		long id = createAlarm(R.string.db_nap, false);
		Activity_ListAlarms list = Robolectric.buildActivity(Activity_ListAlarms.class).setup().get();
		idle();
		// The long press opens the context menu as an alert dialog; its adapter holds MenuItems,
		// which are matched by title so the test does not rely on item position.
		list.getListView().getChildAt(0).performLongClick();
		idle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		Adapter items = menu.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (app.getString(R.string.context_fire).equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				menu.clickOnItem(i);
			}
		}
		idle();
		assertTrue(list.isFinishing());
		assertTrue(Preferences.getVSPlayAsTest(app));
		// Fire is expected to finish the list, mark test play and arm ALARM_ALERT for now or
		// earlier.
		ShadowAlarmManager.ScheduledAlarm armed = alarmManager.getNextScheduledAlarm();
		assertEquals("com.solvinex.android.gentlealarmtrial.ALARM_ALERT", shadowOf(armed.operation).getSavedIntent().getAction());
		assertTrue(armed.triggerAtTime <= System.currentTimeMillis());

		// Drains the activities started so far, so the next read is the one the broadcast starts.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		// The day is read before and after sending; if midnight passes in between, neither branch
		// asserts, so the test cannot fail at the day boundary.
		boolean wednesday = isWednesday();
		// send delivers the saved broadcast the way AlarmManager would.
		armed.operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		if (wednesday && isWednesday()) {
			assertNull(started);
		} else if (!wednesday && !isWednesday()) {
			assertNotNull(started);
			assertEquals(Activity_AlarmAlert.class.getName(), started.getComponent().getClassName());
			// NEW_TASK is required because the activity is started from a receiver rather than an
			// activity.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			AlarmIntentInfo info = started.getParcelableExtra(App.ALARM_INTENT_EXTRA);
			assertEquals(id, info.mAlarmId);
			assertEquals(Alarm.AlarmType.MAIN_ALARM.ordinal(), info.mAlarmType);
			assertTrue(info.mAlarmPlayAsTest);
		}
	}

	/** Snooze button: SNOOZE armed after the profile's snooze, count +1, ALARM_SNOOZED, back to Main. */
	@Test
	public void snoozeButtonArmsSnoozeAndGoesToMain() {
		long id = createAlarm(R.string.db_nap, false);
		Activity_AlarmAlert alert = startAlert(id, false);
		// before and after bracket the click, so the armed time can be checked against that
		// window.
		long before = System.currentTimeMillis();
		alert.findViewById(R.id.snoozeSmall).performClick();
		idle();
		long after = System.currentTimeMillis();

		assertTrue(alert.isFinishing());
		assertEquals(Alarm.AlarmType.SNOOZE, Preferences.getVSType(app));
		assertEquals(id, (long) Preferences.getVSId(app));
		assertEquals(1, Preferences.getVSAlarmCntSnoozes(app));
		// The nap profile is expected to snooze 480 s on the first snooze.
		assertArmedIn(before, after, 480);
		assertTrue(TestSupport.sent(app, "com.solvinex.android.gentlealarm.ALARM_SNOOZED"));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
		// The exit extra means the main screen closes itself right after coming up.
		assertTrue(main.getBooleanExtra("exit", false));
	}

	/** Dismiss + confirm: a one-off alarm is disabled (a test play leaves it), begin time cleared, broadcasts, Main (unlicensed). */
	@Test
	public void dismissDisablesOneOffAlarmUnlessTest() {
		long id = createAlarm(R.string.db_nap, false);
		// A test play is dismissed first and must leave the one-off alarm enabled.
		dismiss(startAlert(id, true));
		assertTrue(TestSupport.isEnabled(id));

		Activity_AlarmAlert alert = startAlert(id, false);
		// A begin time is recorded while ringing, and the dismiss is expected to reset it to 0.
		assertTrue(Preferences.getVSAlarmTimeBegin(app) > 0);
		dismiss(alert);

		assertTrue(alert.isFinishing());
		assertFalse(TestSupport.isEnabled(id));
		assertEquals(0L, Preferences.getVSAlarmTimeBegin(app));
		assertTrue(TestSupport.sent(app, "com.solvinex.android.gentlealarm.ALARM_DISMISSED"));
		assertTrue(TestSupport.sent(app, "com.solvinex.android.gentlealarmtrial.ALARM_FINISHED"));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
		// Without the exit extra, the main screen stays open after a dismiss.
		assertFalse(main.hasExtra("exit"));

		// a radio alarm is dismissed the same way
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
		Bundle prof = App.mDb.setBundleProfile(null, App.mDb.getProfiles(App.mDb.getProfileFromName(app, app.getString(R.string.db_nap))));
		prof.putString(DbAdapter.ProfileCursor.NAME, "Radio");
		prof.putInt(DbAdapter.ProfileCursor.SOUNDTYPE, Media.SoundType.RADIOLINE.ordinal());
		long radio = TestSupport.createOneOffAlarm(App.mDb.createProfile(prof), -1, false, "Radio");
		alert = startAlert(radio, false);
		dismiss(alert);
		assertTrue(alert.isFinishing());
		assertFalse(TestSupport.isEnabled(radio));
	}

	/** Snooze length = snooze − count × factor, never below the factor; a chosen length is taken as is. */
	@Test
	public void snoozeLengthShrinksDownToFactor() {
		long id = createAlarm(R.string.db_workday, false);	// snooze 480 s, factor 120 s
		// Trace: 480 − 0×120 = 480, then 360, 240, 120, and 480 − 4×120 = 0 is raised to the
		// factor, 120.
		int[] expected = { 480, 360, 240, 120, 120 };
		for (int cnt = 0; cnt < expected.length; cnt++) {
			// Setting the count directly tests only the length calculation; assertArmedIn needs
			// exactly one armed alarm, so each call must replace the previous snooze.
			Preferences.setVSAlarmCntSnoozes(app, cnt);
			long before = System.currentTimeMillis();
			assertTrue(Alarm.scheduleAlarm(app, id, Alarm.AlarmType.SNOOZE, 0, null, false));
			assertArmedIn(before, System.currentTimeMillis(), expected[cnt]);
		}
		long before = System.currentTimeMillis();
		// A non-zero length of 300 s wins over both the profile and the count.
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.SNOOZE, 300, null, false);
		assertArmedIn(before, System.currentTimeMillis(), 300);
	}

	/** Sound ends unanswered: without safe alarm snooze + missed notice; with it the safe alarm plays first. */
	@Test
	public void unansweredAlarmSnoozesAfterSafeAlarm() {
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		Activity_AlarmAlert alert = startAlert(createAlarm(R.string.db_nap, false), false);	// plays 180 s
		// 181 s is one second past the 180 s play time, so the end-of-sound handling runs.
		idleFor(181);
		assertTrue(alert.isFinishing());
		assertEquals(Alarm.AlarmType.SNOOZE, Preferences.getVSType(app));
		assertNotNull(shadowOf(nm).getNotification(App.NOTIFICATION_MISSED_ALARM));

		alert = startAlert(createAlarm(R.string.db_nap, true), false);
		// Starting a new alarm is expected to clear the missed notice left by the first run.
		assertNull(shadowOf(nm).getNotification(App.NOTIFICATION_MISSED_ALARM));
		idleFor(181);
		// With a safe alarm the screen stays open and a SAFEALARM begin broadcast follows, with no
		// missed notice yet.
		assertFalse(alert.isFinishing());
		assertEquals("SAFEALARM", TestSupport.lastSent(app, "com.solvinex.android.gentlealarm.ALARM_BEGIN").getStringExtra("type"));
		assertNull(shadowOf(nm).getNotification(App.NOTIFICATION_MISSED_ALARM));
		// A second 181 s lets the safe alarm run out, after which the plain path follows: snooze
		// plus missed notice.
		idleFor(181);
		assertTrue(alert.isFinishing());
		assertEquals(Alarm.AlarmType.SNOOZE, Preferences.getVSType(app));
		assertNotNull(shadowOf(nm).getNotification(App.NOTIFICATION_MISSED_ALARM));
	}

	/** Arms the alarm as ringing now and starts the alert screen with the intent Receiver_Alarm builds. */
	private Activity_AlarmAlert startAlert(long id, boolean playAsTest) {
		// playAsTest is stored with the armed alarm, so a test play can later leave a one-off
		// alarm enabled.
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, System.currentTimeMillis(), playAsTest);
		Intent i = new Intent(app, Activity_AlarmAlert.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		i.putExtra(App.ALARM_INTENT_EXTRA, new AlarmIntentInfo(Alarm.getCurrentAlarm(app), -1));
		Activity_AlarmAlert a = Robolectric.buildActivity(Activity_AlarmAlert.class, i).setup().get();
		idle();
		// Started activities and broadcasts are drained, so assertions see only what comes after.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		shadowOf(app).clearBroadcastIntents();
		return a;
	}

	private void dismiss(Activity_AlarmAlert a) {
		a.findViewById(R.id.dismissSmall).performClick();
		idle();
		// buttonLeft in the dialog that dismissSmall opens is the confirming choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeft).performClick();
		idle();
	}

	/** A one-off alarm of the given profile, due a minute ago. */
	private long createAlarm(int profileName, boolean safeAlarm) {
		return TestSupport.createOneOffAlarm(App.mDb.getProfileFromName(app, app.getString(profileName)), -1, safeAlarm, "Lifecycle");
	}

	private void assertArmedIn(long before, long after, int seconds) {
		// Exactly one alarm must be armed, and its time must fall between before and after, each
		// shifted by the expected seconds; for 480 that adds 480000 ms to both ends.
		List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
		assertEquals(1, armed.size());
		long at = armed.get(0).triggerAtTime;
		assertTrue(at + " not " + seconds + " s ahead", at >= before + seconds * 1000L && at <= after + seconds * 1000L);
	}

	private static boolean isWednesday() {
		// Uses the local calendar of the default time zone.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
