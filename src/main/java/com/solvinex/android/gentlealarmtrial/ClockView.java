/*
 * Shows a digital clock built from two stacked sets of text views inflated from one layout: a main
 * layer for the time, the AM/PM marker and an optional date, and a faint LED layer that is visible
 * only with the LED font. Callers set font, color and size, then displayTime writes the text for a
 * given Calendar. setFont, setColor, setSize and setPadding read the mIsLED and mShowDate flags,
 * so the date choice (showDateOrHide, hideDate, setAlternativeDateView) should be settled before
 * styling. setSize and setFont both end in setPadding, which derives marker and date padding from
 * the current time text size, and isSingleLine and getTimeWidth let a parent check the laid-out
 * result.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Digital clock view showing the time, the AM/PM marker and optionally the date.
 * For the LED font, a faint background layer shows the unlit segments.
 */
public class ClockView extends FrameLayout{

    private Context mContext;
    /**
     * True only while the digital-7 font is chosen; it widens short times in displayTime, turns on
     * the glow shadow and enables LED padding.
     */
    private boolean mIsLED;

	private TextView mTime, mAm, mPm, mDate;
	private int mColor;
	/**
	 * Guards the date accesses in the styling and display methods, since mDate may be null or
	 * meant to stay hidden.
	 */
	private boolean mShowDate;

    /**
     * Background layer drawn behind the main time views to show unlit segments; only made visible
     * by setFont when the LED font is chosen.
     */
    private TextView mTimeLED, mAmLED, mPmLED;


    public ClockView(Context context) {
        super(context);  
        initView(context);      
    }

    public ClockView(Context context, AttributeSet ats) {
        super(context, ats);

        initView(context);
    }

    public ClockView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);      

        initView(context);
    }


    /**
     * Called from each constructor; attaches the inflated layout to this FrameLayout and caches
     * its children. mIsLED stays false until setFont runs.
     */
    public void initView(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.clock_view, this);

        // LED font layers
        mTimeLED = (TextView)v.findViewById(R.id.timeLED);
        mAmLED   = (TextView)v.findViewById(R.id.amLED);
        mPmLED   = (TextView)v.findViewById(R.id.pmLED);

        // Standard font layers
        mTime  = (TextView)v.findViewById(R.id.time);
        mAm    = (TextView)v.findViewById(R.id.am);
        mPm    = (TextView)v.findViewById(R.id.pm);
        mDate  = (TextView)v.findViewById(R.id.date);

         // display the date under the time
        showDateOrHide();
        mIsLED = false;

    }



    /** 
     * Replaces the date view by the given one (null for no date)
     */
    public void setAlternativeDateView(TextView date) {
        // The old view is hidden before being dropped so it does not linger on screen; making the
        // new view visible is left to displayTime.
        if (mDate != null)
            mDate.setVisibility(View.GONE);
        mDate = date;
        // Any non-null view turns the date on, whatever the date format's showDate setting that
        // showDateOrHide would consult.
        mShowDate = (mDate != null);
    }

    /**
     * Syncs mShowDate and the date view's visibility with the app-wide date format; a null date
     * view always means no date.
     */
    public void showDateOrHide() {
        if (mDate == null){
            mShowDate = false;
        }
        else if (App.mDateFormat.showDate()){
            mDate.setVisibility(View.VISIBLE);
            mShowDate = true;
        }
        else {
            mDate.setVisibility(View.GONE);
            mShowDate = false;
        }
    }

    /**
     * Clearing mDate makes showDateOrHide take its null branch, so the date stays off until
     * setAlternativeDateView supplies a view.
     */
    public void hideDate() {
        if (mDate != null)
            mDate.setVisibility(View.GONE);
        mDate = null;
        showDateOrHide();
    }

    /**
     * size is in pixels; markers get a third and the date a fifth, so 120 px gives 40 px AM/PM and
     * 24 px date. Padding is redone because it scales with the time size.
     */
    public void setSize(int size) {

        mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mAm.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 3.0f);
        mPm.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 3.0f);
        if (mShowDate) 
            mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 5.0f);

        mTimeLED.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mAmLED.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 3.0f);
        mPmLED.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 3.0f);

        setPadding();
    }

    /**
     * A 10 px glow in the text color with the LED font, none otherwise; the LED background layer
     * never gets a shadow. Depends on mColor and mIsLED, so setColor and setFont both call it.
     */
    private void setShadowLayer() {
        int radius = 0;
        if (mIsLED)
            radius = 10;

		mTime.setShadowLayer(radius, 0, 0, mColor);
		mAm.setShadowLayer(radius, 0, 0, mColor);
		mPm.setShadowLayer(radius, 0, 0, mColor);
		if (mShowDate)
		    mDate.setShadowLayer(radius, 0, 0, mColor);
       
    }

    public void setColor(int color) {
        mColor = color;

        // Same hue at alpha 20 of 255, about 8% opacity, so unlit segments stay faint behind the
        // lit digits.
        int colorLED = Color.argb(20, Color.red(color), Color.green(color), Color.blue(color));

        mTimeLED.setTextColor(colorLED);
        mAmLED.setTextColor(colorLED);
        mPmLED.setTextColor(colorLED);

		mTime.setTextColor(color);
		mAm.setTextColor(color);
		mPm.setTextColor(color);
        if (mShowDate)
            mDate.setTextColor(color);

		setShadowLayer();
    }

    public void setFont(int fontId) {
        int visibilityLED;
        // LED mode is chosen by comparing the font path for the given id with this one file name.
        if ("font/digital-7.ttf".equals(Preferences.getPrefFont(fontId))) {
            mIsLED = true;
            visibilityLED = View.VISIBLE;
        }
        else {
            mIsLED = false;
            visibilityLED = View.GONE;
        }

        mTimeLED.setVisibility(visibilityLED);
        mAmLED.setVisibility(visibilityLED);
        mPmLED.setVisibility(visibilityLED);

        Typeface font = Util.getFont(mContext, fontId, false);
        Typefaces.setTypeface(mTime, font);
        Typefaces.setTypeface(mAm,   font);
        Typefaces.setTypeface(mPm,   font);
        if (mShowDate) {
            // The date typeface is requested with the last flag true, unlike the time and marker
            // views.
            Typeface fontDate = Util.getFont(mContext, fontId, true);
            Typefaces.setTypeface(mDate,   fontDate);
        }

        // The LED layer only needs the font while it is visible.
        if (mIsLED) {
            Typefaces.setTypeface(mTimeLED, font);
            Typefaces.setTypeface(mAmLED,   font);
            Typefaces.setTypeface(mPmLED,   font);
        }

        // Both depend on mIsLED, which may have just changed.
        setPadding();
        setShadowLayer();
    }

    /**
     * Reads the font id from preferences, not the id last passed to setFont, so the two should
     * agree. AM gets a top offset and PM a bottom offset, both computed from the time text size.
     */
    public void setPadding() {
        int fontId = Preferences.getPrefFontId(mContext);
        mAm.setPadding(0, Util.getFontTopOffset(fontId, mTime.getTextSize(), false), 0, 0);
        mPm.setPadding(0, 0, 0, Util.getFontBottomOffset(fontId, mTime.getTextSize(), false));
        if (mShowDate) 
            mDate.setPadding(0, Util.getFontLinePadding(fontId, mTime.getTextSize(), true), 0, 0);

        if (mIsLED) {
            mAmLED.setPadding(0, Util.getFontTopOffset(fontId, mTime.getTextSize(), false), 0, 0);
            mPmLED.setPadding(0, 0, 0, Util.getFontBottomOffset(fontId, mTime.getTextSize(), false));
        }
    }

    /**
     * Multiplies the current time size by the display factor, so each call scales the result of
     * the last; markers, date and padding are left as they are.
     */
    public void adjustSizeOnSmallDisplay() {
        mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor() * mTime.getTextSize());
        mTimeLED.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor() * mTimeLED.getTextSize());
    }

    public int getTextSize() {
        return (int) mTime.getTextSize();
    }


    public void displayTime(Calendar cal){
        CharSequence timeStr = App.mDateFormat.getTimeWithoutAmPm(cal);
        // adjust with one more space as the LED segments add one position
        // i.e. "9:32"   --> " 9:32"
        if (mIsLED && (timeStr.length() == 4))
            timeStr = " "+timeStr;
        mTime.setText(timeStr);

        // In 24-hour format both markers are hidden; otherwise exactly one is shown, picked from
        // the Calendar's AM_PM field.
        if (App.mDateFormat.is24()) {
            mAm.setVisibility(View.GONE);
            mPm.setVisibility(View.GONE);
        }
        else {
            if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                mAm.setVisibility(View.GONE);
                mPm.setVisibility(View.VISIBLE);
            } 
            else {
                mPm.setVisibility(View.GONE);
                mAm.setVisibility(View.VISIBLE);
            }
        }

        // Visibility is set here too, so a view handed over by setAlternativeDateView appears on
        // its first use.
        if (mShowDate) {
            mDate.setVisibility(View.VISIBLE);
            mDate.setText(App.mDateFormat.getDate(cal));            
        }
    }


    /**
     * Tests whether time and date are each displayed on one line
     * and the date fits in nine tenths of the given width.
     */
    public boolean isSingleLine(int w) {
        boolean single = true;

        single = single && checkLineCount(mTime);
        single = single && checkLineCount(mAm);
        single = single && checkLineCount(mPm);

        single = single && checkLineCount(mTimeLED);
        single = single && checkLineCount(mAmLED);
        single = single && checkLineCount(mPmLED);

        boolean dateOk = true;
        if (mShowDate) {
            // With w = 1000 the date must be narrower than 900 px; w * 9 is computed before the
            // integer division, so w = 1005 gives 904.
            dateOk = checkLineCount(mDate);
			// check that the date can be displayed
			dateOk = dateOk && (mDate.getWidth() < w * 9 / 10);
        }
        return single && dateOk;
    }

    /**
     * A view not yet laid out reports 0 lines and passes; more than one line logs a warning with
     * the offending text.
     */
    public boolean checkLineCount(TextView tv) {
        boolean single = true;
        if (tv.getLineCount() > 1) {
            Log.w(getClass(), "line count " + tv.getLineCount() + ":<<" + tv.getText() + ">>");
            single = false;
        }
        return single;
    }

    /**
     * Only the wider marker is added, since at most one is visible; the date width is not counted.
     */
    public int getTimeWidth() {
        return mTime.getWidth() + Math.max(mAm.getWidth(), mPm.getWidth());
    }

}
