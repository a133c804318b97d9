/*
 * Schedules alarms with setAlarmClock for API 21, which registers them as user-visible alarm
 * clocks instead of using the KitKat setExact path.
 */
package com.solvinex.android.gentlealarmtrial;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * Implementation of VersionedCode to be used on Android 5.0 devices.
 */
public class VersionedCode_Lollipop extends VersionedCode_Kitkat {
							
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void AlarmManager_setAlarm(AlarmManager am, long triggerAtMillis, PendingIntent intentSoundAlarm, PendingIntent intentEditAlarm) {
		// The edit intent becomes the alarm's show intent, while the sound intent is what fires at
		// the trigger time.
		AlarmManager.AlarmClockInfo alarm = new AlarmManager.AlarmClockInfo(triggerAtMillis, intentEditAlarm);
		am.setAlarmClock(alarm, intentSoundAlarm);
	}
	
}
