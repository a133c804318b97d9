/*
 * Robolectric tests for three alarm extras: the math puzzle that guards dismissal, the low-battery
 * alarm raised while the night display runs, and the next-alarm notification together with its
 * settings dialog. Each test builds its alarm through App.mDb and TestSupport, drives activities
 * and dialogs with clicks, and advances the main looper through idle helpers so posted work and
 * delays run. setUp calls Preferences.setVSEula and clears App.mAlarmUIActive, because that
 * process-wide static outlives a single test.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dismiss puzzle, the battery-low alarm from the night display and the next-alarm
 * notification with its settings dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmExtrasTest {

	private Application app;
	private AlarmManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Preferences.setVSEula(app);
		App.mAlarmUIActive = false;
	}

	/** A profile with the math puzzle: dismiss opens it; wrong answer buzzes, toasts and keeps ringing; solving dismisses; Back cancels. */
	@Test
	public void mathPuzzleGuardsDismiss() {
		// The nap profile is copied into a bundle, renamed and given the math puzzle, then saved
		// through createProfile, leaving the stock profile unchanged.
		Bundle prof = App.mDb.setBundleProfile(null, App.mDb.getProfiles(App.mDb.getProfileFromName(app, app.getString(R.string.db_nap))));
		prof.putString(DbAdapter.ProfileCursor.NAME, "Math");
		prof.putInt(DbAdapter.ProfileCursor.PUZZLE, Dialog_Puzzle.PuzzleType.MATH.ordinal());
		long id = TestSupport.createOneOffAlarm(App.mDb.createProfile(prof), -1, false, "Extras");

		Activity_AlarmAlert alert = ring(id);
		Dialog_PuzzleMath puzzle = openPuzzle(alert);
		Button[] btn = { puzzle.findViewById(R.id.btn0), puzzle.findViewById(R.id.btn1), puzzle.findViewById(R.id.btn2) };
		// Clicking the first button whose label differs from the computed answer gives a wrong
		// answer without depending on button order.
		String answer = String.valueOf(solve(((TextView) puzzle.findViewById(R.id.equation)).getText().toString()));
		for (Button b : btn) {
			if (!answer.equals(b.getText().toString())) {
				b.performClick();
				break;
			}
		}
		idle();
		// 50 ms is the buzz expected after a wrong answer.
		assertEquals(50, shadowOf((Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(app.getString(R.string.text_puzzle_error), ShadowToast.getTextOfLatestToast());
		assertTrue(puzzle.isShowing());
		assertFalse(btn[0].isEnabled());	// locked for 6 s after a wrong answer
		assertFalse(alert.isFinishing());

		// Six seconds of looper time lift the lock. Each round then re-reads the equation and
		// clicks the button showing its result, so the puzzle is expected to present a new
		// equation after every correct answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The number of rounds comes from the XML preference, so the test follows whatever count
		// is configured.
		for (int n = Preferences.getXMLPrefPuzzleMathCnt(app); n > 0; n--) {
			answer = String.valueOf(solve(((TextView) puzzle.findViewById(R.id.equation)).getText().toString()));
			for (Button b : btn) {
				if (answer.equals(b.getText().toString())) {
					assertTrue(b.isEnabled());
					b.performClick();
				}
			}
			idle();
		}
		assertEquals(app.getString(R.string.text_puzzle_correct_all), ShadowToast.getTextOfLatestToast());
		// The dialog is only checked after one more second, which leaves room for a delayed close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(puzzle.isShowing());
		assertTrue(alert.isFinishing());
		assertTrue(TestSupport.sent(app, "com.solvinex.android.gentlealarm.ALARM_DISMISSED"));

		// Back closes the puzzle; the alarm goes on ringing
		alert = ring(id);
		puzzle = openPuzzle(alert);
		// Only ACTION_DOWN is sent; the assertions expect that alone to close the puzzle.
		puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(puzzle.isShowing());
		assertFalse(alert.isFinishing());
		assertFalse(TestSupport.sent(app, "com.solvinex.android.gentlealarm.ALARM_DISMISSED"));
	}

	/** Battery at ≤10 %, not charging, P:battery_10, alarm due within 12 h → BATTERY_ALARM in 10 s; at most once in 4 h. */
	@Test
	public void lowBatteryInNightDisplayArmsBatteryAlarm() {
		// commit rather than apply, so the preference is written before the night display reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("battery_10", true).commit();
		long id = TestSupport.createOneOffAlarm(App.mDb.getProfileFromName(app, app.getString(R.string.db_nap)), 60, false, "Extras");
		Preferences.setVSPower(app, true);
		// The night display is started first, because the battery broadcasts below are expected to
		// be handled there.
		Robolectric.buildActivity(Activity_Nightmode.class, new Intent(app, Activity_Nightmode.class)).setup();

		// expired build: the alarm due in 1 h is not scheduled, so there is nothing to warn about
		Alarm.scheduleNextAlarm(app, null);
		battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertNull(shadowOf(am).peekNextScheduledAlarm());

		// behind the gate: the alarm armed directly
		long due = System.currentTimeMillis() + 3600000L;
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, due, false);
		battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);	// quiet: the first warning started the 4 h pause, though it armed nothing
		assertEquals(due, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		// Backdating the last battery alarm by 5 h puts it outside the 4 h pause, so the next two
		// broadcasts check level and status alone: 5 % while charging and 11 % while discharging
		// must each arm nothing.
		Preferences.setPrefBatteryAlarmLast(app, System.currentTimeMillis() - 5 * 3600000L);
		battery(5, BatteryManager.BATTERY_STATUS_CHARGING);
		battery(11, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The main alarm is still the next one armed, so no battery alarm took its place.
		assertEquals(due, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);

		long before = System.currentTimeMillis();
		battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
		ShadowAlarmManager.ScheduledAlarm armed = shadowOf(am).peekNextScheduledAlarm();
		// 10 % is the level that triggers. The bounds measure the 10 s from just before and just
		// after the broadcast, allowing for the time the handling took.
		assertTrue(armed.triggerAtTime >= before + 10000 && armed.triggerAtTime <= System.currentTimeMillis() + 10000);
		assertEquals(Alarm.AlarmType.BATTERY_ALARM, Preferences.getVSType(app));
		// The battery alarm keeps the main alarm's id and is marked as test play.
		assertEquals(id, (long) Preferences.getVSId(app));
		assertTrue(Preferences.getVSPlayAsTest(app));
	}

	/** The dialog stores the chosen mode and snooze option; on SDK ≥ 21 the mode reads NEVER, so only a snooze posts notification 1 → Switchboard. */
	@Test
	public void notificationDialogAndNextAlarmNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long id = TestSupport.createOneOffAlarm(App.mDb.getProfileFromName(app, app.getString(R.string.db_nap)), 60, false, "Extras");
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, System.currentTimeMillis() + 3600000L, false);
		// Before the dialog is used, the stored mode is ALWAYS.
		assertEquals(Preferences.NotificationMode.ALWAYS.ordinal(), Preferences.getPrefNotifRaw(app));
		assertNull(shadowOf(nm).getNotification(App.NOTIFICATION_ALARM));	// the system shows the next alarm (setAlarmClock)

		Activity dialog = Robolectric.buildActivity(Activity_DialogNotification.class).setup().get();
		// notify_1 and the snooze toggle are expected to select ONLY24HR and switch on snooze
		// notifications, as the assertions below read them back.
		dialog.findViewById(R.id.notify_1).performClick();
		dialog.findViewById(R.id.snooze).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		// The mode sits in the low four bits, so the raw value is masked before comparing.
		assertEquals(Preferences.NotificationMode.ONLY24HR.ordinal(), Preferences.getPrefNotifRaw(app) & 0x0f);
		assertTrue(Preferences.getPrefNotifSnooze(app));

		// A 300 s snooze posts notification 1 although the mode is ONLY24HR, because the snooze
		// option is on.
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.SNOOZE, 300, null, false);
		Notification n = shadowOf(nm).getNotification(App.NOTIFICATION_ALARM);
		assertNotNull(n);
		// getSavedIntent returns the intent wrapped in the PendingIntent, so its target and extras
		// can be checked.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity_Switchboard.class.getName(), open.getComponent().getClassName());
		assertEquals(Activity_Switchboard.IntentSource.NOTIFICATION.ordinal(), open.getIntExtra("source", -1));

		dialog = Robolectric.buildActivity(Activity_DialogNotification.class).setup().get();
		// A second snooze click is expected to turn the option off again.
		dialog.findViewById(R.id.notify_3).performClick();
		dialog.findViewById(R.id.snooze).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		// Here the unmasked raw value equals NEVER, so no extra bits remain set, and the next
		// snooze posts nothing.
		assertEquals(Preferences.NotificationMode.NEVER.ordinal(), Preferences.getPrefNotifRaw(app));
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.SNOOZE, 300, null, false);
		assertNull(shadowOf(nm).getNotification(App.NOTIFICATION_ALARM));
	}

	/** Starts the alert screen for the alarm, ringing now, as Receiver_Alarm would. */
	private Activity_AlarmAlert ring(long id) {
		// Arming MAIN_ALARM for now sets the current alarm that getCurrentAlarm then packs into
		// the intent.
		Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, System.currentTimeMillis(), false);
		Intent i = new Intent(app, Activity_AlarmAlert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(App.ALARM_INTENT_EXTRA, new AlarmIntentInfo(Alarm.getCurrentAlarm(app), -1));
		Activity_AlarmAlert a = Robolectric.buildActivity(Activity_AlarmAlert.class, i).setup().get();
		// Broadcasts sent while the screen started are cleared, so later TestSupport.sent checks
		// see only those caused by the test's own actions.
		idle();
		shadowOf(app).clearBroadcastIntents();
		return a;
	}

	private static Dialog_PuzzleMath openPuzzle(Activity_AlarmAlert alert) {
		// With a puzzle in the profile, dismissSmall opens the puzzle instead of dismissing.
		alert.findViewById(R.id.dismissSmall).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof Dialog_PuzzleMath);
		assertTrue(d.isShowing());
		return (Dialog_PuzzleMath) d;
	}

	/** Computes "a + b + c" or "(a x b) + (c x d)" as shown. */
	private static int solve(String equation) {
		// All numbers are taken in order and operators are ignored; an "x" selects the product
		// form. Example: "(3 x 4) + (2 x 5)" gives 12 + 10 = 22, and "3 + 4 + 5" gives 12. The
		// equation must hold at most four numbers, or v overflows.
		Matcher m = Pattern.compile("\\d+").matcher(equation);
		int[] v = new int[4];
		for (int k = 0; m.find(); k++) {
			v[k] = Integer.parseInt(m.group());
		}
		return equation.contains("x") ? v[0] * v[1] + v[2] * v[3] : v[0] + v[1] + v[2];
	}

	private void battery(int level, int status) {
		// A scale of 100 makes level a direct percentage; idle lets the receiver run before the
		// caller checks.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		idle();
	}

	private static void idle() {
		// Runs everything already due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
