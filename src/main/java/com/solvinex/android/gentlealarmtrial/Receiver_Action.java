/*
 * Handles system and app broadcasts and turns them into alarm scheduling. onReceive picks a branch
 * by action. Most branches end in Alarm.scheduleNextAlarmKeepOngoing, either directly or through a
 * delayed ACTION_ALARM_INIT broadcast that AlarmManager sends back to this same receiver.
 * Throttling timestamps are stored in Preferences, because a receiver instance keeps no state
 * between broadcasts. The GA actions let other apps switch power on or off, enable a named alarm,
 * or set an alarm time.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Receiver_Action extends BroadcastReceiver
{
	private static final String ACTION_GA_ENABLE_ALARM = "com.solvinex.android.gentlealarm.ENABLE_ALARM";
	private static final String ACTION_GA_SET_ALARM = "com.solvinex.android.gentlealarm.SET_ALARM";
	private static final String ACTION_GA_POWER = "com.solvinex.android.gentlealarm.POWER";
	private static final String ACTION_ALARM_INIT = "com.solvinex.android.gentlealarm.ALARM_INIT";
	private static final String ACTION_WIDGET_REQUEST_INFO = "com.solvinex.android.gentlealarmwidget.REQUEST_INFO";
	private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	private static final String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
	private static final String ACTION_ALARM_CHANGED = "android.intent.action.ALARM_CHANGED";
	private static final String ACTION_TIME_CHANGED = "android.intent.action.TIME_SET";
	private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
	private static final String PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(getClass(), "onReceive " + intent.getAction());

		if (PACKAGE_REPLACED.equals(intent.getAction()))
		{
			// Reschedules after a package replacement only when App.mIsUpdate is set. This path
			// skips the half-hour throttle in actionInitNextAlarm.
			if (App.mIsUpdate)
			{
				Log.w(getClass(), "package replaced; init alarm");
				actionInitNextAlarm(context, intent);
			}
		}
		else if ("com.solvinex.android.gentlealarmtrial.START_NIGHTDISPLAY".equals(intent.getAction()))
		{
			// Avoids starting a second night display while one is already active.
			if (App.mNightdisplayActive == false)
			{
				Intent i = new Intent(context, Activity_Nightmode.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i); 
			}
		}
		else if (ACTION_WIDGET_REQUEST_INFO.equals(intent.getAction()) || ACTION_ALARM_INIT.equals(intent.getAction()))
		{
			Alarm.scheduleNextAlarmKeepOngoing(context);
		}
		else if (ACTION_POWER_CONNECTED.equals(intent.getAction()))
		{
			if (Preferences.getPrefChargerInsteadOfDock(context) == false)
			{
				Log.v(Receiver_Action.class, "no action taken");
			}
			else
			{
				// The stored dock setting is an ordinal into LaunchMode.values(). A value out of
				// range would throw here.
				Preferences.LaunchMode lm = Preferences.LaunchMode.values()[Preferences.getPrefDock(context)];
				// NIGHT_FROM_20_TO_6 launches only when Util.is20To6() holds; other modes do
				// nothing.
				if ((lm == Preferences.LaunchMode.MAIN) || (lm == Preferences.LaunchMode.NIGHT) || ((lm == Preferences.LaunchMode.NIGHT_FROM_20_TO_6) && Util.is20To6()))
				{
					Intent i = new Intent(context, Activity_Switchboard.class);
					i.putExtra("source", Activity_Switchboard.IntentSource.CHARGER.ordinal());
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
		}
		else if (ACTION_GA_POWER.equals(intent.getAction()))
		{
			actionPower(context, intent);
		}
		else if (ACTION_GA_ENABLE_ALARM.equals(intent.getAction()))
		{
			actionEnableAlarm(context, intent);
		}
		else if (ACTION_GA_SET_ALARM.equals(intent.getAction()))
		{
			actionSetAlarm(context, intent);
		}
		else if (ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			Log.i(Receiver_Action.class, "init Gentle Alarm in 120sec");
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT makes this branch and the ALARM_CHANGED
			// branch share one PendingIntent. A newer set therefore replaces the pending init
			// instead of adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_INIT), PendingIntent.FLAG_UPDATE_CURRENT);
			// 2*60*1000 is 120000 ms, so the init broadcast fires two minutes after boot.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (2 * 60 * 1000), pi);
		}
		else if (ACTION_ALARM_CHANGED.equals(intent.getAction()))
		{
			if (Preferences.getPrefNotifLockscreen(context))
			{
				long last = Preferences.getPrefLastReceiverAlarmChanged(context);
				long now = System.currentTimeMillis();
				Log.i(Receiver_Action.class, "onReceive ALARM_CHANGED previous " + Util.getLogTimeStr(last));
				// 5*60*1000 is 300000 ms. Math.abs also lets the call through when the clock has
				// been moved back. Calls that pass wait 30 s before rescheduling, and calls within
				// five minutes of the last pass are dropped.
				if (Math.abs(now - last) > (5 * 60 * 1000))
				{
					Log.i(Receiver_Action.class, "reset alarm time in 30sec");
					Preferences.setPrefLastReceiverAlarmChanged(context, now);

					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_INIT), PendingIntent.FLAG_UPDATE_CURRENT);
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (30 * 1000), pi);
				}
			}
		}
		else if (ACTION_TIME_CHANGED.equals(intent.getAction()) || ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
		{
			actionInitNextAlarm(context, intent);
		}
	}
	
	private void actionInitNextAlarm(Context context, Intent intent)
	{
		// The throttle applies only to time and timezone changes. The package-replaced path always
		// reschedules.
		if (ACTION_TIME_CHANGED.equals(intent.getAction()) || ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
		{
			long lastInit = Preferences.getVSLastReceiverInit(context);
			long now = System.currentTimeMillis();
			Log.i(Receiver_Action.class, "onReceive lastInit " + Util.getLogTimeStr(lastInit));

			// ensure this is only set max. once in half an hour
			if (Math.abs(now - lastInit) > (30 * 60 * 1000))
			{
				// The timestamp is updated only when a call passes. Every further change within 30
				// minutes (1800000 ms) of that pass is dropped.
				Preferences.setVSLastReceiverInit(context, now);
			}
			else
			{
				Log.i(Receiver_Action.class, "onReceive bailing out");
				return;
			}
		}

		Alarm.scheduleNextAlarmKeepOngoing(context);
	}
	
	private void actionEnableAlarm(Context context, Intent intent)
	{
		String name = Util.getReceiverStringExtra(intent, "name", "");
		boolean enable = Util.getReceiverBooleanExtra(intent, "enable", true);
		// An empty or missing name makes this a no-op.
		if ("".equals(name) == false)
		{
			if (enable)
			{
				// Enabling an alarm also switches power on. Disabling one leaves power as it is.
				Util.setPower(context, true);
			}
			Alarm.enableAlarm(context, name, enable, true);
		}
	}
	
	private void actionPower(Context context, Intent intent)
	{
    	// A missing "power" extra counts as on.
    	boolean power = Util.getReceiverBooleanExtra(intent, "power", true);
    	Util.setPower(context, power);
		if (power)
		{
			Alarm.scheduleNextAlarmKeepOngoing(context);
		}
		else
		{
			Alarm.cancelScheduledAlarm(context, true);
		}
	}
	
	private void actionSetAlarm(Context context, Intent intent)
	{
		String name     = Util.getReceiverStringExtra(intent, "name", "");
		// Hour and minutes are required, since -1 marks a missing extra. Day and month are
		// optional, and the month arrives 1-based.
		int hour = Util.getReceiverIntExtra(intent, "hour", -1);
		int minutes = Util.getReceiverIntExtra(intent, "minutes", -1);
		int day = Util.getReceiverIntExtra(intent, "day", -1);
		int month = Util.getReceiverIntExtra(intent, "month", -1);
		String message  = Util.getReceiverStringExtra(intent, "message", "");
		if ((hour != -1) && (minutes != -1))
		{
			Calendar when = new GregorianCalendar();
			when.set(Calendar.HOUR_OF_DAY, hour);
			when.set(Calendar.MINUTE, minutes);
			// Seconds are cleared but milliseconds keep the current value. The before() checks
			// below therefore compare against the present moment to the millisecond.
			when.set(Calendar.SECOND, 0);
			if ((day > -1) && (month > -1))
			{
				when.set(Calendar.DAY_OF_MONTH, day);
				// Converts the 1-based month to Calendar's 0-based month. Example: at 10:00 on 15
				// March, hour 7, minutes 30, day 15, month 3 gives 07:30 that day, which is past,
				// so the year is moved on by one.
				when.set(Calendar.MONTH, month-1);
				if (when.before(new GregorianCalendar()))
				{
					when.add(Calendar.YEAR, 1);
				}
			}
			else if (day > -1)
			{
				when.set(Calendar.DAY_OF_MONTH, day);
				if (when.before(new GregorianCalendar()))
				{
					// With only a day given, a day already past moves to next month. Example: on
					// the 20th, day 5 gives the 5th of next month.
					when.add(Calendar.MONTH, 1);
				}
			}
			else if (when.before(new GregorianCalendar()))
			{
				// set for the next day
				when.add(Calendar.DATE, 1);
			}
			// Power is switched on before the alarm is stored, so an alarm set from outside can
			// actually fire.
			Util.setPower(context, true);
			Alarm.setAlarm(context, name, message, when, true);
		}
	}
}
