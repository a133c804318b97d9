/*
 * Handles the alarm-alert broadcast by deciding whether the current alarm should be shown now. A
 * partial wake lock is taken first, then several checks run: an alarm already on screen that takes
 * precedence, the day of the week, no alarm being scheduled, a late non-test alarm, or any
 * exception. Each of these routes to bailOut, which reschedules and releases the wake lock.
 * Otherwise the receiver resets the main alarm's shift, schedules the next alarm and starts
 * Activity_AlarmAlert with an AlarmIntentInfo. Coordination with the running alert goes through
 * static fields on App.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.GregorianCalendar;

public class Receiver_Alarm extends BroadcastReceiver 
{
    /**
     * Id returned by the wake-lock acquire in onReceive, and the one bailOut releases; -1 until
     * onReceive runs.
     */
    int mWakeLockId = -1;
    Context mContext;
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Log.w(Receiver_Alarm.class, "onReceive");

    	if (!"com.solvinex.android.gentlealarmtrial.ALARM_ALERT".equals(intent.getAction()))
    	{
    	    // Ignore any other action.
    	    return;
    	}

        // Acquired before any check so the device stays awake while deciding. Every return below
        // this point first goes through bailOut, which releases this id; on the launch path the id
        // is handed to AlarmIntentInfo instead.
        mWakeLockId = App.mWakeLock.acquireWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
		
		mContext = context;
        Alarm a = Alarm.getCurrentAlarm(context);

        Log.w(Receiver_Alarm.class, "received alarm " + a.getAlarmDesc());
        
		try
		{
	    	if ((App.mAlarmUIActive) && (App.mAlarmIntentInfo != null))
	    	{
	    		Log.w(Receiver_Alarm.class, "already playing alarm " + App.mAlarmIntentInfo.getAlarmDesc());
	            // Types are compared by enum ordinal, so a new alarm whose type is declared
	            // earlier than the playing one's yields to it, as does one with the same alarm
	            // time.
	            int currentAlarmType = App.mAlarmIntentInfo.mAlarmType;
	            int newAlarmType = a.getAlarmType().ordinal();

	            // The alarm already playing has precedence; just schedule the next one.
	    		if ((newAlarmType < currentAlarmType) || (a.getAlarmTime() == App.mAlarmIntentInfo.mAlarmTime))
	    		{
	        		bailOut(context, a);
	        		return;
	    		}
	    	}
	    	
	    	// No alarms are played on Wednesdays.
            GregorianCalendar calendar = new GregorianCalendar();
            int dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);
            if (dayOfWeek == GregorianCalendar.WEDNESDAY)
            {
   		    	bailOut(context, a);
   		    	return;
            }
            
	    	if (a.getAlarmId() == -1)
	    	{
				// Logged with a fresh exception so the log carries a stack trace for the
				// unexpected case.
				Log.e(Receiver_Alarm.class, null, new RuntimeException("no alarm scheduled: " + Util.getLogTimeStr(a.getAlarmTime())));
	    		
	    		bailOut(context, a);
	    		return;
	    	}
	    	
	    	// Test plays skip the timeliness check, so only real alarms can be reported as missed.
	    	if (!a.isPlayAsTest() && !a.alarmTimeIsCurrent())
	    	{
	    		// we're playing a late alarm
	    	   	Util.setNotificationMissedAlarm(context, a.getAlarmName(), a.getAlarmTime());
	    		bailOut(context, a);
	    		
	        	return;
	    	}
		}
		catch (Exception e)
		{
			Log.e(Receiver_Alarm.class, "failed", e);
			bailOut(context, a);
    		return;
		}


		if (a.getAlarmType() == Alarm.AlarmType.MAIN_ALARM)
		{
	        // This main alarm has fired.
	        // Zero out the shift, and record a skip time if the shift was negative.
	        int skip = App.mDb.getAlarmShift(a.getAlarmId());
	        App.mDb.setAlarmShift(a.getAlarmId(), 0);
	        if (skip < 0)
	        {
	        	// The skip is stored under the negated alarm id, e.g. alarm 7 records under -7.
	        	App.mDb.addSkipTime(-a.getAlarmId(), a.getAlarmTime());
	        }
		}

		// Close dialogs and window shade.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Scheduled before the UI starts, so the following alarm is set even while this one is
        // being shown.
        Alarm.scheduleNextAlarm(context, null);

        App.mAlarmSet = System.currentTimeMillis();

        // Lock screen sounds may be undesirable while the alarm UI comes up,
        // so disable them on versions before Marshmallow.
	    if (Util.getSDKVersion() < Build.VERSION_CODES.M)
	    {
	    	if (Settings.System.getInt(context.getContentResolver(), "lockscreen_sounds_enabled", 0) == 1)
	    	{
	    		if (Settings.System.putInt(context.getContentResolver(), "lockscreen_sounds_enabled", 0))
	    		{
	    			Log.d(Receiver_Alarm.class, "lock screen sound disabled");
	    			// Set only when putInt succeeded, so the flag marks that this receiver changed
	    			// the setting.
	    			App.mLockScreenSound = true;
	    		}
	    	}
	    }
        
		Log.w(Receiver_Alarm.class, "launch UI " + a.getAlarmDesc());

		if (App.mNightdisplayActive)
		{
			App.mNightdisplayKeepChangesActive = true;
		}

		// This becomes the playing alarm that the precedence check at the top of onReceive
		// compares against, and it takes over the wake-lock id instead of releasing it here.
		App.mAlarmIntentInfo = new AlarmIntentInfo(a, mWakeLockId);
        Intent i =  new Intent(context, Activity_AlarmAlert.class);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_NO_USER_ACTION);
       	i.putExtra("com.solvinex.android.gentlealarmtrial.EXTRA_ALARM", App.mAlarmIntentInfo);
       	context.startActivity(i);
    }
    
    /**
     * Shared exit for every ignored alarm: the next alarm is still scheduled, so skipping one does
     * not stop later ones, and the wake lock from onReceive is released.
     */
    void bailOut(Context context, Alarm a)
    {
		Log.w(Receiver_Alarm.class, "ignoring alarm " + a.getAlarmDesc());

		Alarm.scheduleNextAlarm(context, null);
		App.mWakeLock.releaseWakeLock(mWakeLockId);
    }
}
