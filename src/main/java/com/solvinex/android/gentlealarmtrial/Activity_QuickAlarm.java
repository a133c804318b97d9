/*
 * Lets the user set a one-off alarm either as a countdown from now or as a clock time, then
 * creates it as a system alarm. Both modes share one minutes value, and the mode toggle converts
 * it when the mode changes. getAlarmTime turns that value into a Calendar, which drives both the
 * preview texts and the alarm saved on OK. setLayout rebuilds the views from the fields on
 * creation and on configuration changes. The chosen settings are stored as preferences only when
 * OK is pressed.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Activity_QuickAlarm extends Activity {
	/**
	 * Minutes: the countdown length in countdown mode, or the minute of the day in time mode. For
	 * example, 90 sets the picker to 1:30.
	 */
	private int mQuickAlarmValue;
	private boolean mModeTime;

	/**
	 * Cursor behind the profile spinner; its current row supplies the profile id and the early
	 * alarm value.
	 */
	private DbAdapter.ProfileCursor mProfileCursor;
	private SimpleCursorAdapter mProfileAdapter;

	private Spinner mwProfile;
	private EditText mwMsg;
	private TextView mwMainTime;
	private TextView mwPreTime;
	private CheckBox mwSafeAlarm;
	private ToggleButton mwModeCountdown,mwModeTime;
	private View_TimePicker mwTimePicker;

	/**
	 * Converts the shared value when the mode changes. Countdown: with the alarm at 07:00 and now
	 * 06:20:30, the difference of 39.5 minutes truncates to 39, plus 1 gives 40. Time mode: a
	 * 90-minute countdown at 10:05 gives 11:35, which is 695.
	 */
	private final OnClickListener mToggleListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	if (v.getId() == R.id.modeCountdown) {
	    		if (mModeTime) {
	    			mQuickAlarmValue = (int)((getAlarmTime(new GregorianCalendar()).getTimeInMillis() - System.currentTimeMillis()) / 60000) + 1;
	    		}
	    		// Both buttons are set explicitly, so exactly one stays checked even when the
	    		// click toggled the active one off.
	    		mwModeCountdown.setChecked(true);
	    		mwModeTime.setChecked(false);
	    	}
	    	else {
	    		if (!mModeTime) {
	    			Calendar alarmTime = getAlarmTime(new GregorianCalendar());
	    			mQuickAlarmValue = alarmTime.get(Calendar.HOUR_OF_DAY) * 60 + alarmTime.get(Calendar.MINUTE);
	    		}
	    		mwModeTime.setChecked(true);
	    		mwModeCountdown.setChecked(false);
	    	}
	    	mModeTime = mwModeTime.isChecked();
			// Without detaching, setCurrentHour would fire the listener and overwrite
			// mQuickAlarmValue with the new hour and the old minute before the minute is read back
			// from it.
			mwTimePicker.setOnTimeChangedListener(null);
			mwTimePicker.setIs24HourView(is24HourMode());
	        mwTimePicker.setCurrentHour(mQuickAlarmValue / 60);
	        mwTimePicker.setCurrentMinute(mQuickAlarmValue % 60);
			mwTimePicker.setOnTimeChangedListener(mTimePickerChangedListener);
	    	displayAlarmTime();
	    }
	};
	
	private final View_TimePicker.OnTimeChangedListener mTimePickerChangedListener = new View_TimePicker.OnTimeChangedListener() {
	    @Override
	    public void onTimeChanged(View_TimePicker view, int hourOfDay, int minute) {
	    	// Picker edits write straight into the shared minutes value, which getAlarmTime and
	    	// the OK handler then read.
	    	mQuickAlarmValue = hourOfDay * 60 + minute;
	    	displayAlarmTime();
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(getClass(), "onCreate");
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mQuickAlarmValue = Preferences.getPrefQuickAlarmValue(this);
		mModeTime = Preferences.getPrefQuickAlarmModeTime(this);
		App.mDb.deleteUnusedSystemAlarms();
		setLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Rebuilding reloads the layout and finds all views again; the time value and mode survive
	    // because they live in fields.
	    setLayout();
	}
	
	private void setLayout() {
		App.updateConfigLang(this);
		setContentView(R.layout.quick_alarm);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
		mwProfile = (Spinner)findViewById(R.id.profile);
		mwMsg = (EditText)findViewById(R.id.msg);
        mwMainTime = (TextView)findViewById(R.id.mainTime);
        mwPreTime = (TextView)findViewById(R.id.preTime);
        mwSafeAlarm = (CheckBox)findViewById(R.id.safeAlarm);
		mwModeCountdown = (ToggleButton)findViewById(R.id.modeCountdown);
		mwModeTime = (ToggleButton)findViewById(R.id.modeTime);
	    mwModeCountdown.setOnClickListener(mToggleListener);
    	mwModeTime.setOnClickListener(mToggleListener);
    	mwProfile.setPromptId(R.string.dialog_select_profile);
		mwProfile.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				displayAlarmTime();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    prepareProfileSpinner();
	    mwSafeAlarm.setChecked(Preferences.getPrefQuickAlarmSafeAlarm(this));
		mwTimePicker = (View_TimePicker)findViewById(R.id.timePicker);
    	mwTimePicker.setIs24HourView(is24HourMode());
        // The hour and minute are set before the listener is attached, for the same reason as in
        // the toggle listener.
        mwTimePicker.setCurrentHour(mQuickAlarmValue / 60);
        mwTimePicker.setCurrentMinute(mQuickAlarmValue % 60);
		mwTimePicker.setOnTimeChangedListener(mTimePickerChangedListener);
    	mwTimePicker.setOnOkListener(new OnClickListener()  {
		    @Override
		    public void onClick(View v) {
		    	Calendar now = new GregorianCalendar();
		    	Calendar alarmTime = getAlarmTime(now);
		    	Bundle bundle = new Bundle();
		    	bundle.putString("msg", mwMsg.getText().toString());
				// Stored as yyyyMMdd and HHmmss. The month gets 1 added because Calendar months
				// start at 0, so month index 2 becomes "03".
				bundle.putString("date", String.format("%04d%02d%02d", alarmTime.get(Calendar.YEAR), alarmTime.get(Calendar.MONTH) + 1, alarmTime.get(Calendar.DAY_OF_MONTH)));
				bundle.putString("time", String.format("%02d%02d%02d", alarmTime.get(Calendar.HOUR_OF_DAY), alarmTime.get(Calendar.MINUTE), alarmTime.get(Calendar.SECOND)));
				bundle.putLong("profile_id", mProfileCursor.getColId());
				bundle.putString("name", getResources().getString(R.string.text_quickalarm));
				bundle.putBoolean("safeAlarm", mwSafeAlarm.isChecked());
		        Long rowId = App.mDb.createSystemAlarm(bundle);
		        Util.displayAlarmTime(Activity_QuickAlarm.this, App.mDb.getAlarmTime(rowId, false));
		        Util.setPower(Activity_QuickAlarm.this, true);
		        
		        // Preferences are written only here, so leaving without OK keeps the previous
		        // defaults.
		        Preferences.setPrefQuickAlarmModeTime(Activity_QuickAlarm.this, mwModeTime.isChecked());
		        Preferences.setPrefQuickAlarmValue(Activity_QuickAlarm.this, mQuickAlarmValue);
		        Preferences.setPrefQuickAlarmProfile(Activity_QuickAlarm.this, mProfileCursor.getColId());
		        Preferences.setPrefQuickAlarmSafeAlarm(Activity_QuickAlarm.this, mwSafeAlarm.isChecked());
    			Activity_QuickAlarm.this.finish();
		    }
		});

    	displayAlarmTime();
    	if (mModeTime) {
    		mwModeTime.setChecked(true);
    	}
    	else {
    		mwModeCountdown.setChecked(true);
    	}
	}		
		
	
	private boolean is24HourMode() {
    	// Countdown mode always uses a 24-hour view, so the picker reads as a duration; time mode
    	// follows the app's date format.
    	return !mModeTime || App.mDateFormat.is24();
	}
	
	/**
	 * Time mode sets the hour and minute on a copy of now, moves a time already past to the next
	 * day, and drops the seconds; at 22:10 a value of 420 gives 07:00 tomorrow. Countdown mode
	 * adds the value: 5 minutes at 10:00:45 gives 10:05:45, while 15 minutes gives 10:15:45, which
	 * rounds to 10:16:00.
	 */
	private Calendar getAlarmTime(Calendar now) {
		Calendar tmp = (Calendar)now.clone();
		int hrs = mQuickAlarmValue / 60;
		int min = mQuickAlarmValue % 60;
		if (mModeTime) {
			tmp.set(Calendar.HOUR_OF_DAY, hrs);
			tmp.set(Calendar.MINUTE, min);
			if (tmp.before(new GregorianCalendar())) {
				tmp.add(Calendar.DATE, 1);
			}
			tmp = CalendarUtil.putToBeginningOfMinute(tmp);
		}
		else {
			tmp.add(Calendar.HOUR_OF_DAY, hrs);
			tmp.add(Calendar.MINUTE, min);
			// longer countdowns are rounded to the nearest full minute
			if (hrs > 0 || min >= 10) {
				int sec = tmp.get(Calendar.SECOND);
				tmp = CalendarUtil.putToBeginningOfMinute(tmp);
				if (sec >= 30) {
					tmp.add(Calendar.MINUTE, 1);
				}
			}
		}
		return tmp;
	}
	

    /**
     * The main text is the alarm time with today or tomorrow. The pre-alarm text moves back by the
     * early alarm value divided by 60 minutes (900 gives 15 minutes) and shows "-" when that value
     * is 0 or the time has passed.
     */
    private void displayAlarmTime() {
    	Calendar now = new GregorianCalendar();
    	Calendar alarmTime = getAlarmTime(now);
    	mwMainTime.setText(App.mDateFormat.getTimeWithAmPm(alarmTime) + " " + getDaySuffix(alarmTime,now));
    	int prealarm = mProfileCursor.getColEarlyAlarm();
    	if (prealarm > 0) {
    		Calendar pre = (Calendar)alarmTime.clone();
    		pre.add(Calendar.MINUTE, -(prealarm / 60));
    		if (pre.before(new GregorianCalendar())) {
    			mwPreTime.setText("-");
    		}
    		else {
    			mwPreTime.setText(App.mDateFormat.getTimeWithAmPm(pre) + " " + getDaySuffix(pre,now));
    		}
    	}
    	else {
    		mwPreTime.setText("-");
    	}
    }
    
    /**
     * Only the day of the year is compared, so any other day is labelled tomorrow.
     */
    private String getDaySuffix(Calendar alarm, Calendar now) {
    	if (alarm.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
    		return getString(R.string.text_today);
    	}
    	else {
    		return getString(R.string.text_tomorrow);
    	}
    }
        
    
	/**
	 * Fills the spinner with all profiles and selects the saved quick-alarm profile. seekPos turns
	 * the chosen profile id into a spinner position.
	 */
	private void prepareProfileSpinner() {
    	mProfileCursor = App.mDb.getProfiles();
    	if (mProfileCursor != null) {
    		// Managed by the activity, so the cursor follows its lifecycle and is not closed here.
    		startManagingCursor(mProfileCursor);
    	}
		mProfileAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, mProfileCursor, new String[] { "name" }, new int[] { android.R.id.text1 });
		mProfileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mwProfile.setAdapter(mProfileAdapter);
		// fall back to profile 1, then to the first profile
		DbAdapter.ProfileCursor mDefaultProfile = App.mDb.getProfiles(Preferences.getPrefQuickAlarmProfile(this));
		if (mDefaultProfile.isAfterLast()) {
			mDefaultProfile.close();
			mDefaultProfile = App.mDb.getProfiles(1L);
			if (mDefaultProfile.isAfterLast()) {
				mDefaultProfile.close();
				mDefaultProfile = App.mDb.getProfiles();
			}				
		}
		mwProfile.setSelection(mProfileCursor.seekPos(mDefaultProfile.getColId()));
		mDefaultProfile.close();					
	}	
}
