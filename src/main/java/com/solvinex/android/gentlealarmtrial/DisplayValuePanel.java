/*
 * Shows a transient panel with a progress bar, optional percent text, and either a volume or a
 * brightness view. setValue shows the panel and schedules hiding after 1500 ms on the caller's
 * Handler; hide cancels that and hides it.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A class to display a small panel.  
 * Used to display transient values.
 * The content is specified by the mode.
 */
public class DisplayValuePanel
{
	public enum ValuePanelMode
	{
		VOLUME,
		BRIGHTNESS
	}
	
	private static final int TIME_VISIBLE = 1500;
	
	/**
	 * This single instance is both posted and removed, so removeCallbacks cancels exactly the
	 * pending hide.
	 */
	private final Runnable mHidePanel = new Runnable() 
	{
		public void run() {
			hide();
		}
	};
	
	Handler mHandler;
	boolean mShowText;
	View mPanel;
	View mVolume;
	View mBrightness;
	ProgressBar mwProgressBar;
	TextView mwText;
	
	/**
	 * @param showText if true, the value is also shown as text.
	 */
	DisplayValuePanel(Activity act, Handler h, boolean showText)
	{
		// With a null Activity, every field stays null. hide then does nothing, but setMode and
		// setValue need the views.
		if (act != null) {
			mHandler = h;
			mShowText = showText;
			
			mPanel = act.findViewById(R.id.valuePanel);
			mVolume = act.findViewById(R.id.volume);
			mBrightness = act.findViewById(R.id.brightness);
			
			mwProgressBar = (ProgressBar)act.findViewById(R.id.value);
			mwText = (TextView)act.findViewById(R.id.valueText);
			
			if (showText) mwText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMode(ValuePanelMode mode)
	{
		if (mode == ValuePanelMode.VOLUME) {
			mVolume.setVisibility(View.VISIBLE);
			mBrightness.setVisibility(View.GONE);
		} else {
			mVolume.setVisibility(View.GONE);
			mBrightness.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide()
	{
		if (mPanel != null) {			
			mHandler.removeCallbacks(mHidePanel);
			// INVISIBLE keeps the panel's layout space reserved.
			mPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each call cancels the pending hide and posts a new one, so the panel stays until 1500 ms
	 * after the last value. For example, setValue(40) with text enabled shows "40%".
	 */
	public void setValue(int value)	{
		mHandler.removeCallbacks(mHidePanel);
		mHandler.postDelayed(mHidePanel, TIME_VISIBLE);
		mwProgressBar.setProgress(value);
		if (mShowText) mwText.setText(value + "%");
		mPanel.setVisibility(View.VISIBLE);
	}
}
