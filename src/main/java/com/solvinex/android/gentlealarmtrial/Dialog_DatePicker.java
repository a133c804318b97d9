/*
 * Builds a dialog from dialog_date_picker, lets Widget_DatePicker pick the picker inside it, and
 * starts that picker at the given date with no change listener. Only the OK button reports the
 * date; closing the dialog any other way calls nothing.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog around the date picker chosen by Widget_DatePicker; OK reports the date and closes the dialog.
 */
public class Dialog_DatePicker extends Dialog
{
	/** callback interface; monthOfYear is 0-based like Calendar */
	public interface OnDateSetListener
	{
		void onDateSet(Widget_DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public Dialog_DatePicker(Context context, final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth)
	{
		super(context);
		setTitle(R.string.text_date);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
		setContentView(view);

		final Widget_DatePicker picker = Widget_DatePicker.getInstance(context, view);
		picker.init(year, monthOfYear, dayOfMonth, null);
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// commits a value still being typed into a spinner
				picker.clearFocus();
				// OK calls the listener without a null check, so one must be passed; the month
				// handed on is 0-based.
				listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				dismiss();
			}
		});
	}
}
