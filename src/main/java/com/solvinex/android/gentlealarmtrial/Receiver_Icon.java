/*
 * On the icon-alert broadcast, reschedules alarms through the variant that keeps the ongoing icon;
 * any other action is ignored.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver_Icon extends BroadcastReceiver 
{
    @Override
	public void onReceive(Context context, Intent intent) 
    {
        Log.i(getClass(), "onReceive");

        if ("com.solvinex.android.gentlealarmtrial.ICON_ALERT".equals(intent.getAction()))
        {
        	// Reschedule while keeping the ongoing notification icon.
        	Alarm.scheduleNextAlarmKeepOngoing(context);
        }
	}
}
