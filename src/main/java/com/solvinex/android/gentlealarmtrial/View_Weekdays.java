/*
 * Draws a row of seven rounded boxes labelled with day names starting Monday, one per character of
 * a weekday string, where '1' gives a filled box with black text and any other character an
 * outlined box with text in the h3 color. The text size, and with it the box size, comes from the
 * width offered in onMeasure, and onDraw lays the boxes out left to right with a fixed gap.
 * setWeekdays swaps the string and asks for a redraw.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class View_Weekdays extends View
{
	/**
	 * Shared by all instances and filled from string resources the first time any instance is
	 * created.
	 */
	private static String[] sDayName	=	new String[7];

	private String mWeekdays;
	private int mTextW, mTextH;
	private int mIconW, mIconH;
	private int mColNotSelected;
	private int mColSelected;

  final private static int ICON_DIST	  = 5;
  final private static int ROUND_RECT	  = 10;
	
	private Paint mTextPaint;
	private Paint mStrokePaint;
	private Paint mFillPaint;

	public View_Weekdays(Context context)
	{
		super(context);
		initView();
	}

	public View_Weekdays(Context context, AttributeSet ats)
	{
		super(context, ats);
		initView();
	}

	public View_Weekdays(Context context, AttributeSet ats, int defaultStyle)
	{
		super(context, ats, defaultStyle);
		initView();
	}

	protected void initView()
	{
		Resources r	   =	getResources();
  	if ( sDayName[0] == null)
  	{
   	sDayName[0]	  =	r.getString( R.string.text_mon);
		sDayName[1]	  =	r.getString( R.string.text_tue);
		sDayName[2]	  =	r.getString( R.string.text_wed);
		sDayName[3]	  =	r.getString( R.string.text_thu);
		sDayName[4]	  =	r.getString( R.string.text_fri);
		sDayName[5]	  =	r.getString( R.string.text_sat);
		sDayName[6]	  =	r.getString( R.string.text_sun);
  	}

		setFocusable(false);
	
		// init day of week buttons and effects
		mTextPaint	=	new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize( 11);
		mColNotSelected	  =	r.getColor( R.color.h3);
		mColSelected		    =	r.getColor( android.R.color.black);
	
		mStrokePaint	=	new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor( r.getColor( R.color.h3));
		mStrokePaint.setStrokeWidth(1.8f);
		mStrokePaint.setStyle( Paint.Style.STROKE);
	
		mFillPaint	=	new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor( r.getColor( R.color.h3));
		mFillPaint.setStrokeWidth(0);
		mFillPaint.setStyle( Paint.Style.FILL);
		// init sizes
		mTextW	=	(int)mTextPaint.measureText("Www");
		mTextH	=	mTextW / 2;
		mIconW	=	mTextW + 4;
		mIconH	=	mTextH + 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int measuredWidth	  =	measureWidth(widthMeasureSpec);
		int measuredHeight	=	measureHeight(heightMeasureSpec);
		setMeasuredDimension( measuredWidth, measuredHeight);
	}

	private int measureHeight(int measureSpec)
	{
		// Height follows the box size unless the parent gives an exact size.
		int result	  =	mIconH + 1;
		int specMode	=	MeasureSpec.getMode(measureSpec);
		int specSize	  =	MeasureSpec.getSize(measureSpec);

		if ( specMode == MeasureSpec.EXACTLY)
			result   =	specSize;
		return result;		
	}

	private int measureWidth(int measureSpec)
	{
		int result		  =	0;
		int specMode	=	MeasureSpec.getMode(measureSpec);
		int specSize	  =	MeasureSpec.getSize(measureSpec);

		// calc size
		if ( specMode != MeasureSpec.UNSPECIFIED)
		{
	   	 // Text size grows with the offered width and is clamped to 7–13, e.g. 300 px gives 1.15 +
	   	 // 9 = 10.15; every box size is then derived again from it.
	   	 float	textSize	=	1.15f + (0.03f * specSize);
	   	 mTextPaint.setTextSize( Math.max( 7.0f, Math.min( 13.0f, textSize)));
	   	 mTextW	=	(int)mTextPaint.measureText("Www");
	   	 mTextH	=	mTextW / 2;
	   	 mIconW	=	mTextW + 4;
	   	 mIconH	=	mTextH + 5;
		}

		// Seven boxes, each followed by a 5 px gap, unless the parent fixes the width.
		result  =	7 * (mIconW + ICON_DIST);
		if ( specMode == MeasureSpec.EXACTLY)
			result   =	specSize;

		return result;		
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int xOff  =	0;

	   // An empty string is drawn as all days unselected; setWeekdays must give a string of at
	   // least seven characters before the view is drawn.
	   if ( "".equals( mWeekdays) == true)
	   	 mWeekdays  =  "0000000";

	   for (int i   =	0; i < 7; i++)
	   {
	   	  if ( mWeekdays.charAt( i) == '1')
	   	  {
	   	  	mTextPaint.setColor(mColSelected);
	   	  	// A selected day gets a filled box, and every day then gets the outline drawn over it.
	   	  	canvas.drawRoundRect(new RectF( xOff, 1, xOff + mIconW, mIconH), ROUND_RECT, ROUND_RECT, mFillPaint);
	   	  }   	  		
	   	  else
	   	  		mTextPaint.setColor( mColNotSelected);

	   	  // draw rect for setup and write text
	   	  canvas.drawRoundRect(new RectF( xOff, 1, xOff + mIconW, mIconH), ROUND_RECT, ROUND_RECT, mStrokePaint);
	   	  int textWidth  =	(int)mTextPaint.measureText( sDayName[i]);  
	   	  // Centers the name across the box, with the baseline placed using the estimated text
	   	  // height.
	   	  canvas.drawText(sDayName[i], xOff + 
	   			((mIconW - textWidth) / 2), (mIconH + mTextH) / 2 - 1, mTextPaint);  
		   	  xOff  +=	mIconW + ICON_DIST;
	   }		
	}

	/**
	 * Each of the first seven characters marks one day, Monday first; '1' means selected.
	 */
	public void setWeekdays( String weekdays)
	{
		mWeekdays		  =	weekdays;
		invalidate();
	}
}
