/*
 * A numeric keypad time picker. mTime holds the shown time as hour*60+minute. In 12-hour mode the
 * hour part is kept as 1–12 and mIsPm carries the half of the day, while setCurrentHour and
 * getCurrentHour convert to and from 0–23 hours. Keys from buttonPressed overwrite the digit at
 * mIndex, check the result, and move the highlight on through selectDigit. displayTime repaints
 * the four digits and am/pm and tells the OnTimeChangedListener. setLayout inflates one of two
 * numpad layouts and rewires every button, so it runs again whenever the mode button is pressed.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class View_TimePicker extends LinearLayout
{
	/* instance variable */
	int	   mTime;

	/**
	 * 1-based position of the highlighted digit: 1 hour tens, 2 hour units, 3 minute tens, 4
	 * minute units; buttonPressed ignores keys when it is above 4.
	 */
	int	   mIndex;
	Button	   mwDigit1;
	Button	   mwDigit2;
	Button	   mwDigit3;
	Button	   mwDigit4;
	Button	   mwAm;
	Button	   mwPm;

	/**
	 * 0 inflates the compact numpad, any other value the full layout, which may add hour arrows
	 * and minute presets; the value is stored through Preferences.
	 */
	int			mDisplayMode;
	/** time format we display , currently 12/24hour mode only */
	boolean mIs24;
	/**
	 * Used only in 12-hour mode: it picks the highlighted am/pm button and makes getCurrentHour
	 * add 12.
	 */
	boolean mIsPm;
	OnClickListener mOnOkListener;
	OnTimeChangedListener mOnTimeChangedListener;
	Vibrator	mVibrator;

	/** callback interface */
	public interface OnTimeChangedListener
	{
		void onTimeChanged( View_TimePicker view, int hourOfDay, int minute);
	}

	public View_TimePicker(Context context)
	{
		super(context);
		mIndex	=	1;

		initView(context);
	}

	public View_TimePicker(Context context, AttributeSet ats)
	{
		super(context, ats);
		mIndex	=	1;

		initView(context);
	}

	private void initView(Context context)
	{
		// init vibrator
		mVibrator = null;
		// Vibration is used only when the system haptic setting reads 1; any failure reading it
		// leaves mVibrator null, and every handler checks for null before vibrating.
		try
		{
    		if (Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED) == 1) 
    			mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch (Exception e) { }

		mDisplayMode = Preferences.getPrefTimePickerMode(context);
		setLayout(context);

		mTime	   =	0;
		mIndex	   =	1;
		// Highlights the hour tens digit, so the first key typed lands there.
		selectDigit(1, true);
		mIs24	   =	true;		
	}
	
	public void setOnOkListener(OnClickListener listener)
	{
		mOnOkListener = listener;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener)
	{
		mOnTimeChangedListener = listener;
	}

	/**
	 * Takes a 0–23 hour; in 12-hour mode it is stored as 1–12 with mIsPm, e.g. 0 becomes 12 AM, 12
	 * becomes 12 PM and 13 becomes 1 PM.
	 */
	public void setCurrentHour( Integer currentHour)
	{
	 if ( mIs24  == false)
	 {
		 mIsPm = currentHour >= 12;
		 if ( mIsPm == true)
			 currentHour -= 12;
		 if ( currentHour == 0)
			currentHour  =	12;    		 
	 }    	 
	 // Keeps the minute part and replaces the hour part.
	 mTime =  mTime % 60 + (currentHour * 60);
	 displayTime();
	}

	public void setCurrentMinute(Integer currentMinute)
	{
	 // Keeps the hour part and replaces the minutes; the value is not range checked here.
	 mTime =   mTime - (mTime % 60) + (currentMinute);
	 displayTime();
	}

	public void setIs24HourView(boolean is24HourView)
	{
	 // The hour is read before mIs24 changes, because getCurrentHour decodes mTime by the current
	 // mode; e.g. 1 PM is stored as 60, read as 13, then re-stored as 780 in 24-hour mode.
	 int hour	   =	getCurrentHour();
    	 mIs24	   =	is24HourView;
    	 if ( mIs24 == true)
    	 {
    		 // hide am/pm
    		 mwAm.setVisibility( INVISIBLE);
    		 mwPm.setVisibility( INVISIBLE);    			 
    	 }
    	 else
    	 {
    		 // display am/pm
    		 mwAm.setVisibility( VISIBLE);
    		 mwPm.setVisibility( VISIBLE);    			 
    	 }		
    	 setCurrentHour( hour);
	}

	 public Integer getCurrentHour()
	 { 	
		// Undoes the 12-hour encoding: 12 maps to 0, then PM adds 12, so 12 AM gives 0 and 12 PM
		// gives 12.
		int hr	=	mTime / 60;
    	if ( mIs24 == false)
    	{
        	if ( hr == 12)
        		hr   =	0;
        	if ( mIsPm == true)
        		hr += 12;
    	}    	 
    	return hr;
    }

	 public Integer getCurrentMinute()
	 {
		 return mTime %  60; 
	 }

	 public boolean is24HourView()
	 {
        return mIs24;
	 }
    	
    /**
     * Wires a keypad button to buttonPressed with its fixed digit value.
     */
    private void initButton( int id, final int value)
    {
    	findViewById(id).setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
      					buttonPressed( value);
      				}
      			});    		

    }
    
    /**
     * Tapping one of the four digit displays moves the entry position to that digit.
     */
    private void initDigit( Button btn, final int value)
    {
    	btn.setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
    				 	if ( mVibrator != null)
    				 		mVibrator.vibrate(HAPTIC_FEEDBACK);   				 
      				 	selectDigit( value);
      				}
      			});    		
    }

    /**
     * The null check is needed because the preset buttons exist only in some layouts; a preset
     * sets the minutes and leaves the hour as it is.
     */
    private void initMinPreset( int id, final int value)
    {
      View v   =	findViewById(id);
      if ( v != null)
    	  v.setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
    					mTime	    =   mTime - (mTime % 60) + value;
    					displayTime();
      				 	if ( mVibrator != null)
      				 		mVibrator.vibrate(HAPTIC_FEEDBACK);
      				}
      			});    		
    }
    
    /**
     * Vibration length in milliseconds for each key press.
     */
    private final int HAPTIC_FEEDBACK	= 10;

  private void buttonPressed(final int value )
 { 
 	// Splits mTime into four digits, replaces the selected one, clamps the hour units when the
 	// hour tens digit is typed, and commits only a valid time.
 	if (mIndex <= 4)
 	{
	 if ( mVibrator != null)
		 mVibrator.vibrate(HAPTIC_FEEDBACK);
     
      int hr  =	mTime / 60;
      int min	=	mTime % 60;
      
      // E.g. 09:30 gives {0, 9, 3, 0}.
      int[] digit	=	{ hr / 10, hr % 10, min / 10, min % 10};
      digit[mIndex - 1]	=	value;

      // limit hours
      if ( mIndex == 1)
      {
    	  // In 24-hour mode typing 2 over 09:30 gives 29, so the units drop to 0 and give 20:30;
    	  // in 12-hour mode 1 over 05 gives 10, and 0 over 10 gives 01 instead of 00.
    	  if ( mIs24 == true)
    	  {
    		  // allow from 00 to 23
 	        if ( (value == 2) && (digit[1] > 3))
 	        	digit[1]	=	0;
    	  }
    	  else
    	  {
    		  // allow from 01 to 12
    		  if ( (value == 1) && (digit[1] > 2))
    			  digit[1]	=	0;
    		  else
    		  if ( (value == 0) && (digit[1] == 0))
    			  digit[1]	=	1;
    	  }
         }

		hr  =	digit[0] * 10 + digit[1];
		min	=	digit[2] * 10 + digit[3];

	   // Accepts 00–23 hours in 24-hour mode and 1–12 in 12-hour mode, with minutes up to 59; e.g.
	   // typing 5 at position 2 after a 2 gives hour 25, which is dropped, so mTime and the
	   // highlight stay as they were.
	   if ( ( (mIs24 == false ||  hr <= 23))
	   			&&
	   	 ( (mIs24 == true ||  hr <= 12))
	   	&& (mIs24 == true ||  hr != 0)
	   	&& (min <= 59) )
	   {
		     // After the fourth digit the highlight stays on position 4, so further keys keep
		     // overwriting the minute units.
		     mTime  =	hr * 60 + min;
		     displayTime();
		      // select next digit
		     if ( mIndex < 4)
		       selectDigit( mIndex + 1);    			    			 
	   }
 }    	
  }
  
  private void displayTime()
  {
 	     // The digits show the stored form, so 12-hour mode shows 01–12, while the listener gets
 	     // the 0–23 hour from getCurrentHour.
 	     int hr  =	mTime / 60;
 	     int min	=	mTime % 60;
 	     // display digits
 	     mwDigit1.setText("" + hr / 10);
 	     mwDigit2.setText("" + hr % 10);
 	     mwDigit3.setText("" + min / 10);
 	     mwDigit4.setText("" + min % 10);
 	     // am/pm
 	     if ( mIsPm == true)
 	     {
 	     	mwPm.setBackgroundResource( R.drawable.btn_blue);
 	     	mwAm.setBackgroundResource( R.drawable.btn_gray);
 	     }
 	     else
 	     {
 	     	mwPm.setBackgroundResource( R.drawable.btn_gray);
 	     	mwAm.setBackgroundResource( R.drawable.btn_blue);
 	     }   

 	     if ( mOnTimeChangedListener != null)	   
 	    	 mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
  }

  private void selectDigit( int index, boolean select)
  {
   // Only the background drawable marks the selection; indexes outside 1–4 change nothing.
   final Drawable bg   =	getResources().getDrawable( (select == true) ?  R.drawable.digit_selected : R.drawable.digit);   		
   switch( index)
   {
   case 1:
   	mwDigit1.setBackgroundDrawable( bg);    	
   	break;
   	
   case 2:
   	mwDigit2.setBackgroundDrawable( bg);    	    	
   	break;
   	
   case 3:
   	mwDigit3.setBackgroundDrawable( bg);    	    	
   	break;
   	
   case 4:
   	mwDigit4.setBackgroundDrawable( bg);    	    	
   	break;
   	
   default:
   	break;
   }
  }

  /**
   * Clears the old highlight first and then stores and marks the new position; an index above 4
   * just leaves no digit highlighted.
   */
  private void selectDigit( int index)
  {
     // deselect old
     selectDigit( mIndex, false);
     // set new
     mIndex	   =	index;
     if ( mIndex <= 4)
      selectDigit( mIndex, true);
  }

  private void setLayout( final Context context)
  {
	// Small screens always get the compact layout and a hidden mode button.
	boolean  smallScreen  =  (context.getResources().getConfiguration().screenLayout & 
			    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

    // The earlier inflated layout is removed by id so that rebuilding replaces it instead of
    // adding a second copy.
    View old  =  findViewById(R.id.timepicker_layout);
    if ( old != null)
    	removeView( old);
    	
    if ( (mDisplayMode > 0) &&	(smallScreen == true))
    	mDisplayMode  =	0;
    
 	 LayoutInflater layoutInflater =(LayoutInflater)
 			 context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	 
 	 // Inflating with this as root attaches the layout to the picker; the button fields below must
 	 // be fetched again, since they now point at new views.
 	 final View view   =  layoutInflater.inflate((mDisplayMode == 0) ? R.layout.time_picker_numpad : R.layout.time_picker_numpad_full, this);
  
  mwDigit1		  =	(Button)findViewById(R.id.time_1);
  mwDigit2		  =	(Button)findViewById(R.id.time_2);
  mwDigit3		  =	(Button)findViewById(R.id.time_3);
  mwDigit4		  =	(Button)findViewById(R.id.time_4);

    // set up display mode button
    findViewById(R.id.btnMode).setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Toggles between 0 and 1, stores the choice and rebuilds the whole layout, which
				// also sets up new listeners on the new buttons.
				mDisplayMode = ++mDisplayMode % 2;
				Preferences.setPrefTimePickerMode( context, mDisplayMode);
				setLayout( context);
			 	if ( mVibrator != null)
			 		mVibrator.vibrate(HAPTIC_FEEDBACK);
			 		
			}
		});    		

    // set up ok button
    findViewById(R.id.btnOk).setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) 
			{
				// The listener gets the inflated layout view, not the OK button.
				if ( mOnOkListener != null)
					mOnOkListener.onClick(view);
				 if ( mVibrator != null)
      				 mVibrator.vibrate(HAPTIC_FEEDBACK);
			}
		});    		

    // set up am button
    mwAm  = (Button)findViewById(R.id.btnAm);
    mwAm.setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
	   				 mIsPm =	false;
	   				 displayTime();
      				 if ( mVibrator != null)
      				 	mVibrator.vibrate(HAPTIC_FEEDBACK);
      				}
      			});    		
  	
     // set up pm button
    mwPm	=	   (Button)findViewById(R.id.btnPm);
    mwPm.setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
    				 mIsPm	=	true;
    				 displayTime();
    				 if ( mVibrator != null)
    					 mVibrator.vibrate(HAPTIC_FEEDBACK);
      				}
      			});
    // Brings the new am/pm buttons in line with the current mode and re-encodes the hour for it.
    setIs24HourView( mIs24);		
    displayTime();
  
     initButton( R.id.btn0, 0);
    initButton( R.id.btn1, 1);
    initButton( R.id.btn2, 2);
    initButton( R.id.btn3, 3);
    initButton( R.id.btn4, 4);
    initButton( R.id.btn5, 5);
    initButton( R.id.btn6, 6);
    initButton( R.id.btn7, 7);
    initButton( R.id.btn8, 8);
    initButton( R.id.btn9, 9);

   // digits  
    initDigit( mwDigit1, 1);
    initDigit( mwDigit2, 2);
    initDigit( mwDigit3, 3);
    initDigit( mwDigit4, 4);
    
    // The hour arrows and minute presets are set up only when btnDec is in the inflated layout.
    if (findViewById(R.id.btnDec) != null) 
    {
    	// arrow buttons
        findViewById(R.id.btnDec).setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
      					// Steps the 0–23 hour down and wraps 0 to 23, so in 12-hour mode 12 AM
      					// becomes 11 PM.
      					int hr	   =	getCurrentHour() - 1;
      					if ( hr < 0)
      						hr  =   23;
      					// set it
      					setCurrentHour( hr);
      				}
      			});    		
        findViewById(R.id.btnInc).setOnClickListener(
    			new View.OnClickListener() {
      				public void onClick(View v) 
      				{
      					// Steps the 0–23 hour up and wraps 23 to 0.
      					int hr	   =	getCurrentHour() + 1;
      					if ( hr > 23)
      						hr  =   0;
      					// set it
      					setCurrentHour( hr);
      				}
      			});
        
        // preset bottons
        initMinPreset( R.id.btn00, 0);
        initMinPreset( R.id.btn15, 15);
        initMinPreset( R.id.btn30, 30);
        initMinPreset( R.id.btn45, 45);
    }   
    
   // init ui according to display mode 
   if (smallScreen == true)
   	findViewById(R.id.btnMode).setVisibility(INVISIBLE);
   else
   if  ( mDisplayMode == 0)
   	((ImageButton)findViewById(R.id.btnMode)).setImageResource( R.drawable.time_picker_plus);
		else
			((ImageButton)findViewById(R.id.btnMode)).setImageResource( R.drawable.time_picker_minus);
  }
}
