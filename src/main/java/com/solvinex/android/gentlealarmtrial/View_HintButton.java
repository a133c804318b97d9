/*
 * Image button that, after init, shows its hint through ToastManager on every click and then runs
 * the caller's click callback; setEnabled is replaced by switching visibility.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * A button which can display hints upon being clicked.
 */
public class View_HintButton extends ImageButton {
	Context mContext; 
	ToastManager.Hint mHint;
	int mPassiveMode;
	View.OnClickListener mOnClickCallback;
	
	public View_HintButton(Context context) {
		super(context);
		mContext = context;
	}
	
	public View_HintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
    }
	
	public View_HintButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public void init(ToastManager.Hint hint, int mode, final View.OnClickListener onClickCallback)
	{
		mHint = hint;
		mPassiveMode = mode;
		mOnClickCallback = onClickCallback;
		
		setVisibility(View.VISIBLE);
		
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastManager.displayHint(mContext, mHint);
				if (mOnClickCallback != null) mOnClickCallback.onClick(view);
			}
		});
	}
	
	public void hintObserved() {
		ToastManager.hintObserved(mContext, mHint);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Enabling shows the button, and disabling applies the visibility code given to init as
		// mode; the inherited enabled state is never changed. Before init, the mode is 0, which is
		// View.VISIBLE.
		if (enabled) setVisibility(View.VISIBLE);
		else setVisibility(mPassiveMode);
	}
}
