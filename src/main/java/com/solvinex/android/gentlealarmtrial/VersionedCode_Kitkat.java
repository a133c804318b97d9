/*
 * Schedules the sound-alarm intent with setExact at a wall-clock time for API 19; the edit intent
 * is ignored here.
 */
package com.solvinex.android.gentlealarmtrial;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * Implementation of VersionedCode to be used on Android 4.4 devices.
 */
public class VersionedCode_Kitkat extends VersionedCode_JellyBeanMR1 {
							
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void AlarmManager_setAlarm(AlarmManager am, long triggerAtMillis, PendingIntent intentSoundAlarm, PendingIntent intentEditAlarm) {
		// RTC_WAKEUP wakes the device at triggerAtMillis, which is in wall-clock epoch
		// milliseconds.
		am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, intentSoundAlarm);
	}
	
	
	
}
