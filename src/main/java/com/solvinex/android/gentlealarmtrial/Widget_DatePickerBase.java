/*
 * Builds a year, month and day date picker from three wheel views plus an optional weekday label,
 * keeping the selected date only in the wheels' current items. init fills the year and month
 * wheels, then calls updateDate, which rebuilds the day wheel for the chosen month and refreshes
 * the weekday text. One shared listener on all three wheels re-runs updateDate on any change, so
 * the day count and weekday follow the selection, then reports the new date to the stored
 * listener. Two adapters highlight one preset item in blue.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class Widget_DatePickerBase extends Widget_DatePicker
{
	
	/**
	 * Year shown at year-wheel index 0; getYear adds the wheel index to it.
	 */
	private int mBaseYear ;
	
	private TextView mwWeekday; 
	private WheelView mWheelYear;
	private WheelView mWheelMonth;
	private WheelView mWheelDay;
	
	private DatePicker_ScrollSafe.OnDateChangedListener mDateChangedListener ; 
	private Context mContext ;
		
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public Widget_DatePickerBase(Context context, View mView) 
	{
		mContext = context;
		
		mwWeekday = (TextView)mView.findViewById(R.id.wkday); 
		mWheelYear = (WheelView)mView.findViewById(R.id.picker_year);
		mWheelMonth = (WheelView)mView.findViewById(R.id.picker_month);
		mWheelDay = (WheelView)mView.findViewById(R.id.picker_day);	
        
		mWheelDay.addChangingListener(mWheelListener);
		mWheelMonth.addChangingListener(mWheelListener);
		mWheelYear.addChangingListener(mWheelListener);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	public void init(int year, int monthOfYear, int dayOfMonth,	DatePicker_ScrollSafe.OnDateChangedListener onDateChangedListener)
	{
	        // year
	        final boolean isViewShowing = mWheelYear.getWidth() > 0;
			
	        // Offers 11 years, from the given year to year+10, and highlights index 0, the
	        // starting year.
	        NumericWheelAdapter yearAdapter = new DateNumericAdapter(mContext, year, year+10, 0);
	        mBaseYear = year;
	        yearAdapter.setItemResource(R.layout.wheel_text_item);
	        yearAdapter.setItemTextResource(R.id.text);
	        mWheelYear.setViewAdapter(yearAdapter);
	        // Always index 0, since mBaseYear was just set to year; the move is animated only when
	        // the wheel already has a width, that is, has been laid out.
	        mWheelYear.setCurrentItem(year - mBaseYear, isViewShowing);

	        final boolean isViewMonthShowing = mWheelMonth.getWidth() > 0;
	        
	        final Resources res = mContext.getResources();
	        
	        // The index order matches Calendar.MONTH, so wheel index 0 is January and getMonth can
	        // return the index directly.
	        String[] monthName = {
	        		res.getString(R.string.text_jan)
	        		,res.getString(R.string.text_feb)
	        		,res.getString(R.string.text_mar)
	        		,res.getString(R.string.text_apr)
	        		,res.getString(R.string.text_may)
	        		,res.getString(R.string.text_jun)
	        		,res.getString(R.string.text_jul)
	        		,res.getString(R.string.text_aug)
	        		,res.getString(R.string.text_sep)
	        		,res.getString(R.string.text_okt)
	        		,res.getString(R.string.text_nov)
	        		,res.getString(R.string.text_dec)
	        };
	        
	        DateArrayAdapter monthAdapter = new DateArrayAdapter(mContext, monthName, monthOfYear );
	        monthAdapter.setItemResource(R.layout.wheel_text_item);
	        monthAdapter.setItemTextResource(R.id.text);
	        mWheelMonth.setViewAdapter(monthAdapter);	
	        // This must run before updateDate, which reads the month from this wheel to count the
	        // days.
	        mWheelMonth.setCurrentItem(monthOfYear, isViewMonthShowing);
	        
	        updateDate(year, monthOfYear,dayOfMonth);
	        
	        // Assigned after the wheels are set up, so until the first init reaches this line the
	        // null check in mWheelListener blocks notifications.
	        mDateChangedListener = onDateChangedListener;
	}
	
	
			
	   // Wheel changed listener
	    private final OnWheelChangedListener mWheelListener = new OnWheelChangedListener() {
	        @Override
	        public void onChanged(WheelView wheel, int oldValue, int newValue) 
	        {
	        	// Rebuilds the day wheel so its length fits the newly selected month and year,
	        	// clamping the day, before the date is read again for the listener.
	        	updateDate(getYear(),getMonth(),getDayOfMonth());		
	        	if (mDateChangedListener != null)
	        	{	        		
	        		// No view is passed; the listener gets the year, a 0-based month and a 1-based
	        		// day.
	        		mDateChangedListener.onDateChanged(null, getYear(),getMonth(),getDayOfMonth());		
	        	}	        	
	        }
	    };
	    
	
	// Rebuilds the day wheel for the selected month; the month is taken from the month wheel
	@Override
	public void updateDate(int year_, int monthOfYear, int dayOfMonth)
	{	
		Calendar calendar = Calendar.getInstance();
		// Today's day is kept only to highlight it in the day wheel, at index today-1.
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// avoid rolling into the next month when today's day does not exist in the selected month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR,year_);
		calendar.set(Calendar.MONTH,mWheelMonth.getCurrentItem());
		// Example: with the month wheel at index 1 this gives 28 in a non-leap year and 29 in a
		// leap year.
		int numDays =  calendar.getActualMaximum(Calendar.DATE);
        NumericWheelAdapter dayAdapter = new DateNumericAdapter(mContext , 1, numDays, today-1);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        mWheelDay.setViewAdapter(dayAdapter);
        
		// Keeps the day inside the month: asking for day 31 when numDays is 28 selects day 28,
		// which is wheel item 27.
		dayOfMonth = Math.min(numDays, dayOfMonth);
		boolean isViewShowing = mWheelDay.getWidth() > 0;
		mWheelDay.setCurrentItem(dayOfMonth -1, isViewShowing); 
		
		updateWeekday();
	} 
	
	@Override
	public int getDayOfMonth() 
	{
		// Wheel items are 0-based while days start at 1.
		return mWheelDay.getCurrentItem()+1;
	}
	
	@Override
	public int getMonth() 
	{
		return  mWheelMonth.getCurrentItem(); 
	}
	
	@Override
	public int getYear() 
	{
		return  mBaseYear + mWheelYear.getCurrentItem() 	;
	}
	
	private void updateWeekday()
	{		
		// GregorianCalendar takes the 0-based month, the same value the month wheel holds.
		Calendar calendar_ = new GregorianCalendar(getYear(), getMonth(), getDayOfMonth());
		
		final Resources res = mContext.getResources();
		String wkday = "";
		
		switch (calendar_.get(Calendar.DAY_OF_WEEK)) 
        {
		case Calendar.SUNDAY:wkday = res.getString(R.string.text_sunday);break;
		case Calendar.MONDAY:wkday = res.getString(R.string.text_monday);break;
		case Calendar.TUESDAY:wkday = res.getString(R.string.text_tuesay);break;
		case Calendar.WEDNESDAY:wkday = res.getString(R.string.text_wednesday);break;
		case Calendar.THURSDAY:wkday = res.getString(R.string.text_thursday);break;
		case Calendar.FRIDAY:wkday = res.getString(R.string.text_friday);break;
		case Calendar.SATURDAY:wkday = res.getString(R.string.text_saturday);break;
        }
		
		// When the layout has no weekday view, findViewById returned null and only the label
		// update is skipped.
		if(mwWeekday != null)
		{
			mwWeekday.setText(wkday);
		}
	}
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	// Adapter for numeric wheel. Highlights the current value.
	private class DateNumericAdapter extends NumericWheelAdapter
	{
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) 
		{
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}
		
		@Override
		protected void configureTextView(TextView view) 
		{
			super.configureTextView(view);
			// Relies on getItem having stored the index of the item being built, so only the item
			// at currentValue turns blue.
			if (currentItem == currentValue) 
			{	
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) 
		{
			// Stored before delegating so configureTextView can tell which index it is styling.
			currentItem = index;	
			return super.getItem(index, cachedView, parent);
		}
	}
	
	// Adapter for string based wheel. Highlights the current value.
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			// For the month wheel this is the monthOfYear passed to init.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) 
		{
			super.configureTextView(view);
			if (currentItem == currentValue) 
			{			
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Same index bookkeeping as DateNumericAdapter.getItem, so configureTextView can
			// compare against currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
