/*
 * Activity screen that creates or edits one alarm and returns its database id to the caller. In
 * onCreate the starting values come from one of three places: the state object retained across a
 * configuration change, the extras of an existing alarm, or fixed defaults for a new one. Date,
 * time, alarm id and profile id live in the shared StateInfo object. The pickers, preset buttons
 * and spinner write into that object, and each change calls updateDisplay to redraw the date and
 * time buttons. On confirm, a one-shot alarm in the past is rejected. Otherwise the fields are
 * packed into a Bundle, written through App.mDb, the next alarm is rescheduled, and the resulting
 * id is set as the activity result.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Widgets hold the name, message and checkbox values, while mState holds everything chosen through
 * pickers or the spinner.
 */
public class Activity_ItemAlarm extends Activity 
{
	/**
	 * Set to this in onCreate, so that anonymous listeners and dialogs have a Context without
	 * qualifying the outer class.
	 */
	private Context   mContext;
	
    private EditText  mwName;
    private EditText  mwMessage;
    private CheckBox  mwWeekly;
    private CheckBox  mwSafeAlarm;
    private Button    mwDate;
    private Button    mwTime;
    private TextView  mwPreTime;
    private CheckBox  mwSchedule;
    private EditText  mwInterval;
    private TextView  mwTextInterval;
    private ViewGroup mwRowDate;		// date picker, preset buttons for today/tomorrow, 
    private ViewGroup mwRowDateAdjust;	// current visible state of date
    private ViewGroup mwRowWeekdays1;	// visible when weekly is checked
    private ViewGroup mwRowWeekdays2;	// visible when weekly is checked
    private ViewGroup mwRowSchedule1;	// visible when weekly is unchecked
    private ViewGroup mwRowSchedule2;	// visible when schedule is checked
    /**
     * Seven weekday boxes indexed Monday as 0 through Sunday as 6; each index matches a character
     * position in the seven-character weekdays string.
     */
    private CheckBox  mwDay[];
    private Spinner   mwProfile;
    private Button    mwConfirm;
    private Button    mwCancel;
    
    /**
     * Replaced in onCreate by the retained instance after a configuration change, so date, time,
     * id and profile survive rotation.
     */
    private StateInfo mState;
    /**
     * Zero or less means the window brightness is left alone; a positive value is also forwarded
     * to the help activities opened from the menu.
     */
    private int mBrightness;
   
    /**
     * Profile rows that back the spinner; updateDisplay and the selection listener read columns
     * from its current row.
     */
    private DbAdapter.ProfileCursor mProfileCursor;
    private SimpleCursorAdapter mProfileAdapter;

    // dialogs
    final private int DIALOG_DATE = 1;
    /**
     * These ids go to Util.showMyDialog and are resolved back into dialogs by onCreateDialog.
     */
    final private int DIALOG_TIME = 2;
    final private int DIALOG_PROFILE = 3;
    final private int DIALOG_SAFE_ALARM = 4;
    final private int DIALOG_MSG = 5;
  
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog retval = null;
    	switch (id)
    	{
    		case DIALOG_DATE:
    			retval = new Dialog_DatePicker(this, m_dateSetListener, mState.mYear, mState.mMonth, mState.mDay);
    			break;
    		case DIALOG_TIME:
    			retval = new Dialog_TimePicker(this, m_timeSetListener, mState.mHour, mState.mMinute, App.mDateFormat.is24());
    			break;
    		case DIALOG_PROFILE:
    			retval = new Dialog_Info(mContext, R.style.dialogInfo)
    			.setMsg(R.string.text_alarm_settings, R.string.help_msg_alarm_profile);
    			break;
    		case DIALOG_SAFE_ALARM:
    			retval = new Dialog_Info(mContext, R.style.dialogInfo)
    			.setMsg(R.string.text_alarm_settings, R.string.help_msg_safe_alarm);
    			break;
    		case DIALOG_MSG:
    			retval = new Dialog_Info(mContext, R.style.dialogInfo)
    			.setMsg(R.string.text_alarm_settings, R.string.help_msg_alarm_message);
    			break;
    	}
    	// An unknown id leaves retval null and null is returned without attaching a listener.
    	if (retval != null)
    		retval = createDialog(retval, id);
    	return retval;
    }
    
    // remove the dialog when it is dismissed
    private Dialog createDialog(Dialog dlg, final int id)
    {
    	// removeDialog drops the cached instance, so onCreateDialog runs again on the next
    	// showing.
    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				Activity_ItemAlarm.this.removeDialog(id);
			}});
    	return dlg;
    }
    
    @Override
    protected void onCreate(Bundle state) {
    	
    	Log.v(getClass(), "onCreate");
        super.onCreate(state);
        
        App.updateConfigLang(this);
        
        Bundle extras = getIntent().getExtras();
        
      	// Set brightness
        if (extras != null)
        {
            // Missing key yields 0, which skips the brightness change.
            mBrightness = extras.getInt("brightness", 0);
            if (mBrightness > 0)
            	App.setDisplayHardwareBrightness(mBrightness, getWindow());
        }
        
        mContext = this;
        
        // Created before any listener can touch mState; it may still be swapped for the retained
        // instance further down.
        mState = new StateInfo();   
        setContentView(R.layout.item_alarm);
        setRequestedOrientation(Activity_DialogOrientation.getOrientation(
        		Preferences.getPrefOrientation(this, App.getCurrentActivity())));
        mState.mId = null;
        
        // trial notice
        ((TextView)findViewById(R.id.trial)).setText(R.string.alarm_trial);
        
        mwName = (EditText)   findViewById(R.id.name);
        mwMessage = (EditText)   findViewById(R.id.msg);
        mwInterval = (EditText)   findViewById(R.id.edit_interval);
        mwWeekly = (CheckBox) findViewById(R.id.weekly);
        mwSafeAlarm = (CheckBox)findViewById(R.id.safeAlarm);
        mwSchedule = (CheckBox)findViewById(R.id.schedule);
        mwDate = (Button)     findViewById(R.id.date);
        mwTime = (Button)     findViewById(R.id.time);
        mwPreTime = (TextView)     findViewById(R.id.preTime);
        mwTextInterval = (TextView)  findViewById(R.id.txt_interval);
        mwRowDate = (ViewGroup) findViewById(R.id.rowDate);
        mwRowDateAdjust = (ViewGroup) findViewById(R.id.rowDateAdjust);
        mwRowWeekdays1 = (ViewGroup) findViewById(R.id.rowWeekdays1);
        mwRowWeekdays2 = (ViewGroup) findViewById(R.id.rowWeekdays2);
        mwRowSchedule1 = (ViewGroup) findViewById(R.id.rowSchedule1);
        mwRowSchedule2 = (ViewGroup) findViewById(R.id.rowSchedule2);
        // Filled Monday first so that index i lines up with character i of the weekdays string.
        mwDay = new CheckBox[7];
        mwDay[0] = (CheckBox) findViewById(R.id.toggleMon);
        mwDay[1] = (CheckBox) findViewById(R.id.toggleTue);
        mwDay[2] = (CheckBox) findViewById(R.id.toggleWed);
        mwDay[3] = (CheckBox) findViewById(R.id.toggleThu);
        mwDay[4] = (CheckBox) findViewById(R.id.toggleFri);
        mwDay[5] = (CheckBox) findViewById(R.id.toggleSat);
        mwDay[6] = (CheckBox) findViewById(R.id.toggleSun);  
        mwProfile = (Spinner)   findViewById(R.id.profile);
        mwConfirm = (Button)  findViewById(R.id.buttonConfirm);
        mwCancel  = (Button)  findViewById(R.id.buttonCancel);
        
        // set listeners for help dialogs
        setHelpListener(R.id.msgHelp, DIALOG_MSG);
        setHelpListener(R.id.profileHelp, DIALOG_PROFILE);
        setHelpListener(R.id.safeAlarmHelp, DIALOG_SAFE_ALARM);
        
        // hide profile hint once the profile editor has been opened
        if (!Dialog_Info.getBoolInfoRetained(this, Dialog_Info.Info.edit_profile))
        	findViewById(R.id.textProfileHint).setVisibility(View.GONE);
        
        // edit profile
        findViewById(R.id.editProfile).setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view) 
            {
        		// Clearing the retained flag makes later calls to onCreate hide the profile hint.
        		Dialog_Info.setBoolInfoRetained(Activity_ItemAlarm.this, Dialog_Info.Info.edit_profile, false);
                Intent i = new Intent(mContext, Activity_ItemProfile.class);
                // The cursor is needed only to build the profile bundle for the editor, so it is
                // closed before the activity starts.
                DbAdapter.ProfileCursor cursor = App.mDb.getProfiles(mState.mProfileId);
                i.putExtras(App.mDb.setBundleProfile(mState.mProfileId, cursor));
                cursor.close();
                startActivity(i);
            }
    		});
        
        // set date to today (same time)
        findViewById(R.id.dateToday).setOnClickListener(new View.OnClickListener() 
        {
    		@Override
    		public void onClick(View view) 
            {
    			// setDate keeps the hour and minute from mState and writes today's date into
    			// mState; the returned calendar is discarded, and only the mState fields matter.
    			setDate(new GregorianCalendar(mState.mYear, mState.mMonth, mState.mDay,
    					mState.mHour, mState.mMinute, 0), false);
    			updateDisplay();
            }
    		});
        
        // set date to tomorrow (same time)
        findViewById(R.id.dateTomorrow).setOnClickListener(new View.OnClickListener() 
        {
    		@Override
    		public void onClick(View view) 
            {
    			// Same as the today button, but setDate adds one day first, so mState receives
    			// tomorrow's date.
    			setDate(new GregorianCalendar(mState.mYear, mState.mMonth, mState.mDay,
    					mState.mHour, mState.mMinute, 0), true);
    			updateDisplay();
            }
    		});
        
        // set schedule
        mwSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Shows or hides the interval row and refreshes its label; focus then moves to the
				// interval field so the user can type the day count.
				updateScheduleState();
				if (isChecked)
					mwInterval.requestFocus();
			}});
        
        // set weekly
        mwWeekly.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// Moves a date that lies in the past forward before the rows switch, so returning
				// from weekly mode never shows a stale past date.
				setDateCurrent();
				updateWeeklyState();
			    updateScheduleState();
			    updateDisplay();
			}
        });
        
		// profile GUI        
        mwProfile.setPromptId(R.string.dialog_select_profile);
        mwProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The id is read from the shared cursor's current row, not from the position
				// argument.
				mState.mProfileId = mProfileCursor.getColId();
				updateDisplay();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }});
        
        mProfileCursor = App.mDb.getProfiles();
        if (mProfileCursor != null)
            startManagingCursor(mProfileCursor);

        // recreate state
    	if (getLastNonConfigurationInstance() != null)
    	{
    		Log.v(getClass(), "onCreate recreate LastNonConfigurationInstance");
    		// Only the StateInfo fields come from the retained object; the widgets keep whatever
    		// the views themselves hold.
    		mState = (StateInfo)getLastNonConfigurationInstance();
    	}
    	else if (extras != null && extras.containsKey("_id"))
    	{
    		// edit existing alarm
    		// note that the date string is empty when weekly is set
   			mState.mId = extras.getLong("_id");
   			mwName.setText(extras.getString("name"));
   			mwMessage.setText(extras.getString("msg"));
   			mwSafeAlarm.setChecked(extras.getBoolean("safeAlarm"));
   			mState.mProfileId = extras.getLong("profile_id");
   			// A positive value is the repeat interval in days; 0 means no day-interval repetition,
   			// and the checkbox stays unchecked.
   			int schedule = extras.getInt("schedule");
   			mwSchedule.setChecked(schedule > 0);
   			if (mwSchedule.isChecked())
   				mwInterval.setText(String.valueOf(schedule));
   			// date is read as yyyyMMdd and time as HHmm followed by seconds; for example "073000"
   			// gives hour 7 and minute 30. The month is stored one-based and converted here to the
   			// zero-based Calendar month.
   			String date = extras.getString("date");
  			String time = extras.getString("time");
  			mState.mHour = Integer.parseInt(time.substring(0, 2));
  			mState.mMinute = Integer.parseInt(time.substring(2, 4));
    		if ("".equals(date))
    		{
    			// weekly
   				mwWeekly.setChecked(true);
    		} 
    		else
   			{
   				mwWeekly.setChecked(false);
   				mState.mDay = Integer.parseInt(date.substring(6, 8));
    			mState.mMonth = Integer.parseInt(date.substring(4, 6)) - 1;
    			mState.mYear = Integer.parseInt(date.substring(0, 4));
   			}
    		// For weekly alarms the date fields are still 0, which makes setDateCurrent pick today
    		// or tomorrow. For a stored date already in the past it does the same, so the picker
    		// never opens on a past day.
    		setDateCurrent();
    		setWeekdaysUI(extras.getString("weekdays"));	
    	}
   		else
    	{
    		// new alarm - ensure NULL id
    		mState.mId = null;
    		
    		// default values
    		mwName.setText("");
    		mwMessage.setText("");
    		mwSafeAlarm.setChecked(false);
    		mwWeekly.setChecked(false);
    		mState.mProfileId = Preferences.getPrefDefaultProfile(this);
    		mwSchedule.setChecked(false);
			mwInterval.setText("1");
    		// Default alarm at 07:00. The date fields of the new StateInfo are 0, so
    		// setDateCurrent resolves them to the next 07:00.
    		mState.mHour = 7;
    		mState.mMinute = 0;
    		setDateCurrent();
     		// No weekday is preselected for a new alarm.
     		setWeekdaysUI("0000000");
    	}
        // Row visibility follows the checkbox state loaded above; onResume later runs the weekly
        // and schedule updates in their required order.
        updateScheduleState();
        
		// commit alarm to the database and exit activity
        mwConfirm.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	// validate alarm time is in the future
            	if (!mwWeekly.isChecked())
            	{
            		// Only one-shot alarms are checked, to the minute with seconds left at 0;
            		// weekly alarms carry no date and skip this test.
            		Calendar alarm = new GregorianCalendar(
                			mState.mYear, mState.mMonth, mState.mDay, mState.mHour, mState.mMinute);
                	if (alarm.before(new GregorianCalendar()))
                	{
	                	new AlertDialog.Builder(Activity_ItemAlarm.this)
						.setCancelable(true)
						.setTitle(R.string.error_title)
						.setMessage(R.string.error_alarm_in_past)
						.setPositiveButton(R.string.button_ok, null)
						.show();
	                	return;
                	}
            	}
            	
            	Bundle data = new Bundle();
                Intent intent = new Intent();
                // For a cursor adapter the selected item is the profile cursor moved to the
                // selected row.
                DbAdapter.ProfileCursor cur = (DbAdapter.ProfileCursor) mwProfile.getSelectedItem();
                if (cur == null)
                {
                	// With no profile selected, nothing is written and the activity finishes with
                	// RESULT_CANCELED.
                	Log.e(getClass(), null, new RuntimeException("onOk no id"));
                    setResult(RESULT_CANCELED, intent);
                } 
                else
                {
                	if (mState.mId != null)
                		data.putLong("_id", mState.mId);
                	// A weekly alarm stores its weekday flags and an empty date. A one-shot alarm
                	// stores all-zero flags and a yyyyMMdd date, with the zero-based month shifted
                	// up by one, so mMonth 0 is written as "01".
                	if (mwWeekly.isChecked())
                	{
                		data.putString("weekdays", getWeekdaysUI());
                		data.putString("date", "");
                	}
                	else
                	{
                		data.putString("weekdays", "0000000");
                		data.putString("date", 
            					String.format("%04d%02d%02d", mState.mYear, mState.mMonth+1, mState.mDay));
                	}
                    data.putBoolean("enabled", true);
                    data.putBoolean("safeAlarm", mwSafeAlarm.isChecked());
                    // Seconds are always written as 00; for example 7:05 becomes "070500".
                    data.putString("time", String.format("%02d%02d00", mState.mHour, mState.mMinute));
	                data.putLong("profile_id", cur.getColId());
	                data.putString("name", mwName.getText().toString());
	                data.putString("msg", mwMessage.getText().toString());
	                // getInterval returns 0 for weekly alarms or when the schedule box is
	                // unchecked, so the interval is stored only for one-shot repeating alarms.
	                data.putInt("schedule", getInterval());

	                cur.close();

                	// create db entry, keeping the id
	                Long id;
				    // An existing id means the row is updated, otherwise a new row is created;
				    // either way id refers to the stored alarm.
				    if (mState.mId != null) 
				    	id = App.mDb.updateAlarm(data);
				    else 
				    	id = App.mDb.createAlarm(data);
				    
				    // set alarm
				    Util.setPower(mContext, true);
	                // Runs after the database write, so rescheduling sees the new or changed
	                // alarm.
	                Alarm.scheduleNextAlarmKeepOngoing(Activity_ItemAlarm.this);
	                
	                // show the alarm time
	    	        Util.displayAlarmTime(mContext, App.mDb.getAlarmTime(id, false));
	
	    	        // return the new/updated id to the calling activity
	                intent.putExtra("id", id);
	                
	                setResult(RESULT_OK, intent);
                }
                // Reached on both the cancel and the OK path, so confirm always closes the screen
                // once validation passes.
                finish();
            }
        });

        // exit activity
        mwCancel.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        // select new alarm date
        mwDate.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
                  // Util.showMyDialog passes the id on, and onCreateDialog builds a fresh picker
                  // from the current mState.
                  Util.showMyDialog(Activity_ItemAlarm.this, DIALOG_DATE);
            }
        });

        // select new alarm time
        mwTime.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
                  Util.showMyDialog(Activity_ItemAlarm.this, DIALOG_TIME);
            }
        });
        
        mwInterval.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the "every x days" label in step with each keystroke; out-of-range text is
				// shown with its clamped value.
				updateScheduleState();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void afterTextChanged(Editable s) { }});
        
        // populate the profile spinner
        mProfileAdapter = 
        	new SimpleCursorAdapter(
        			this, 
        			android.R.layout.simple_spinner_item, 
        			mProfileCursor, 
        			new String[] { "name" }, 
        			new int[] { android.R.id.text1 });
        mProfileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mwProfile.setAdapter(mProfileAdapter);
    }
    
    // help dialogs launched by the info buttons
    private void setHelpListener(int viewId,  final int dlgId)
    {
        // Binds an info button to the help dialog id that onCreateDialog resolves.
        findViewById(viewId).setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    	  		Util.showMyDialog(Activity_ItemAlarm.this, dlgId);
    		}
        });
    }
    
    /**
     * Returns 0 unless this is a one-shot alarm with the schedule box checked. Otherwise the typed
     * number is clamped to 1..365: "0" gives 1, "500" gives 365, and empty or non-numeric text
     * fails to parse and keeps the fallback of 1.
     */
    private int getInterval()
    {
    	int interval = 0;
    	if (!mwWeekly.isChecked() && mwSchedule.isChecked())
    	{
	    	interval = 1;
			try {
			    interval = Integer.parseInt(mwInterval.getText().toString());
			} catch(NumberFormatException nfe) { }
			interval = Math.min(Math.max(interval, 1), 365);
    	}
		return interval;
    }
    
    private void updateScheduleState()
    {
    	// Uses the same condition as getInterval, so the row is visible exactly when a nonzero
    	// interval would be saved.
    	if (!mwWeekly.isChecked() && mwSchedule.isChecked())
    	{
	    	mwTextInterval.setText(String.format(getString(R.string.format_every_x_days), getInterval()));
	    	mwRowSchedule2.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mwRowSchedule2.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * Copies today's year and day-of-year, or tomorrow's when the flag is set, into cal while
	 * keeping its time of day, and also writes that date into mState. YEAR is set before
	 * DAY_OF_YEAR so the day number is resolved within the right year.
	 */
	private Calendar setDate(Calendar cal, boolean tomorrow)
	{
		Calendar mCal = new GregorianCalendar();
		if (tomorrow)
			mCal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, mCal.get(Calendar.YEAR));
		cal.set(Calendar.DAY_OF_YEAR, mCal.get(Calendar.DAY_OF_YEAR));
		mState.mDay   = mCal.get(Calendar.DAY_OF_MONTH);
        mState.mMonth = mCal.get(Calendar.MONTH);
        mState.mYear  = mCal.get(Calendar.YEAR);
        
		return cal;
	}
	
	// compute values of mDay, mMonth, mYear based on mHour, mMinute
	// if the alarm time is in the past, set the date to tomorrow
	// ensure that mDay, mMonth, and mYear are set properly
	private void setDateCurrent()
	{
		// compute alarm by time.  set date to today if the alarm time is in the future
	    Calendar mCal = new GregorianCalendar(mState.mYear, mState.mMonth, mState.mDay, mState.mHour, mState.mMinute, 0);
		// Fields that are all zero mean no date has been chosen yet. For example, at 08:00 an
		// alarm at 07:00 is first moved to today 07:00, which is still past, so it becomes
		// tomorrow 07:00. An alarm at 09:00 simply becomes today 09:00.
		if(mCal.getTimeInMillis() < System.currentTimeMillis() ||
		  (mState.mDay == 0 && mState.mMonth == 0 && mState.mYear == 0))		
		{
			mCal = setDate(mCal, false);
			// if still in past, set date to tomorrow
			if(mCal.getTimeInMillis() < System.currentTimeMillis())
				mCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// set date in case we changed it
		mState.mDay   = mCal.get(Calendar.DAY_OF_MONTH);
        mState.mMonth = mCal.get(Calendar.MONTH);
        mState.mYear  = mCal.get(Calendar.YEAR);
    	// Redraws the date and time buttons from the possibly adjusted fields.
    	updateDisplay();
	}
         
    @Override
    public void onResume() {
		Log.v(getClass(), "onResume");
	    super.onResume();
	    // seekPos maps the stored profile id to a spinner position. This runs on every resume, so
	    // after returning from the profile editor the selection and the early-alarm text are
	    // refreshed.
	    mwProfile.setSelection(mProfileCursor.seekPos(mState.mProfileId));
	    updateDisplay();
	    // The weekly update makes the second schedule row visible whenever the alarm is not
	    // weekly. The schedule update must follow it to hide that row again when scheduling is
	    // off.
	    updateWeeklyState();
	    updateScheduleState();
    }
    
    // set date/time listeners
    private Dialog_DatePicker.OnDateSetListener m_dateSetListener = new Dialog_DatePicker.OnDateSetListener() 
    {
        // monthOfYear is stored as given; the picker was seeded with the zero-based mMonth, so the
        // value stays in Calendar numbering.
        public void onDateSet(Widget_DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mState.mDay   = dayOfMonth;
            mState.mMonth = monthOfYear;
            mState.mYear  = year;
            updateDisplay();
        }
    };
    private Dialog_TimePicker.OnTimeSetListener m_timeSetListener = new Dialog_TimePicker.OnTimeSetListener() 
    {
        // Only the time changes; the date stays as it was, so a time earlier than now is caught on
        // confirm rather than here.
        public void onTimeSet(View_TimePicker view, int hourOfDay, int minute) 
        {
            mState.mHour = hourOfDay;
            mState.mMinute = minute;
            updateDisplay();
        }
    };
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	Log.v(getClass(), "onRetainNonConfigurationInstance");
        // This same object is returned by getLastNonConfigurationInstance in the next onCreate.
        return mState;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	// Inflate the menu XML resource.
        getMenuInflater().inflate(R.menu.item_alarm, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

   		Intent intent;

		switch (item.getItemId()) {
		case R.id.menu_info:
			intent = new Intent(this, Activity_DialogHelp.class);
			// Passes the brightness on so the help screen opens at the same level.
			if (mBrightness > 0)
				intent.putExtra("brightness", mBrightness);
			this.startActivity(intent);
			break;
		case R.id.menu_help:
			intent = new Intent(this, Activity_Userguide.class);
			// Opens the user guide at page 1.
			intent.putExtra("page", 1);
			if (mBrightness > 0)
				intent.putExtra("brightness", mBrightness);
			this.startActivity(intent);
			break;
		default:
			// Unhandled items return false so default menu handling can proceed.
			return false;
		}
		return true;
    }
    
    // if weekly==checked:
    //	visible: weekdays rows
    // if weekly==unchecked:
    //	visible: date rows, schedule rows
    //  invisible: weekdays rows
    private void updateWeeklyState()
    {
    	// Weekly mode hides the date and schedule rows. Otherwise the weekday rows become
    	// INVISIBLE rather than GONE, so they keep their space in the layout.
    	if (mwWeekly.isChecked()){
    		mwRowDate.setVisibility(View.GONE);
    		mwRowDateAdjust.setVisibility(View.GONE);
	    	mwRowWeekdays1.setVisibility(View.VISIBLE);
	    	mwRowWeekdays2.setVisibility(View.VISIBLE);
    		mwRowSchedule1.setVisibility(View.GONE);
    		mwRowSchedule2.setVisibility(View.GONE);
	    }
	    else{
    		mwRowDate.setVisibility(View.VISIBLE);
    		mwRowDateAdjust.setVisibility(View.VISIBLE);
	    	mwRowWeekdays1.setVisibility(View.INVISIBLE);
	    	mwRowWeekdays2.setVisibility(View.INVISIBLE);
    		mwRowSchedule1.setVisibility(View.VISIBLE);
    		// Shown here unconditionally; updateScheduleState decides the final visibility of this
    		// row.
    		mwRowSchedule2.setVisibility(View.VISIBLE);
	    }
    }

    // set the weekly repeat check boxes based on the passed string
    // note that the order goes monday to sunday, not sunday to monday    
    private void setWeekdaysUI(String days)
    {
    	// A string of any other length leaves the seven boxes as they were.
    	if (days.length() == 7)
    	{
    		for (int i=0; i<7; i++)
    			mwDay[i].setChecked(days.charAt(i) == '1');
    	}
    }
    
    // get the weekly repeat string from the seven check boxes
    // note that the order goes monday to sunday, not sunday to monday
    private String getWeekdaysUI()
    {
    	// Starts all unchecked, and each checked box turns its position to '1'; for example only
    	// Monday and Sunday checked gives "1000001".
    	StringBuffer days = new StringBuffer("0000000");
    	for (int i=0; i<7; i++)
    		if (mwDay[i].isChecked())
    			days.setCharAt(i, '1');
    	return days.toString();
    }
    
    private void updateDisplay() {
      
        // The calendar is built from mState, so the buttons always show the state and not the
        // picker contents.
        Calendar alarm = new GregorianCalendar(
    			mState.mYear, mState.mMonth, mState.mDay, mState.mHour, mState.mMinute);
    	mwDate.setText(App.mDateFormat.getSystemDate(alarm));
        mwTime.setText(App.mDateFormat.getSystemTimeWithAmPm(alarm));
        
        // Early-alarm offset in seconds, taken from the profile cursor's current row; for example
        // 600 with an alarm at 07:00 shows 06:50.
        int preTime = mProfileCursor.getColEarlyAlarm();
        if (preTime > 0)
        {
            // show the time of the early alarm
            alarm.add(Calendar.SECOND, -preTime);
            mwPreTime.setVisibility(View.VISIBLE);
            mwPreTime.setText(String.format(getString(R.string.help_pretime), 
            		App.mDateFormat.getSystemTimeWithAmPm(alarm)));
        }
        else
        {
        	mwPreTime.setVisibility(View.GONE);
        }
    }  
    
    // the instance fields of this class store the state of the activity during an orientation change
    private class StateInfo
    {
        /**
         * A Long so that null can mark a new alarm; it is null until an existing id is loaded.
         */
        Long mId;
        long mProfileId;
        /**
         * Zero-based Calendar month; day, month and year all at 0 mean no date has been set yet.
         */
        int mDay;
        int mMonth;
        int mYear;
        int mHour;
        int mMinute;
    }

}
