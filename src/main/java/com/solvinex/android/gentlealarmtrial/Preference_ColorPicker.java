/*
 * Shows a colour swatch for one of two widget colour settings, chosen by the preference key
 * "widget_color" or "widget_bg_color". onCreateView reads the stored colour, finds the View_Color
 * swatch in the row layout, paints it, and sets a click listener. The listener opens
 * Activity_DialogColorPicker with the caller kind and the current colour as extras. colorChanged
 * repaints the swatch later, and does nothing until the view has been created.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class Preference_ColorPicker extends Preference
{
	private View_Color mwColor;
	/**
	 * Keeps its default of 0 for any key other than the two colour keys.
	 */
	private int mColor;
	private Context mContext;
	
	public Preference_ColorPicker(Context context)
	{
		super(context);
		mContext = context;
	}

	public Preference_ColorPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public Preference_ColorPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
    protected View onCreateView(ViewGroup parent)
    {
        View v = super.onCreateView(parent);
        
		if ("widget_color".equals(getKey()))
		{
			mColor = Preferences.getPrefWidgetColor(mContext);
		}
		else if ("widget_bg_color".equals(getKey()))
		{
			mColor = Preferences.getPrefWidgetBgColor(mContext);
		}
		// The row layout must contain R.id.color as a View_Color, otherwise this cast or the later
		// setColor call fails.
		mwColor = (View_Color) v.findViewById(R.id.color);
		
        colorChanged(mColor);

        setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
     	   public boolean onPreferenceClick(Preference preference)
           {
     		// Reads the colour from Preferences again at click time, not from mColor, so the
     		// dialog opens with the value stored at the moment of the click.
     		Intent intent = new Intent(mContext, Activity_DialogColorPicker.class);
     		if ("widget_color".equals(getKey()))
     		{
     			intent.putExtra("caller", Activity_DialogColorPicker.CallerDialogColorPicker.WIDGET_FONT.ordinal());
     			intent.putExtra("col", Preferences.getPrefWidgetColor(mContext));
     		}
     		else if ("widget_bg_color".equals(getKey()))
     		{
     			intent.putExtra("caller", Activity_DialogColorPicker.CallerDialogColorPicker.WIDGET_BG.ordinal());
     			intent.putExtra("col", Preferences.getPrefWidgetBgColor(mContext));
     			// Only the background colour sends the "trans" extra.
     			intent.putExtra("trans", true);
     		}
     		mContext.startActivity(intent);
            // Returning false means the click is not reported as consumed.
            return false;
           }
        });

        return v;
    }

	public void colorChanged(int color)
    {
        if (mwColor != null)
         mwColor.setColor(color);
    }
}
