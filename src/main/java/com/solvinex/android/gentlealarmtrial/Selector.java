/*
 * Binds a button in an activity to a seek-bar dialog and maps bar positions to values by type.
 * VOLUME covers 5 to 100 in steps of 5, FAC covers 50 to 200 in steps of 10, and TIME indexes
 * TIME_VAL from mMinIndex, optionally behind a leading 'none' entry. Clicking the button only
 * calls the listener's onStart; the dialog itself comes from getDialog. Moving the bar updates
 * mNewValue and the label, and only Done commits it to mValue and the button text.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar dialog for choosing a volume, time or factor value.
 */
class Selector
{
    private Context mContext;
    
    /**
     * Ascending time steps, 25 entries, which getValueText formats as minutes and seconds.
     */
    private final static int[] TIME_VAL = { 0, 2, 5, 10, 20, 30, 45, 60, 90, 120, 180, 210, 240, 300, 360, 420, 480, 540, 600, 900, 1200, 1800, 2400, 3000, 3600 };
    
    private Dialog mDialog;
    private SeekBar  mSeekbar;
    private Button   mValueButton;
    private TextView mValueLabel;
    private SelectorType  mType;
    private String mTextNone;
    private int    mValue;
    private int    mNewValue;
    private int    mMinIndex;
    private String mTitle;
    
	private SelectorListener mListener;

    public enum SelectorType {VOLUME, TIME, FAC};

	public interface SelectorListener
	{
		public void onStart(Selector pref);
		public void onChange(Selector pref, int newValue);
		public void onEnd(Selector pref);
	}

    Selector(Activity activity, String title, int buttonId, SelectorType type, int minValue, String textNone, SelectorListener l)
    {
        mContext = activity;
        mTitle = title;
        mType = type;
        mTextNone = textNone;
    	mListener = l;

    	mValueButton = (Button) activity.findViewById(buttonId);

        mValueButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.onStart(Selector.this);
				}
			}
        });

        if (type == SelectorType.TIME)
        {
        	mMinIndex = 0;
        	// Advances to the first entry not below minValue, but stops at index 22, so the bar
        	// always keeps at least three time positions. Example: minValue 25 gives index 5 (30).
        	while ((TIME_VAL[mMinIndex] < minValue) && (mMinIndex < (TIME_VAL.length-3)))
        	{
        		mMinIndex++;
        	}
        }
    }
    
    // True when a 'none' entry is shown in front of the time values.
    private boolean addedNullValue()
    {
    	// With mMinIndex 0 the table already starts at 0, so no extra 'none' position is added.
    	return (mTextNone != null) && (mMinIndex > 0);
    }

	// Creates a new dialog on every call.
    public Dialog getDialog()
    {
    	mDialog = new Dialog(mContext);
    	mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    	{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Volume keys step the bar by one within 0..max and return true to consume the
				// key, so the system volume does not change.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					int progress = mSeekbar.getProgress();

					switch (keyCode)
					{
					case KeyEvent.KEYCODE_VOLUME_DOWN:
		                if (progress > 0)
		                {
		                	mSeekbar.setProgress(progress-1);
		                }
						return true;

					case KeyEvent.KEYCODE_VOLUME_UP:
		                if (progress < mSeekbar.getMax())
		                {
		                	mSeekbar.setProgress(progress+1);
		                }
						return true;

					default:
						break;
					}
				}

				return false;
			}
    	});
        mDialog.setContentView(R.layout.dialog_seekbar);
        mDialog.setTitle(mTitle);

		mSeekbar = (SeekBar)  mDialog.findViewById(R.id.seekbar);
        mValueLabel = (TextView)  mDialog.findViewById(R.id.label);
        mDialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	mValue = mNewValue;
            	updateButtonText(getValueText(mValue));
            	mDialog.dismiss();
            }
        });

        switch (mType)
        {
        case VOLUME:
            mSeekbar.setMax(19);
        	break;
        case TIME:
        	int max = TIME_VAL.length - 1 - mMinIndex;
        	if (addedNullValue())
        	{
        		// Example: mMinIndex 5 with 'none' gives max 24-5+1 = 20, i.e. 'none' plus the 20
        		// entries from index 5.
        		max++;
        	}
            mSeekbar.setMax(max);
        	break;
        case FAC:
            mSeekbar.setMax(15);
        	break;
        default:
        	break;
        }
        
        mSeekbar.setKeyProgressIncrement(1);
        mSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        setProgressFromValue();
        // Set explicitly from mValue, since the change listener may not run when setting the
        // progress does not change it.
        updateLabelText(getValueText(mValue));

        return mDialog;
    }
    
    private SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        	// The fromUser flag is ignored, so programmatic changes such as the volume keys also
        	// update mNewValue and notify the listener.
        	seekBar.setFocusableInTouchMode(true);
        	seekBar.requestFocus();
        	getValueFromProgress();
    		updateLabelText(getValueText(mNewValue));
            if (mListener != null)
            {
                mListener.onChange(Selector.this, mNewValue);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private void updateLabelText(String labelText)
    {
    	mValueLabel.setText(labelText);
    }
    
    private void updateButtonText(String labelText)
    {
    	mValueButton.setText(labelText);
    }

    private String getValueText(int value)
    {
    	String valueText;

        switch (mType)
        {
        case TIME:
            Resources res = mContext.getResources();
            String m = res.getString(R.string.text_min);
            String s = res.getString(R.string.text_sec);
        	valueText = Util.timeToStringMinSec(value, mTextNone, m, s);
        	break;
        default:
        	// VOLUME and FAC are both shown as percentages.
        	valueText = String.valueOf(value) + "%";
        	break;
        }
        
        return valueText;
    }

    public void setValue(int value)
    {
		mValue = value;

		if (mType == SelectorType.TIME)
		{
			// Values under the minimum are raised to TIME_VAL[mMinIndex], except 0 when a 'none'
			// text exists. Example: with mMinIndex 5, setValue(10) stores 30.
			if (mValue < TIME_VAL[mMinIndex])
			{
				if ((value == 0) && (mTextNone != null))
				{
					mValue = 0;
				}
				else
				{
					mValue = TIME_VAL[mMinIndex];
				}
			}
		}
		
		updateButtonText(getValueText(mValue));
    }

    public int getValue()
    {
    	return mValue;
    }

    private void setProgressFromValue()
    {
        switch (mType)
        {
        case VOLUME:
        	// Inverse of getValueFromProgress: 50 gives progress 9, which maps back to (9+1)*5 =
        	// 50.
        	mSeekbar.setProgress(mValue / 5 - 1);
        	break;
        case TIME:
	        if (mValue == 0)
	        {
	        	// reset or 'none'
	        	mSeekbar.setProgress(0);
	        }
	        else
	        {
		        int index = mMinIndex;
		        // Finds the first entry at or above mValue, so values between steps snap up, e.g.
		        // 40 lands on 45. Example: mMinIndex 5 with 'none' and 45 gives index 6, then 7,
		        // then progress 2.
		        while ((mValue > TIME_VAL[index]) && (index < (TIME_VAL.length - 1)))
		        {
		        	index++;
		        }
		        
	            if (addedNullValue())
	            {
	        		index++;
	            }
	
	            int i2 = index - mMinIndex;
	            
	            mSeekbar.setProgress(i2);
	        }
        	break;
        case FAC:
            // Example: 120 gives progress 7, which maps back to 7*10+50 = 120.
            mSeekbar.setProgress((mValue - 50) / 10);
        	break;
        default:
        	break;
        }
    }

    private void getValueFromProgress()
    {
        switch (mType)
        {
        case VOLUME:
        	mNewValue = (mSeekbar.getProgress()+1) * 5;
        	break;
        case TIME:
            if (mSeekbar.getProgress() == 0)
            {
            	if (mTextNone == null)
            	{
                    // Without a 'none' text, position 0 is the smallest allowed entry.
                    mNewValue = TIME_VAL[mSeekbar.getProgress() + mMinIndex];
            	}
            	else
            	{
                    mNewValue = 0;
            	}
            }
            else if (addedNullValue())
            {
                // The 'none' slot shifts entries by one: progress 2 with mMinIndex 5 reads
                // TIME_VAL[6] = 45.
                mNewValue = TIME_VAL[mSeekbar.getProgress() + mMinIndex - 1];
            }
            else
            {
                mNewValue = TIME_VAL[mSeekbar.getProgress() + mMinIndex];
            }
        	break;
        case FAC:
        	mNewValue = mSeekbar.getProgress()*10 + 50;
        	break;
        default:
        	break;
        }
    }
}
