/*
 * Lets the user choose how the next alarm is announced, and turns those settings into status-bar
 * notifications, a system alarm-changed broadcast, lock-screen text and delayed timers. The dialog
 * loads preferences into its widgets in onCreate and keeps the chosen mode in a field. On OK or
 * Back it writes everything back, clears what is currently shown, and asks Alarm to reschedule.
 * The static setAlarmNotification always calls cancelAlarmNotification first, then builds either a
 * ringing notification or a next-alarm notification from the stored mode. cancelAlarmNotification
 * undoes the displays the current settings can produce, including the pending icon timer.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Activity that provides the notification settings
 */
public class Activity_DialogNotification extends Activity {

	/**
	 * Mode picked in the radio group; written only by modeSelected and read by save.
	 */
	private Preferences.NotificationMode mNotifyMode;
	private RadioGroup mwNotify;
	private RadioGroup mwIcon;
	/**
	 * Container of the icon-style radio group; modeSelected hides it for choices 2 and 3.
	 */
	private View mwIconGroup;
	private CheckBox mwLockscreen;
	private CheckBox mwMissedAlarm;
	private CheckBox mwSnooze;
	private CheckBox mwLowPrio;

    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        App.updateConfigLang(this);

        // no window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_notification_picker);
        
        // set orientation
        setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this,App.getCurrentActivity())));
        
        // get references to layout elements
        mwNotify = (RadioGroup) findViewById(R.id.notify);
        mwIcon = (RadioGroup)findViewById(R.id.icon);
        mwLockscreen = (CheckBox) findViewById(R.id.lockscreen);
        mwMissedAlarm = (CheckBox) findViewById(R.id.missed_alarm);
        mwSnooze = (CheckBox) findViewById(R.id.snooze);
        mwLowPrio = (CheckBox) findViewById(R.id.notif_low_prio);
        
        // init layout elements
        mwLockscreen.setChecked(Preferences.getPrefNotifLockscreen(this));
        mwMissedAlarm.setChecked(Preferences.getPrefNotifMissedAlarm(this));
        mwSnooze.setChecked(Preferences.getPrefNotifSnooze(this));
        // Any stored priority below PRIORITY_DEFAULT checks the box, e.g. PRIORITY_LOW (-1); save
        // then writes PRIORITY_MIN (-2), so every low value collapses to MIN.
        mwLowPrio.setChecked(Preferences.getPrefNotifPrio(this)<Notification.PRIORITY_DEFAULT);
        mwIconGroup = findViewById(R.id.iconGroup); 

        // The listener is registered before the initial mwNotify.check below, so that call fires
        // modeSelected and fills mNotifyMode and the icon group visibility that save later relies
        // on.
        mwNotify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The number passed is used directly as the NotificationMode ordinal; notify_4
				// yields 4, matching the ONLY12HR case of the reverse mapping in onCreate.
				switch(checkedId){
				case R.id.notify_0: modeSelected(0);break;
				case R.id.notify_1: modeSelected(1);break;
				case R.id.notify_4: modeSelected(4);break;
				case R.id.notify_2: modeSelected(2);break;
				case R.id.notify_3: modeSelected(3);break;
				}
			}
        });
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            save();
	            finish();
			}
		});
        
        // copy current value of notify mode
    	switch(Preferences.NotificationMode.values()[Preferences.getPrefNotifMode(this)]){
    	case ALWAYS: mwNotify.check(R.id.notify_0); break;
    	case ONLY24HR: mwNotify.check(R.id.notify_1); break;
    	case RIGHT: mwNotify.check(R.id.notify_2); break;
    	case NEVER: mwNotify.check(R.id.notify_3); break;
    	case ONLY12HR: mwNotify.check(R.id.notify_4); break;
    	}
    	// Stored icon 0 selects icon_0; any other value selects icon_1.
    	switch(Preferences.getPrefNotifIcon(this)){
    	case 0: mwIcon.check(R.id.icon_0); break;
    	default: mwIcon.check(R.id.icon_1); break;
    	}
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// on back: write changes to preferences
            save();
            finish();
            handled = true;
            break;
        default:
    		handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }
    
    /**
     * Mode and snooze are stored in one call, then the lock-screen, missed-alarm, priority and
     * icon settings. save clears the lock-screen text and broadcasts alarmSet=false itself, not
     * through cancelAlarmNotification, because by then the new preferences are stored and would
     * decide what gets cancelled.
     */
    private void save(){
		Preferences.setPrefNotif(this, mNotifyMode.ordinal(), mwSnooze.isChecked());
		Preferences.setPrefNotifLockscreen(this, mwLockscreen.isChecked());
		Preferences.setPrefNotifMissedAlarm(this, mwMissedAlarm.isChecked());
		Preferences.setPrefNotifPrio(this, mwLowPrio.isChecked()?Notification.PRIORITY_MIN:Notification.PRIORITY_DEFAULT);
    	// Any id other than icon_0, including -1 when nothing is checked, stores 1.
    	switch(mwIcon.getCheckedRadioButtonId()){
    	case R.id.icon_0: Preferences.setPrefNotifIcon(this, 0); break;
    	default: Preferences.setPrefNotifIcon(this, 1); break;
    	}
		// reset current display(s)
		cancelLockScreen(this);
		setStatusBarIcon(this, false);
		Alarm.scheduleNextAlarmKeepOngoing(this);
    }
    
    /**
     * Choices 2 and 3 (the buttons onCreate binds to RIGHT and NEVER) hide the icon group; all
     * others show it.
     */
    private void modeSelected(int mode){
    	mNotifyMode = Preferences.NotificationMode.values()[mode];
    	mwIconGroup.setVisibility(mode==2||mode==3?View.GONE:View.VISIBLE);
    }
    
    /**
     * Sends the ALARM_CHANGED broadcast with alarmSet true or false and records the send time in
     * preferences.
     */
    private static void setStatusBarIcon(Context context, boolean showNotification) {
    	// broadcast the alarm state to the system
            Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", showNotification);
            context.sendBroadcast(alarmChanged);
    		Preferences.setPrefLastReceiverAlarmChanged(context,System.currentTimeMillis());        	
    }

    /**
     * Only below Android M is the next-alarm string in system settings overwritten; on newer
     * versions this does nothing.
     */
    public static void cancelLockScreen(Context context) {
        // clear the next alarm text on the lock screen
        if (Util.getSDKVersion()<Build.VERSION_CODES.M) Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
    }

    /**
     * Cancelling first makes each call replace the previous display rather than add to it. While
     * App.mAlarmUIActive is true, no next-alarm info is produced, only an ongoing high-priority
     * ringing notification.
     */
    public static void setAlarmNotification(Context context, Alarm alarm) {
		Log.i(Activity_DialogNotification.class,"setAlarmNotification");
		
		// remove current display(s) first
		cancelAlarmNotification(context);

		if (App.mAlarmUIActive) {
			// alarm is currently playing
			Log.i(Activity_DialogNotification.class,"setAlarmNotification playing");
			// Tapping opens the alarm alert screen; FLAG_UPDATE_CURRENT reuses an existing
			// PendingIntent with request code 0.
			Intent intent = new Intent(context, Activity_AlarmAlert.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		    .setSmallIcon(R.drawable.stat_notify_ringing)
		    .setContentTitle(context.getString(R.string.app_gentlealarmtrial))
		    .setContentText(alarm==null?"":alarm.getAlarmName())
		    .setWhen(0)
			.setLights(0,0,0)
			.setOngoing(true)
			.setVisibility(Notification.VISIBILITY_PUBLIC)
			.setPriority(Notification.PRIORITY_HIGH);
			mBuilder.setContentIntent(pendingIntent);

			NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = mBuilder.build();
			mNotificationManager.notify(App.NOTIFICATION_ALARM_PLAYING, notification);
		}else if (alarm!=null&&alarm.getAlarmId()!=-1){
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(alarm.getAlarmDisplayTime());
			// Weekday abbreviation, a comma and the time with AM/PM from the app formatter, used
			// in the notification text and the log.
			String txt = App.mDateFormat.formatDateTimeOrEmpty("EEE", c)+", "+App.mDateFormat.getTimeWithAmPm(c);

			// depending on notification mode:
			Preferences.NotificationMode mode = Preferences.NotificationMode.values()[Preferences.getPrefNotifMode(context)];
			boolean snooze = Preferences.getPrefNotifSnooze(context);
			
			// set status bar icon on the right
			if (mode==Preferences.NotificationMode.RIGHT) {
				Log.w(Util.class,"RIGHT SIDE "+alarm.getAlarmName()+" "+txt);
				setStatusBarIcon(context,true);
			}

			// display next alarm on lock screen				
		    if (Preferences.getPrefNotifLockscreen(context)) {
				String DM12 = "E h:mm aa";
				String DM24 = "E kk:mm";
				// Follows the system 12/24-hour setting, so 19:05 shows as weekday plus "7:05 PM"
				// or weekday plus "19:05".
				String lockScreenFormat = DateFormat.is24HourFormat(context) ? DM24 : DM12;
		        if (Util.getSDKVersion()<Build.VERSION_CODES.M) Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, (String) DateFormat.format(lockScreenFormat, c));
		    }

			// set status bar icon somewhere else?
			boolean showNotif = false;
			// Stays 0 for RIGHT, NEVER and ALWAYS, which skips the timer logic below; ALWAYS sets
			// showNotif directly instead.
			long timeToDisplayIcon = 0;
			switch(mode){
			// Example: display time 07:00 tomorrow and now 20:00 today gives 07:00 today, already
			// past, so the icon is shown now; an alarm two days away gets a timer instead.
			case ONLY24HR:  timeToDisplayIcon = alarm.getAlarmDisplayTime()-86400000L; break; // 24 hours
			case ONLY12HR:  timeToDisplayIcon = alarm.getAlarmDisplayTime()-43200000L; break; // 12 hours
			case ALWAYS:    showNotif = true;
			}
			if (timeToDisplayIcon>0){ // -> do display it somewhere??
				if (timeToDisplayIcon>System.currentTimeMillis()){ // -> not yet
					// set timer to display it later
					Log.i(Util.class,"setnotification setting icon to "+Util.getLogTimeStr(timeToDisplayIcon));
					// The ICON_ALERT action and request code 0 identify this timer; RTC does not
					// wake the device when it fires.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.solvinex.android.gentlealarmtrial.ICON_ALERT"), PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarms.set(AlarmManager.RTC, timeToDisplayIcon, pendingIntent);						
				}else{
					showNotif = true; // -> show it now
				}			
			}
			// With the snooze preference on, a snooze alarm shows its notification in any mode,
			// even NEVER or before the 12/24-hour window.
			if (snooze && alarm.getAlarmType()==Alarm.AlarmType.SNOOZE) showNotif = true; // show snooze icon somewhere??
			if (showNotif){ // display it!
				Intent intent = new Intent(context, Activity_Switchboard.class);
				intent.putExtra("source", Activity_Switchboard.IntentSource.NOTIFICATION.ordinal());
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				String notifText = ""; 
				// Alarm names are cut to 15 characters with Util.left; any other type leaves the
				// text empty, giving just ": " and the time.
				switch(alarm.getAlarmType()){
				case PRE_ALARM: 
				case MAIN_ALARM: notifText = Util.left(alarm.getAlarmName(), 15, true); break;
				case SNOOZE: notifText = context.getResources().getString(R.string.text_snooze); break; 
				}
				notifText +=": "+txt;
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
	            .setSmallIcon(Preferences.getPrefNotifIcon(context)==0?R.drawable.stat_notify:R.drawable.stat_notify_color)
	            .setContentTitle(context.getString(R.string.app_gentlealarm))
	            .setContentText(notifText)
	    		.setWhen(alarm.getAlarmDisplayTime())
	    		.setLights(0,0,0)
	    		.setOngoing(true)
				.setVisibility(Notification.VISIBILITY_SECRET)
	            .setPriority(Preferences.getPrefNotifPrio(context));
				mBuilder.setContentIntent(pendingIntent);
				NotificationManager mNotificationManager =
				    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = mBuilder.build();	
				mNotificationManager.notify(App.NOTIFICATION_ALARM, notification);				
			}
		}
    }

    public static void cancelAlarmNotification(Context context) {
   		// The RIGHT and lock-screen checks read the current preferences, so they only undo what
   		// those preferences would have set up.
   		Preferences.NotificationMode mode = Preferences.NotificationMode.values()[Preferences.getPrefNotifMode(context)];
		if (mode==Preferences.NotificationMode.RIGHT) {
			setStatusBarIcon(context,false);
		}
		if (Preferences.getPrefNotifLockscreen(context)) {
			cancelLockScreen(context);
		}
		try {
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification this app has posted, both the ringing and the
			// next-alarm one; any exception is ignored so the timer below is still cancelled.
			nm.cancelAll();
		} catch (Exception e) {
    	}
		// cancel all display-timers
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Same action and request code as the timer in setAlarmNotification, so this PendingIntent
		// matches it; flags play no part in matching.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.solvinex.android.gentlealarmtrial.ICON_ALERT"), 0);
		alarms.cancel(pendingIntent);
	}
    
}
