/*
 * Wraps the framework DatePicker inflated from date_picker_v11 and forwards init, updates and
 * getters to it. Its touch interception asks the parent not to take gestures that start on it, so
 * the spinners can be dragged inside a scrolling view. A caller's listener is adapted so that it
 * receives this wrapper rather than the inner DatePicker.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.FrameLayout;

/**
 * The framework's spinner date picker (layout date_picker_v11), kept from losing its drags to a
 * scrolling parent.
 */
public class DatePicker_ScrollSafe extends FrameLayout
{
	/** callback interface; monthOfYear is 0-based like Calendar, view may be null */
	public interface OnDateChangedListener
	{
		void onDateChanged(DatePicker_ScrollSafe view, int year, int monthOfYear, int dayOfMonth);
	}

	private DatePicker mDatePicker;

	public DatePicker_ScrollSafe(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.date_picker_v11, this, true);
		mDatePicker = (DatePicker) findViewById(R.id.pickers);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener)
	{
		// A null listener installs no callback on the inner picker; otherwise every change is
		// reported with this wrapper as the view.
		mDatePicker.init(year, monthOfYear, dayOfMonth, (listener == null) ? null : new DatePicker.OnDateChangedListener()
		{
			public void onDateChanged(DatePicker view, int y, int m, int d)
			{
				listener.onDateChanged(DatePicker_ScrollSafe.this, y, m, d);
			}
		});
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth)
	{
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	public int getYear()
	{
		return mDatePicker.getYear();
	}

	public int getMonth()
	{
		return mDatePicker.getMonth();
	}

	public int getDayOfMonth()
	{
		return mDatePicker.getDayOfMonth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// a touch on the spinners keeps a scrolling parent from taking over the drag
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		// Returning false means events are never intercepted, so each one still reaches the
		// spinners.
		return false;
	}
}
