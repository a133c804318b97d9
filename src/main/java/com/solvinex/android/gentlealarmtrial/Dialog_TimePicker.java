/*
 * Builds a dialog holding View_TimePicker, set to the given hour and minute in 12- or 24-hour
 * mode. The time is delivered only through the picker's OK listener, which reads the hour and
 * minute back and closes the dialog; dismissing the dialog another way reports nothing.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog around View_TimePicker; the picker's own OK button reports the time and closes the dialog.
 */
public class Dialog_TimePicker extends Dialog
{
	/** callback interface */
	public interface OnTimeSetListener
	{
		void onTimeSet(View_TimePicker view, int hourOfDay, int minute);
	}

	public Dialog_TimePicker(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView)
	{
		super(context);
		setTitle(R.string.text_time);
		setContentView(R.layout.dialog_time_picker);

		final View_TimePicker picker = (View_TimePicker) findViewById(R.id.timePicker);
		// The mode must be set before the time, because setCurrentHour stores the hour in the mode's form.
		picker.setIs24HourView(is24HourView);
		picker.setCurrentHour(hourOfDay);
		picker.setCurrentMinute(minute);
		picker.setOnOkListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The listener is called without a null check, so callers must supply one.
				listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
				dismiss();
			}
		});
	}
}
