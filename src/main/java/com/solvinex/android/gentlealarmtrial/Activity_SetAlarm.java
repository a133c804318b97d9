/*
 * Handles the system SET_ALARM intent by turning its hour, minute and optional day extras into a
 * calendar passed to Alarm.setAlarm; an intent without extras just opens the main activity. The
 * activity finishes in onCreate on every path, so it shows no screen of its own.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Activity_SetAlarm extends Activity
{
	private final String ACTION_ANDROID_SET_ALARM = "android.intent.action.SET_ALARM";

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Log.d(getClass(), "onCreate");
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			Log.d(getClass(), "no extras; launching app");
			intent = new Intent(this, Activity_Main.class);
			startActivity(intent);
			finish();
		}
		else
		{
			String action = intent.getAction();
			// Intents with extras but another action are ignored and the activity simply closes.
			if (ACTION_ANDROID_SET_ALARM.equals(action))
			{
				actionSetAlarmGoogle(extras);
			}
			finish();
		}
    }
	
	private void actionSetAlarmGoogle(Bundle extras)
	{
		Log.w(getClass(), ACTION_ANDROID_SET_ALARM + " received");
		// -1 is passed as the fallback; the checks below treat -1 as not supplied.
		int hour = Util.getExtra(extras, android.provider.AlarmClock.EXTRA_HOUR, -1);
		int minutes = Util.getExtra(extras, android.provider.AlarmClock.EXTRA_MINUTES, -1);
		String message = Util.getExtra(extras, android.provider.AlarmClock.EXTRA_MESSAGE, "");
		int dayOfMonth = Util.getExtra(extras, "android.intent.extra.alarm.DAY_OF_MONTH", -1);
		int dayOfYear = Util.getExtra(extras, "android.intent.extra.alarm.DAY_OF_YEAR", -1);
		int month = Util.getExtra(extras, "android.intent.extra.alarm.MONTH", -1);
		// Hour and minute are both required; without them no alarm is set and a toast is shown
		// instead.
		if ((hour != -1) && (minutes != -1))
		{
			// calendar for time of day (hh:mm)
			Calendar calendar = new GregorianCalendar();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minutes);

			if (dayOfMonth > -1)
			{
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				if (month > -1)
				{
					calendar.set(Calendar.MONTH, month);
				}
				else
				{
					// if just day of month but not month then advance one month if day is before today
					Calendar today = new GregorianCalendar();
					// Example: on the 20th, day 5 at 07:00 lies before now, so it moves to the 5th
					// of next month.
					if (calendar.before(today))
					{
						calendar.add(Calendar.MONTH, 1);
					}
				}
			}
			else if (dayOfYear > -1)
			{
				// calendar with day of year
				calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
			}
			else
			{
				// onetime alarm
				Calendar today = new GregorianCalendar();
				// Example: at 08:00 a request for 07:30 is already past, so the alarm moves to
				// 07:30 tomorrow; a request for 09:00 stays today.
				if (calendar.before(today))
				{
					// time of day before current time: tomorrow
					calendar.add(Calendar.DATE, 1);
				}
			}
			Alarm.setAlarm(this, null, message, calendar, true);
		}
		else
		{
			ToastManager.displayToastLong(this, R.string.msg_alarm_disabled, true);
		}
	}
}
