/*
 * Lets the user pick a date format, either for the widget or for the main display. In widget mode
 * only the custom-format field is shown. Otherwise the user chooses between no date, the system
 * format or a custom pattern. Every edit to the field updates mCustomFormat and redraws a sample
 * of the current date. The OK button saves the choice in preferences, reloads App.mDateFormat and
 * refreshes the widget or the main display, then closes. Pressing Back saves only a custom choice.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class Activity_DialogDateFormat extends Activity 
{
	/**
	 * Intent extra key; a true boolean under it switches the dialog to widget mode.
	 */
	public static final String EXTRA_WIDGET = "widget";
	private RadioGroup mwMode;
	private TextView mwSystemExample;
	private TextView mwCustomExample;
	private EditText mwFormat;
	private Button mwButtonOk;
	/**
	 * Always mirrors the edit field's text. This is the value saved in widget mode, or when the
	 * custom option is checked.
	 */
	private String mCustomFormat;
	private boolean mWidgetMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		// The no-title feature must be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_dateformat);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));

		// Starts empty, so saving before any input stores an empty custom format.
		mCustomFormat = "";
		Intent intent = getIntent();
		mWidgetMode = intent.getBooleanExtra(EXTRA_WIDGET, false);

		mwMode = (RadioGroup) findViewById(R.id.mode);
		mwFormat = (EditText) findViewById(R.id.format);
		mwCustomExample = (TextView) findViewById(R.id.custom_example);
		// The watcher fires on programmatic setText too, so the setText calls below also refresh
		// mCustomFormat and the sample line.
		mwFormat.addTextChangedListener(new TextWatcher()
		{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					mCustomFormat = s.toString();
					updateCustomExample(mCustomFormat);
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) { }
		});

		// The mode radio group is hidden here, so the stored widget format goes straight into the
		// field.
		if (mWidgetMode)
		{	mwMode.setVisibility(View.GONE);
			mCustomFormat = Preferences.getPrefWidgetDateFormat(this);
			mwFormat.setText(mCustomFormat);
			updateCustomExample(mCustomFormat);
		}
		else
		{	initChoice(R.id.none); 
			initChoice(R.id.system); 
			initChoice(R.id.custom);
			
			mwSystemExample = (TextView) findViewById(R.id.system_example);
			// The sample renders the current date in the system format, wrapped as --> "…".
			mwSystemExample.setText("--> \"" + App.mDateFormat.getSystemDate(new GregorianCalendar()) + "\"");
			String origFormat = Preferences.getPrefDateFormat(this);
			// The stored preference maps as follows: an empty string checks none, "system" checks
			// system, and any other string is a custom pattern. setChecked does not fire the click
			// listeners, so onSelected is not called and the stored pattern stays in the field.
			if("".equals(origFormat))
				((RadioButton) findViewById(R.id.none)).setChecked(true);
			else if("system".equals(origFormat))
				((RadioButton) findViewById(R.id.system)).setChecked(true);
			else 
			{	((RadioButton) findViewById(R.id.custom)).setChecked(true);
				mCustomFormat = origFormat;
				mwFormat.setText(origFormat);
			}
		}

		mwButtonOk = (Button) findViewById(R.id.btn_ok);
		mwButtonOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	if (mWidgetMode)
				{	Preferences.setPrefWidgetDateFormat(Activity_DialogDateFormat.this, mCustomFormat);
					App.mDateFormat.loadUserFormatWidget();
					Alarm alarm = Alarm.getCurrentAlarm(Activity_DialogDateFormat.this);
					Alarm.sendAlarmInfoToWidget(Activity_DialogDateFormat.this,
							alarm.getAlarmType(), alarm.getAlarmDisplayTime(), alarm.getAlarmName());
				}
				else
				{	switch (mwMode.getCheckedRadioButtonId())
					{	case R.id.none:		Preferences.setPrefDateFormat(Activity_DialogDateFormat.this, "");
											break;
						case R.id.system:	Preferences.setPrefDateFormat(Activity_DialogDateFormat.this, "system");
											break;
						default:			Preferences.setPrefDateFormat(Activity_DialogDateFormat.this, mCustomFormat);
											break;
					}
					// The format object is reloaded after the preference is written, so the
					// display refresh that follows uses the new format.
					App.mDateFormat.loadUserFormatMain();
					App.mDisplay.onDateChanged(null);
				}
				finish();
			}
		});

		Util.fillTable(this, (TableLayout) findViewById(R.id.table_help), getString(R.string.date_help));
	}
	
	/**
	 * Uses a click listener rather than a checked-change listener, so only real user taps reach
	 * onSelected.
	 */
	private void initChoice(final int id)
	{
		findViewById(id).setOnClickListener (new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSelected(id);
			}
		});
	}
	
	/**
	 * None and system disable the field and move focus to OK. Tapping custom always resets the
	 * field to the date_default string and discards earlier edits.
	 */
	private void onSelected(int id)
	{
		switch (id)
		{
			case R.id.none:		mwFormat.setEnabled(false);
								mwButtonOk.requestFocus();
								break;
			case R.id.system:	mwFormat.setEnabled(false);
								mwButtonOk.requestFocus();
								break;
			default:			mCustomFormat = getString(R.string.date_default);
								mwFormat.setText(mCustomFormat);
								mwFormat.setEnabled(true);
								mwFormat.requestFocus();
								updateCustomExample(mCustomFormat);
								break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// On Back, only a checked custom choice is saved, and App.mDateFormat is not reloaded. A
		// none or system selection made without OK leaves the preference unchanged. The super call
		// then performs the normal Back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{	if (mwMode.getCheckedRadioButtonId() == R.id.custom)
			{	Preferences.setPrefDateFormat(this, mCustomFormat);
				App.mDisplay.onDateChanged(null);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Formats mCustomFormat, which is the field's current text, against the current time.
	 */
	private void updateCustomExample(String format)
	{	mwCustomExample.setText("--> \"" + App.mDateFormat.formatCustomDate(mCustomFormat, new GregorianCalendar()) + "\"");
	}
}
