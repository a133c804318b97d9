/*
 * Forwards every date-picker call to the DatePicker_ScrollSafe found under R.id.datePicker in the
 * given view. This Widget_DatePicker variant therefore keeps no date state of its own and reports
 * whatever that picker shows.
 */
package com.solvinex.android.gentlealarmtrial;

import android.view.View;

public class Widget_DatePicker11 extends Widget_DatePicker
{
	
	private DatePicker_ScrollSafe mDatePicker;
	
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public Widget_DatePicker11(View mView) 
	{
		// The view passed in must contain a DatePicker_ScrollSafe with this id, or the cast fails.
		mDatePicker = (DatePicker_ScrollSafe)mView.findViewById(R.id.datePicker);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	public void init(int year_, int monthOfYear, int dayOfMonth, DatePicker_ScrollSafe.OnDateChangedListener onDateChangedListener)
	{
		// The listener is handed straight through, so date-change callbacks come from the wrapped
		// picker itself.
		mDatePicker.init(year_, monthOfYear, dayOfMonth, onDateChangedListener);
	}
	
	@Override
	public void updateDate(int year, int monthOfYear, int dayOfMonth) 
	{
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	public int getDayOfMonth() 
	{
		return  mDatePicker.getDayOfMonth();
	}
	
	@Override
	public int getMonth() 
	{
		return mDatePicker.getMonth();
	}

	@Override
	public int getYear() 
	{
		return mDatePicker.getYear();
	}
	
	@Override
	public void clearFocus()
	{
		mDatePicker.clearFocus();
	}
}
