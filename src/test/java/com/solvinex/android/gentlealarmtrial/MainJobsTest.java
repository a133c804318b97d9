/*
 * Exercises jobs Activity_Main runs itself. The first is the startup chain of trial notice,
 * storage-permission request and a push message fetched from the local stub DownloadServer. The
 * others are ending a snoozed cycle through the Dismiss button and reporting the wake-up to the
 * sleep tracker when an alarm is dismissed. Tests share the application's preferences, the static
 * App fields reset in setUp, and the started-activity and broadcast queues. Helpers drain those
 * queues before each click so later lookups see only that click's effects. Tests that need no
 * network go offline first, so Main skips the fetch.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.DownloadServer;

/**
 * Main's own jobs: the online part of the startup sequence (the vendor push message), ending an
 * ongoing alarm cycle from Main and the sleep-tracker punch-out on dismiss.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Preferences.setVSEula(app);
		// App's alarm and night-display flags are static and outlive a single activity, so each
		// test starts with them cleared.
		App.mAlarmUIActive = false;
		App.mAlarmIntentInfo = null;
		App.mNightdisplayActive = false;
	}

	/** Startup: trial notice, storage request, then the served push message; "never" keeps it away. */
	@Test
	public void startupShowsServedPushMessageUntilNever() throws Exception {
		// The stub serves this file; its first line is expected as the dialog title and its second
		// as the message.
		List<String> served = Files.readAllLines(new File(DownloadServer.FOLDER, "ga_1.txt").toPath(), StandardCharsets.UTF_8);
		// Zero lets the push message show; tapping "never" is expected to store 1.
		Preferences.setVSInfoPush(app, 0);
		Preferences.setPrefBool(app, Preferences.XML_BOOL_SLEEPBOT, false);
		// The server is stopped in finally so it does not outlive a failed assertion.
		DownloadServer.start();
		try {
			Activity_Main main = Robolectric.buildActivity(Activity_Main.class, new Intent(app, Activity_Main.class)).setup().get();
			click(awaitTrialNotice(), R.id.buttonRight);	// "not now"
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// After the trial notice closes, Main explains the storage request in an alert before
			// asking for the permission.
			assertEquals(app.getString(R.string.msg_permission_storage), shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
			assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// The shadow only records the request, so after the shadow application grants it the
			// result is delivered to Main by hand.
			main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[] { PackageManager.PERMISSION_GRANTED });
			idle();

			// a new install skips the update notice: the push message comes next
			Dialog push = ShadowDialog.getLatestDialog();
			assertTrue(push.isShowing());
			assertEquals(served.get(0), title(push));
			assertEquals(served.get(1), ((TextView) push.findViewById(R.id.message)).getText().toString().trim());
			assertEquals(app.getString(R.string.button_show_never), ((TextView) push.findViewById(R.id.buttonRight)).getText().toString());
			click(push, R.id.buttonRight);
			assertFalse(push.isShowing());
			assertEquals(1, Preferences.getVSInfoPush(app));
			// After "never", the next queued start is the user guide.
			assertEquals(Activity_Userguide.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

			// next start: the same message is fetched again but not shown
			Robolectric.buildActivity(Activity_Main.class, new Intent(app, Activity_Main.class)).setup();
			click(awaitTrialNotice(), R.id.buttonRight);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			DownloadServer.stop();
		}
	}

	/**
	 * A snoozed cycle shows Dismiss on Main, but the expired build's onResume cancels it first;
	 * behind that, a rotation brings the button back and Dismiss + OK ends the cycle and punches out.
	 */
	@Test
	public void dismissOnMainEndsOngoingCycle() {
		offline();
		// The tracker preference is on, so the dismiss must also punch out.
		Preferences.setPrefBool(app, Preferences.XML_BOOL_SLEEPBOT, true);
		long id = createAlarm();
		// Gives the cycle a start time and a scheduled snooze before Main opens, so Main sees an
		// ongoing cycle.
		startSnoozedCycle(id);
		ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class,
				new Intent(app, Activity_Main.class)).setup();
		Activity_Main main = controller.get();
		idle();
		// expired: power off, the snooze cancelled, no Dismiss button
		assertEquals(View.GONE, main.findViewById(R.id.dismiss).getVisibility());
		// A stored id of -1 shows that the scheduled snooze was cancelled.
		assertEquals(-1L, (long) Preferences.getVSId(app));

		// The cycle is rebuilt because onResume cleared it; the rotation then recreates the
		// activity through the same controller.
		startSnoozedCycle(id);
		Configuration rotated = new Configuration(app.getResources().getConfiguration());
		// Flipping the current orientation guarantees a real change whichever way the emulated
		// device starts.
		rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(rotated);
		main = controller.get();
		View dismiss = main.findViewById(R.id.dismiss);
		assertEquals(View.VISIBLE, dismiss.getVisibility());
		// Both queues are emptied so assertPunchedOut and lastSent see only what the dismiss
		// sends.
		drainStarted();
		shadowOf(app).clearBroadcastIntents();
		// Lower bound for the wake time the tracker broadcast must carry.
		long before = System.currentTimeMillis();
		dismiss.performClick();
		idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.text_dismiss_alarm), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		click(confirm, R.id.buttonLeft);

		// A begin time of 0 means no cycle is running; the one-off alarm must also be disabled,
		// and both the dismissed and finished broadcasts must have gone out.
		assertEquals(0L, Preferences.getVSAlarmTimeBegin(app));
		assertFalse(TestSupport.isEnabled(id));
		assertNotNull(TestSupport.lastSent(app, "com.solvinex.android.gentlealarm.ALARM_DISMISSED"));
		assertNotNull(TestSupport.lastSent(app, "com.solvinex.android.gentlealarmtrial.ALARM_FINISHED"));
		assertEquals(View.GONE, main.findViewById(R.id.dismiss).getVisibility());
		assertPunchedOut(before);
	}

	/** The alarm screen's dismiss punches out of SleepBot and SleepMeter only with P:sb on. */
	@Test
	public void alarmDismissPunchesOutOnlyWithSleepTracker() {
		offline();
		long id = createAlarm();
		// False runs first, so the no-tracker case is checked before the preference is turned on
		// for the same alarm row.
		for (boolean sb : new boolean[] { false, true }) {
			Preferences.setPrefBool(app, Preferences.XML_BOOL_SLEEPBOT, sb);
			// Schedules the alarm as due now, so getCurrentAlarm has an alarm to hand to the alert
			// screen.
			Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, System.currentTimeMillis(), false);
			Activity_AlarmAlert alert = Robolectric.buildActivity(Activity_AlarmAlert.class, new Intent(app, Activity_AlarmAlert.class)
					.putExtra(App.ALARM_INTENT_EXTRA, new AlarmIntentInfo(Alarm.getCurrentAlarm(app), -1))).setup().get();
			idle();
			drainStarted();
			shadowOf(app).clearBroadcastIntents();
			long before = System.currentTimeMillis();
			alert.findViewById(R.id.dismissSmall).performClick();
			idle();
			// buttonLeft confirms in the dialog that dismissSmall opens.
			click(ShadowDialog.getLatestDialog(), R.id.buttonLeft);
			assertTrue(alert.isFinishing());
			if (sb) {
				assertPunchedOut(before);
			} else {
				// Without the preference, neither the broadcast nor a start into the tracker
				// package may happen.
				assertNull(TestSupport.lastSent(app, App.SLEEPMETER));
				assertNull(startedIn("com.quavoto.sleepbot"));
			}
		}
	}

	/** SleepBot's dialog-free wake-up and SleepMeter's wake time, both sent since {@code before}. */
	private void assertPunchedOut(long before) {
		// Starts into the tracker package are scanned, and the first one found must address its
		// IntentAPI component.
		Intent sleepBot = startedIn("com.quavoto.sleepbot");
		assertNotNull(sleepBot);
		assertEquals("com.quavoto.sleepbot.IntentAPI", sleepBot.getComponent().getClassName());
		assertEquals("android.intent.action.RUN", sleepBot.getAction());
		// The app identifies itself by its package name in "key" and sets "api" to 1.
		assertEquals(app.getPackageName(), sleepBot.getStringExtra("key"));
		assertEquals("", sleepBot.getStringExtra("secret"));
		assertEquals(1, sleepBot.getIntExtra("api", 0));
		// The wake-up is sent dialog-free and without a "Sleep" extra.
		assertTrue(sleepBot.getBooleanExtra("Wake up", false));
		assertTrue(sleepBot.getBooleanExtra("DialogFree", false));
		assertFalse(sleepBot.hasExtra("Sleep"));
		Intent sleepMeter = TestSupport.lastSent(app, App.SLEEPMETER);
		assertNotNull(sleepMeter);
		long wake = sleepMeter.getLongExtra(App.SLEEPMETER_WAKETIME, 0);
		// The wake time must fall between the captured start and now, and no bed time may be sent.
		assertTrue(wake >= before && wake <= System.currentTimeMillis());
		assertFalse(sleepMeter.hasExtra(App.SLEEPMETER_BEDTIME));
	}

	/** The state a snooze leaves: the cycle began 5 min ago, the snooze rings in the profile's snooze time. */
	private void startSnoozedCycle(long id) {
		// 5 * 60000 ms is 300000 ms, five minutes before now.
		Preferences.setVSAlarmTimeBegin(app, System.currentTimeMillis() - 5 * 60000L);
		assertTrue(Alarm.scheduleAlarm(app, id, Alarm.AlarmType.SNOOZE, 0, null, false));
	}

	/** A one-off alarm of the nap profile (no puzzle), due a minute ago. */
	private long createAlarm() {
		return TestSupport.createOneOffAlarm(App.mDb.getProfileFromName(app, app.getString(R.string.db_nap)), -1, false, "MainJobs");
	}

	/** Waits (bounded) for the background fetch to end in the trial notice. */
	private Dialog awaitTrialNotice() throws InterruptedException {
		String trial = app.getString(R.string.info_title_trial);
		// At most 200 passes of 25 ms, about five seconds; each pass runs the main looper so
		// results posted by the background fetch get shown.
		for (int i = 0; i < 200; i++) {
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof Dialog_Info && d.isShowing() && trial.equals(title(d))) {
				return d;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no trial notice");
	}

	private static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.title)).getText().toString();
	}

	private static void click(Dialog d, int buttonId) {
		d.findViewById(buttonId).performClick();
		idle();
	}

	private void offline() {
		// With no active network, Main skips the push fetch and goes straight to its dialogs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void drainStarted() {
		while (shadowOf(app).getNextStartedActivity() != null) { }
	}

	/** The first activity started into the package since the last drain (consumes the queue). */
	private Intent startedIn(String pkg) {
		Intent found = null;
		// The loop keeps popping after a match, so the queue is always empty afterwards, and only
		// the first match is kept.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (found == null && i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) {
				found = i;
			}
		}
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
