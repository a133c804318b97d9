package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.os.Build;
import android.view.View;

/** wrapper choosing the date picker implementation by sdk version */
public abstract class Widget_DatePicker
{
	/** sdk 11 and above use Widget_DatePicker11, older ones Widget_DatePickerBase */
	public static Widget_DatePicker getInstance( final Context context, final View layoutView)
	{
		// Picks the implementation by SDK level: HONEYCOMB and above get Widget_DatePicker11,
		// built from the layout view alone, and older ones Widget_DatePickerBase, which also needs
		// the context.
		return(  (Util.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)	?	
					new Widget_DatePicker11( layoutView)	:	 
					new Widget_DatePickerBase( context, layoutView));  
	}
		
	protected Widget_DatePicker()
	{
	}
	
	/**
	 * The base versions of this and the following methods do nothing, and the getters return 0.
	 */
	public void init( int year, int monthOfYear, int dayOfMonth, 
	    DatePicker_ScrollSafe.OnDateChangedListener onDateChangedListener)
	{		
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth)
	{
	}

	public int getDayOfMonth()
	{	
		return 0;
	}

	public int getMonth()
	{
		return 0;
	}

	public int getYear()
	{
		return 0;
	}

	public void clearFocus()
	{
	}
}
