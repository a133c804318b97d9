/*
 * Lets the user choose between the system time format and a custom pattern, previews the pattern
 * against the current time, and saves the choice on OK. mCustomFormat is shared state: the text
 * watcher, the radio handlers and the stored preference write it, and the OK button reads it.
 * Saving reloads the user format and makes the display redraw with it.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;

/**
 * Time format of the main screens: the system's or a custom one; the date counterpart is
 * Activity_DialogDateFormat.
 */
public class Activity_DialogTimeFormat extends Activity 
{
	private RadioGroup mwMode;
	private TextView mwCustomExample;
	private EditText mwFormat;
	private Button mwButtonOk;
	private String mCustomFormat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_timeformat);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));

		// This value is replaced below when the stored format is a custom one; after that, the
		// text watcher keeps it equal to the edit field.
		mCustomFormat = "";

		mwMode = (RadioGroup) findViewById(R.id.mode);
		mwFormat = (EditText) findViewById(R.id.format);
		mwCustomExample = (TextView) findViewById(R.id.custom_example);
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

		initChoice(R.id.system); 
		initChoice(R.id.custom);
		
		((TextView) findViewById(R.id.system_example)).setText("--> \"" + App.mDateFormat.getSystemTimeWithAmPm(new GregorianCalendar()) + "\"");
		String origFormat = Preferences.getPrefTimeFormat(this);
		// The preference holds either the word "system" or the custom pattern itself, and any
		// value other than "system" counts as custom.
		if("system".equals(origFormat))
			((RadioButton) findViewById(R.id.system)).setChecked(true);
		else 
		{	((RadioButton) findViewById(R.id.custom)).setChecked(true);
			mCustomFormat = origFormat;
			// setText fires the text watcher, which fills the preview with the stored pattern.
			mwFormat.setText(origFormat);
		}

		mwButtonOk = (Button) findViewById(R.id.btn_ok);
		mwButtonOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	if (mwMode.getCheckedRadioButtonId() == R.id.system)
					Preferences.setPrefTimeFormat(Activity_DialogTimeFormat.this, "system");
				else
					Preferences.setPrefTimeFormat(Activity_DialogTimeFormat.this, mCustomFormat);
				// The order matters: the preference is stored first, then the format is reloaded,
				// then the display redraws. Changing the order would leave the screen showing the
				// old format.
				App.mDateFormat.loadUserFormatMain();
				App.mDisplay.onDateChanged(null);
				finish();
			}
		});

		Util.fillTable(this, (TableLayout) findViewById(R.id.table_help), getString(R.string.time_help));
	}
	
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
	 * Choosing custom always resets the field to the default pattern and discards any text typed
	 * before. Choosing system only disables the field and keeps its text.
	 */
	private void onSelected(int id)
	{
		if (id == R.id.system)
		{	mwFormat.setEnabled(false);
			mwButtonOk.requestFocus();
		}
		else
		{	mCustomFormat = getString(R.string.time_default);
			mwFormat.setText(mCustomFormat);
			mwFormat.setEnabled(true);
			mwFormat.requestFocus();
			updateCustomExample(mCustomFormat);
		}
	}

	/**
	 * Shows the pattern applied to the current time, in the form --> "...".
	 */
	private void updateCustomExample(String format)
	{	mwCustomExample.setText("--> \"" + App.mDateFormat.formatCustomTime(format, new GregorianCalendar()) + "\"");
	}
}
