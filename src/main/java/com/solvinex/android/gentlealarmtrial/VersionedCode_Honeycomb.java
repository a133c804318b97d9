package com.solvinex.android.gentlealarmtrial;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

/**
 * Implementation of VersionedCode to be used on Android 3.0 devices.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VersionedCode_Honeycomb extends VersionedCode {
	// Just a brief reminder of flags to make it easier for someone to read the following code:
    /*
    SYSTEM_UI_FLAG_VISIBLE          0x00000000
    SYSTEM_UI_FLAG_LOW_PROFILE      0x00000001
    SYSTEM_UI_FLAG_HIDE_NAVIGATION  0x00000002
    SYSTEM_UI_FLAG_FULLSCREEN       0x00000004 */

	private OnUiVisibilityChangeListener mCallback;
	/**
	 * The one listener object is shared by every view passed in; it forwards to whichever callback
	 * was set last.
	 */
	private View.OnSystemUiVisibilityChangeListener mListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			if (mCallback != null) mCallback.onUiVisibilityChange(visibility);
		}
	};
    @Override
    public void setUIVisibility(View v, int flags) {
        if (v != null) v.setSystemUiVisibility(flags);
    }

    @Override
    public void setOnUiVisibilityChangeListener(View v,
            OnUiVisibilityChangeListener callback) {
		// The callback is stored even when v is null, so a later registration on a real view
		// reaches it.
		mCallback = callback;
		
		if (v != null) v.setOnSystemUiVisibilityChangeListener(mListener);
    }
	
	@Override
	public boolean showActionBar(Activity a, boolean show) {
		// Returns false when the activity has no action bar, such as under a theme without one.
		ActionBar actionBar = a.getActionBar();
		if (actionBar == null) {
			return false;
		} else {
			if (show) actionBar.show();
			else actionBar.hide();
			return true;
		}
	}

	@Override
	public boolean hasVibrator(Vibrator vibrator) {
		return vibrator.hasVibrator();
	}
	
}
