/*
 * Routes each incoming launch to one of three screens (main, night mode or alarm alert) and then
 * finishes. The launch source comes from the "source" extra, overridden by dock or launcher
 * categories and by the current dock state, and each source applies its own preference to choose
 * the screen or to stop without launching. When App reports the alarm display as current, it
 * overrides the chosen screen, and the "restart" extra is passed through to the launched activity.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Activity_Switchboard extends Activity
{
	/**
	 * Stored by ordinal in the "source" extra, so reordering the constants changes how incoming
	 * intents are read.
	 */
	public enum IntentSource {
		NONE,
		LAUNCHER,
		DOCK,
		CHARGER,
		WIDGET,
		NOTIFICATION
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(getClass(), "onCreate");
		Display.DisplayID destDisplay = Display.DisplayID.MAIN;
		IntentSource source = IntentSource.NONE;
		boolean restart = false;
		
		// are we being called to stop an expiring alarm?
		// if that's the case, just stop the alarm sound and exit this Activity
		Intent intent = getIntent();
		if (intent == null)
		{
			Log.w(getClass(), "no intent");
		}
		else
		{
			// A "cancelSounds" request only tells Service_Download to cancel and exits without
			// opening any screen.
			if (intent.getBooleanExtra("cancelSounds", false))
			{
				Intent intentSound = new Intent(Activity_Switchboard.this, Service_Download.class);
				intentSound.putExtra("cancel", true);
				startService(intentSound);
				finish();
				return;
			}
			// Both extras are enum ordinals; the defaults give MAIN and NONE when the extras are
			// missing.
			destDisplay = Display.DisplayID.values()[intent.getIntExtra("activity", Display.DisplayID.MAIN.ordinal())];
			source = IntentSource.values()[intent.getIntExtra("source", IntentSource.NONE.ordinal())];
			// Categories take precedence over the "source" extra; dock is checked before launcher.
			if (intent.hasCategory(Intent.CATEGORY_DESK_DOCK) == true)
			{
				source = IntentSource.DOCK;
			}
			else if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) == true)
			{
				source = IntentSource.LAUNCHER;
			}
			restart = intent.getBooleanExtra("restart", false);
			
			Log.i(getClass(), "received intent " + destDisplay.toString() + ", source " + source.toString() + ", restart " + Util.toString(restart));

			// launched from the launcher: always show the main display
			if (source == IntentSource.LAUNCHER)
			{
				destDisplay = Display.DisplayID.MAIN;
			}
			if ((source == IntentSource.NONE) && (Util.isDocked(this) == true))
			{
				// no source given but the device is docked: treat as dock
				Log.i(getClass(), "configuration dock mode");
				source = IntentSource.DOCK;
			}
			switch (source) {
			case DOCK:
			{
				if (Preferences.getPrefChargerInsteadOfDock(this) == true)
				{
					// charger is configured instead of dock: do nothing
					Log.i(getClass(), "no action taken");
					finish();
					return;
				}
				// The first dock event opens the launch-mode dialog with trigger "dock" instead of
				// a screen.
				if (Preferences.getPrefDockFirstTime(this) == true)
				{
					Log.i(getClass(), "dock first time");
					intent = new Intent(this, Activity_DialogLaunchMode.class);
					intent.putExtra("trigger", "dock");
					startActivity(intent);
					finish();
					return;
				}
				// The preference is a LaunchMode ordinal: NIGHT, or NIGHT_FROM_20_TO_6 while
				// Util.is20To6() is true, gives night mode, MAIN gives the main screen, and any
				// other mode ends without launching.
				Preferences.LaunchMode launchMode = Preferences.LaunchMode.values()[Preferences.getPrefDock(this)];
				Log.i(getClass(), "dock launch mode " + launchMode.toString());
				if ((launchMode == Preferences.LaunchMode.NIGHT) ||
						((launchMode == Preferences.LaunchMode.NIGHT_FROM_20_TO_6) && (Util.is20To6() == true)))
				{
					destDisplay = Display.DisplayID.NIGHT;
				}
				else if (launchMode == Preferences.LaunchMode.MAIN)
				{
					destDisplay = Display.DisplayID.MAIN;
				}
				else
				{
					finish();
					return;
				}
				break;
			}
			case CHARGER:
			{
				// Reads the same dock preference as the DOCK case but skips the first-time dialog
				// and the charger-instead-of-dock check.
				Preferences.LaunchMode launchMode = Preferences.LaunchMode.values()[Preferences.getPrefDock(this)];
				if ((launchMode == Preferences.LaunchMode.NIGHT) ||
						((launchMode == Preferences.LaunchMode.NIGHT_FROM_20_TO_6) && (Util.is20To6() == true)))
				{
					destDisplay = Display.DisplayID.NIGHT;
				}
				else if (launchMode == Preferences.LaunchMode.MAIN)
				{
					destDisplay = Display.DisplayID.MAIN;
				}
				else
				{
					finish();
					return;
				}
				break;
			}
			case WIDGET:
			{
				// Widget launches use their own launch-mode preference; any mode other than the
				// night cases keeps the destination from the "activity" extra rather than
				// finishing.
				Preferences.LaunchMode launchMode = Preferences.LaunchMode.values()[Preferences.getPrefWidgetLaunchmode(this)];
				Log.i(getClass(), "widget launch mode " + launchMode.toString());
				if ((launchMode == Preferences.LaunchMode.NIGHT) ||
						((launchMode == Preferences.LaunchMode.NIGHT_FROM_20_TO_6) &&
								(Util.is20To6() == true)))
				{
					destDisplay = Display.DisplayID.NIGHT;
				}
				break;	
			}
			case NOTIFICATION:
			{
				// Opening from the notification clears the missed-alarm notification and returns
				// to the display App records as current, which may be null.
				Util.cancelNotificationMissedAlarm(this);
				destDisplay = App.getCurrentActivity();
				break;
			}
			case LAUNCHER:
			case NONE:
			default:
			{
				break;
			}
			}
		}
		// A null destination can only come from the NOTIFICATION case and falls back to the main
		// screen.
		if (destDisplay == null)
		{
			destDisplay = Display.DisplayID.MAIN;
		}
		else
		{
			if (App.getCurrentActivity() == Display.DisplayID.ALARM)
			{
				// if alarm is ringing, don't go anywhere else than alarm
				destDisplay = Display.DisplayID.ALARM;
			}
		}

		Log.i(getClass(), "launching " + destDisplay.toString());
		// Any display id other than NIGHT or ALARM opens Activity_Main.
		Class<?> destActivity = Activity_Main.class;
		switch (destDisplay) {
		case NIGHT:
			destActivity = Activity_Nightmode.class;
			break;
		case ALARM:
			destActivity = Activity_AlarmAlert.class;
			break;
		default:
		case MAIN:
			destActivity = Activity_Main.class;
			break;
		}
		intent = new Intent(this, destActivity);
		intent.putExtra("restart", restart);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and removes
		// activities above it instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
