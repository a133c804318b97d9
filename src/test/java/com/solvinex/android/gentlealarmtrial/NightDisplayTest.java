/*
 * Drives the night display through Robolectric: a desk-dock launch of the switchboard is followed
 * into Activity_Nightmode, whose lifetime sets App.mNightdisplayActive, changes the ringer mode
 * and sends the ON and OFF events. The START_NIGHTDISPLAY broadcast is checked against that flag.
 * A second test inflates the night display settings screen and checks which preference keys exist.
 * The first test relies on the order setup, broadcast, finish, destroy, broadcast, because
 * App.mNightdisplayActive is static state shared by those steps.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Night display: started by the desk dock and by the START_NIGHTDISPLAY broadcast, its status
 * changes and events, and its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NightDisplayTest {

	/**
	 * Broadcast actions the night display must send on entry and on exit, checked with
	 * TestSupport.sent after setup and after destroy.
	 */
	private static final String EVENT_ON = "com.solvinex.android.gentlealarmtrial.EVENT_NIGHTDISPLAY_ON";
	private static final String EVENT_OFF = "com.solvinex.android.gentlealarmtrial.EVENT_NIGHTDISPLAY_OFF";

	/** Dock with P:dock=NIGHT opens the night display; it silences the ringer (alarms-only) and puts back the user's own mode on exit. */
	@Test
	public void dockStartsNightDisplayAndExitRevertsIt() {
		Application app = RuntimeEnvironment.getApplication();
		// Both dock preferences are stored before the switchboard is built, because it reads them
		// when the dock intent arrives.
		Preferences.setPrefDockFirstTime(app, false);
		Preferences.setPrefDock(app, Preferences.LaunchMode.NIGHT.ordinal());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alarmsonly", true).commit();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate differs from the silent mode the display switches to. The check after exit that
		// VIBRATE is back therefore shows the user's own mode was restored, not a default.
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		Intent dock = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DESK_DOCK).setClass(app, Activity_Switchboard.class);
		// setup() runs create through resume. Within that call the switchboard must start the
		// night display and finish itself.
		Activity switchboard = Robolectric.buildActivity(Activity_Switchboard.class, dock).setup().get();
		assertTrue(switchboard.isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Nightmode.class.getName(), started.getComponent().getClassName());

		// The exact intent the switchboard started is replayed into Activity_Nightmode, so the
		// activity sees the same component and extras.
		ActivityController<Activity_Nightmode> night = Robolectric.buildActivity(Activity_Nightmode.class, started).setup();
		assertTrue(App.mNightdisplayActive);
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertTrue(TestSupport.sent(app, EVENT_ON));

		// while it is up, START_NIGHTDISPLAY starts no second one
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent("com.solvinex.android.gentlealarmtrial.START_NIGHTDISPLAY"));
		// The receiver runs on the main looper, so the looper must be idled before the
		// started-activity queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// finish() comes before the lifecycle is wound down, so the activity is finishing when
		// destroyed. That is when the flag, ringer mode and OFF event are checked.
		night.get().finish();
		night.pause().stop().destroy();
		assertFalse(App.mNightdisplayActive);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		assertTrue(TestSupport.sent(app, EVENT_OFF));

		// once it is closed, the broadcast brings it up
		app.sendBroadcast(new Intent("com.solvinex.android.gentlealarmtrial.START_NIGHTDISPLAY"));
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is now false, so the same broadcast must start a new Activity_Nightmode.
		started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Activity_Nightmode.class.getName(), started.getComponent().getClassName());
	}

	/** The settings screen finds every preference it uses; on SDK 35 only the alarms-only silent item stays. */
	@Test
	public void settingsScreenHasItsPreferences() {
		// setup() runs onCreate, so the preference hierarchy is inflated before any key is looked
		// up.
		Activity_PreferencesNightdisplay a = Robolectric.buildActivity(Activity_PreferencesNightdisplay.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_PreferencesNightdisplay.class)).setup().get();
		for (String key : new String[] {"nd_general", "nd_battery", "nm_display", "alarmsonly", "nightdisplay_status",
				"battery_10", "battery_25_display", "nd_triggers_sb"}) {
			assertNotNull(key, a.findPreference(key));
		}
		// These keys must be absent on the SDK the test runs on; findPreference returns null for
		// each of them.
		for (String key : new String[] {"nd_ringermode", "mute_notifications", "flightmode", "battery_25_flightmode", "priority"}) {
			assertNull(key, a.findPreference(key));
		}
	}
}
