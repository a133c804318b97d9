/*
 * A CheckBox that also stores a long alarm id, written with setAlarmId and read back with
 * getAlarmId; the id is 0 until it is set.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class Widget_Checkbox extends CheckBox
{
	long mId;
	
	public Widget_Checkbox(Context context)
	{
		super(context);
	}
	
	public Widget_Checkbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public Widget_Checkbox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setAlarmId( long id)
	{
		mId	=	id;
	}
	
	public long getAlarmId()
	{
		return( mId);
	}
}
