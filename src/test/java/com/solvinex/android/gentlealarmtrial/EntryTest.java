/*
 * Drives the app's entry points under Robolectric. The switchboard activity reads the incoming
 * intent, the stored preferences and the current screen held in App, starts at most one
 * destination and finishes itself. Main then walks the EULA and trial-notice dialogs. Each test
 * starts offline with no current screen. The route helper pops started activities one at a time,
 * so each assertion sees a single start. The last test covers the expired build, where every menu
 * action shows an update toast instead of starting anything.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening the app through Activity_Switchboard, the EULA and trial notice on Main, the
 * switchboard's routing, and the main screen refusing its actions because the build is expired.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// offline, so Main.doTask goes straight on to its dialogs instead of fetching the push message
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clears the screen App reports as current, which the switchboard consults when it routes
		// notifications and ringing alarms.
		App.setCurrentActivity(null);
	}

	/** Builds the switchboard for the intent; it must finish; returns what it started (or null). */
	private Intent route(Intent intent) {
		// setup runs create, start and resume, so the switchboard has already routed and finished
		// before the assertion.
		Activity a = Robolectric.buildActivity(Activity_Switchboard.class, intent).setup().get();
		assertTrue(a.isFinishing());
		// Pops only the first queued start; null means the switchboard started nothing, as with
		// the NEVER dock mode.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String target(Intent started) {
		// Null passes through so tests can assert that nothing was started.
		return started == null ? null : started.getComponent().getClassName();
	}

	private Activity startMain() {
		Activity main = Robolectric.buildActivity(Activity_Main.class, new Intent(app, Activity_Main.class)).setup().get();
		// Flushes work posted to the main looper during startup before any dialog is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void launcherOpensMainWithEulaThenTrialNotice() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Activity_Switchboard.class.getName(), launch.getComponent().getClassName());
		Intent started = route(launch);
		assertEquals(Activity_Main.class.getName(), target(started));
		// The flag is tested by bitmask because the intent may carry other flags as well.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// refusing the EULA ends Main
		Activity main = startMain();
		// With fresh preferences the EULA is the newest alert dialog, and its message must be the
		// EULA text.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getText(R.string.text_eula).toString(), shadowOf(eula).getMessage().toString());
		eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Declining leaves the acceptance flag unset, so the next start shows the EULA again; the
		// second half of the test relies on that.
		assertFalse(Preferences.getVSEula(app));

		// accepting it goes on into doTask, which shows the trial notice
		main = startMain();
		eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertTrue(Preferences.getVSEula(app));
		Dialog trial = ShadowDialog.getLatestDialog();
		// The trial notice is a Dialog_Info, identified by its title view rather than by an alert
		// message.
		assertTrue(trial instanceof Dialog_Info && trial.isShowing());
		assertEquals(app.getString(R.string.info_title_trial), ((TextView) trial.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void switchboardRoutesDockNotificationAlarmAndCancel() {
		Intent dock = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DESK_DOCK);
		// first docking asks for the launch mode
		Intent started = route(dock);
		// The launch-mode picker learns which trigger opened it from the "trigger" extra.
		assertEquals(Activity_DialogLaunchMode.class.getName(), target(started));
		assertEquals("dock", started.getStringExtra("trigger"));
		// Once the first-time flag is cleared, the stored dock mode decides the route: NIGHT leads
		// to night mode, MAIN to Main and NEVER to no start.
		Preferences.setPrefDockFirstTime(app, false);
		Preferences.setPrefDock(app, Preferences.LaunchMode.NIGHT.ordinal());
		assertEquals(Activity_Nightmode.class.getName(), target(route(dock)));
		Preferences.setPrefDock(app, Preferences.LaunchMode.MAIN.ordinal());
		assertEquals(Activity_Main.class.getName(), target(route(dock)));
		Preferences.setPrefDock(app, Preferences.LaunchMode.NEVER.ordinal());
		assertNull(route(dock));
		Preferences.setPrefDock(app, Preferences.LaunchMode.NIGHT.ordinal());
		// With the charger preference on, a dock intent starts nothing even though the mode is
		// NIGHT.
		Preferences.setPrefChargerInsteadOfDock(app, true);
		assertNull(route(dock));

		// the launcher always opens Main, whatever "activity" says
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				.putExtra("activity", Display.DisplayID.NIGHT.ordinal());
		assertEquals(Activity_Main.class.getName(), target(route(launch)));

		// a notification cancels the missed-alarm notice and shows the current screen
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting a missed-alarm notice first lets the test see the notification route remove it.
		Util.setNotificationMissedAlarm(app, "a", System.currentTimeMillis());
		assertNotNull(shadowOf(nm).getNotification(App.NOTIFICATION_MISSED_ALARM));
		Intent notif = new Intent(app, Activity_Switchboard.class)
				.putExtra("source", Activity_Switchboard.IntentSource.NOTIFICATION.ordinal());
		// With night display as the current screen, the notification source returns to that
		// screen.
		App.setCurrentActivity(Display.DisplayID.NIGHT);
		assertEquals(Activity_Nightmode.class.getName(), target(route(notif)));
		assertNull(shadowOf(nm).getNotification(App.NOTIFICATION_MISSED_ALARM));

		// a ringing alarm wins over every destination
		App.setCurrentActivity(Display.DisplayID.ALARM);
		assertEquals(Activity_AlarmAlert.class.getName(), target(route(launch)));

		// cancelSounds only tells the download service to cancel
		Intent cancel = new Intent(app, Activity_Switchboard.class).putExtra("cancelSounds", true);
		assertNull(route(cancel));
		// The switchboard starts the download service rather than an activity, with a true
		// "cancel" extra.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(Service_Download.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("cancel", false));
	}

	@Test
	public void expiredMainRefusesActionsAndStaysPoweredOff() {
		// The EULA is pre-accepted and power is stored as on, so the test can see onResume switch
		// it off.
		Preferences.setVSEula(app);
		Preferences.setVSPower(app, true);
		Activity main = startMain();
		// onResume turned the power off; nothing is armed
		assertFalse(Preferences.getVSPower(app));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// No alarm is queued with AlarmManager, which matches the no-alarm text shown under the
		// clock.
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals(View.VISIBLE, main.findViewById(R.id.clock).getVisibility());
		assertEquals(app.getString(R.string.text_no_alarm_scheduled),
				((TextView) main.findViewById(R.id.nextAlarm1)).getText().toString());

		// Empties the started-activity queue so each click below is judged only by what it starts
		// itself.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		for (int id : new int[] { R.id.menuQuickalarm, R.id.menuAlarms, R.id.menuProfiles, R.id.menuNightDisplay })
		{
			// Resetting the toast record makes each iteration read its own toast.
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals(app.getString(R.string.error_update_required), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}

		// behind the gate: the power toggle is the one button still served, but arms nothing
		main.findViewById(R.id.menuPower).performClick();
		assertTrue(Preferences.getVSPower(app));
		// Power now reads as on, yet nothing is scheduled.
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
