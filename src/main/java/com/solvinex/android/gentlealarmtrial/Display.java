/*
 * Connects a time-display Activity's views to a settings toolbox overlay. init looks up the
 * background, filter, tint and toolbox views, creates the gesture detector and the value panel,
 * and binds each ToolButton to its views. A double tap opens the toolbox; the close button or the
 * back key closes it. setToolboxMode fades the tint and toolbox layer, switches gestures and the
 * tool buttons' click handlers, and sets the filter brightness. The onXChanged methods pass
 * setting changes on to the listeners the Activity registered.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A manager to be used in Activities that display the time.
 * Contains the switch to the toolbox mode and methods to start the appropriate switches.
 */
public class Display {
	
	/**
	 * Identifier for this display (because its behaviour depends on this).
	 */
	public enum DisplayID {
		MAIN,
		NIGHT,
		ALARM}

	/**
	 * Null until the first init; getDisplayID reports MAIN in that case. init compares the new id
	 * with this one to decide whether to reset the handler and toolbox mode.
	 */
	private DisplayID mDisplayID = null;
	private Activity mActivity;
	private Handler mHandler;
	
	/**
	 * Milliseconds for animations.
	 */
	private final int ANIM_DURATION = 400;

	private ImageView mwBg;
	private View mwLayerToolbox;
	private View mwBtnCloseToolbox;
	/**
	 * Window tint below the toolbox.
	 */
	private View mwTint;
	/** 
	 * Filter View for the background picture.  
	 */
	private View mwFilterBg;
	/** 
	 * Filter View for the foreground. 
	 * @see #mwFilterBg
	 */
	private View mwFilterFg;
	
	/**
	 * The toolbox-mode and font-size listeners are not cleared by init, unlike the five setting
	 * listeners below, so they survive re-initialisation.
	 */
	private OnSettingChangedListener mOnToolboxModeListener;
	private OnSettingChangedListener mOnFontSizeModeListener;
	private OnSettingChangedListener mOnFontChangedListener;
	private OnSettingChangedListener mOnOrientationChangedListener;
	private OnSettingChangedListener mOnColorChangedListener;
	private OnSettingChangedListener mOnBackgroundChangedListener;
	private OnSettingChangedListener mOnDateChangedListener;

	private Gestures mGestures;
	
	private DisplayValuePanel mValuePanel;
	
	/**
	 * Can be null.
	 */
	private Gestures.OnGestureEvent mGestureEventCallback;
	/**
	 * Can be null.
	 */
	private Gestures.OnTapEvent mTapEventCallback;

	private Background	mBg;

	/**
	 * mToolboxMode survives init when the id is unchanged. mIsScreenDarkened changes what a double
	 * tap does. mToolboxChosen blocks further tool clicks once a dialog has been opened, and only
	 * init clears it.
	 */
	private boolean			mToolboxMode;
	private boolean			mIsScreenDarkened;
	private boolean			mToolboxChosen;

	/**
	 * Initializes this Display view.
	 * Resets all settings that differ between the different displays.
	 * The toolbox mode is reset only when the display id changes.
	 * 
	 * @param id the id of the display
	 * @param act
	 * @param gestureCallback
	 * @param tapCallback
	 */
	public void init(DisplayID id, Activity act, Gestures.OnGestureEvent gestureCallback, Gestures.OnTapEvent tapCallback) {
		Log.d(getClass(), "init " + id.toString());
		
		if (mDisplayID != id) {
			mHandler = new Handler();
			mToolboxMode = false;
		}
		
		mDisplayID = id;
		mActivity = act;

		mOnFontChangedListener = 
		mOnOrientationChangedListener =
		mOnColorChangedListener =
		mOnBackgroundChangedListener = 
		mOnDateChangedListener = null;
		
		// Clears the double-press guard set by a tool click; nothing else in this class clears it.
		mToolboxChosen = false;

		mGestureEventCallback = gestureCallback;
		mTapEventCallback = tapCallback;
		
		mwBg = (ImageView)mActivity.findViewById(R.id.bg);
						
		// The Background is created after mDisplayID and mActivity are assigned, because
		// updateBackground reads both to load this display's preferences.
		mBg = new Background();
		updateBackground();

		mwFilterBg = mActivity.findViewById(R.id.filter_bg);
		mwFilterFg = mActivity.findViewById(R.id.filter_fg);		
		// Raises the foreground filter above its sibling views so that its dimming covers them.
		mwFilterFg.bringToFront();
		// Only the night display applies its stored brightness to the window hardware.
		if (mDisplayID == DisplayID.NIGHT) App.setDisplayHardwareBrightness(Preferences.getPrefBrightness(mActivity), mActivity.getWindow());
		
		mwLayerToolbox = mActivity.findViewById(R.id.lay_settings);
		mwBtnCloseToolbox = mActivity.findViewById(R.id.setting_btn_back);
		mwTint = mActivity.findViewById(R.id.window_tint);			

		// The panel shares this Display's Handler for its delayed hide and does not show text.
		mValuePanel = new DisplayValuePanel(mActivity, mHandler, false);
				
		mwBtnCloseToolbox.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				setToolboxMode(false, true);
			}
		});
				
		// Gestures are detected on the background image view and routed through the two wrapper
		// listeners below.
		mGestures = new Gestures(mActivity, mwBg);		
		mGestures.setOnGestureEventListener(mOnGestureEventListener);		
		mGestures.setOnTapEventListener(mTapEventListener);
				
		TextView tv = (TextView)mActivity.findViewById(R.id.setting_layer_desc);
		if (tv != null) tv.setText(mDisplayID == DisplayID.NIGHT ? R.string.settings_layer_night : R.string.settings_layer_this);

		ToolButton.COLOR.init(mActivity, R.id.setting_btn_color, R.id.setting_layout_color);			
		ToolButton.FONT.init(mActivity, R.id.setting_btn_font, R.id.setting_layout_font);			
		ToolButton.ORIENTATION.init(mActivity, R.id.setting_btn_orientation, R.id.setting_layout_orientation);	
		ToolButton.BACKGROUND.init(mActivity, R.id.setting_btn_background, R.id.setting_layout_background);			
		ToolButton.BRIGHTNESS.init(mActivity, R.id.setting_btn_brightness, R.id.setting_layout_brightness);			
		ToolButton.FONTSIZE.init(mActivity, R.id.setting_btn_fontsize, R.id.setting_layout_fontsize);
		ToolButton.DATE.init(mActivity, R.id.setting_btn_date, R.id.setting_layout_date);		
		ToolButton.TIME.init(mActivity, R.id.setting_btn_time, R.id.setting_layout_time);				
		ToolButton.LISTITEMS.init(mActivity, R.id.setting_btn_list, R.id.setting_layout_list);
		
		// Applies the current mode without animation so the views match it. After re-initialising
		// the same display, true shows the toolbox again. Otherwise, false hides it instantly and
		// removes the tool buttons' click handlers.
		setToolboxMode(mToolboxMode, false);
		// With the darkened flag cleared, a double tap opens the toolbox until
		// setScreenDarkened(true) is called.
		setScreenDarkened(false);
	}
	
	/**
	 * Tap Event Listener, provided for DisplayActivities.
	 */
	private final Gestures.OnTapEvent mTapEventListener =
		new Gestures.OnTapEvent(){

			public boolean excludeLeftEdge() {return false;}

			public void onTouch(int intensity) {
				if (mTapEventCallback != null) mTapEventCallback.onTouch(intensity);
			}			
			
			// On a darkened screen, a double tap is reported to the callback as a full-intensity
			// touch (100) instead of opening the toolbox. Otherwise it opens the toolbox only if
			// it is not already open, and records the settings hint as observed.
			public void onDoubleTap() {				
				Log.v(Display.class, "onDoubleTap");
				if (mIsScreenDarkened) {
					if (mTapEventCallback != null) mTapEventCallback.onTouch(100);
				} else if (!mToolboxMode) {					
					ToastManager.hintObserved(mActivity, ToastManager.Hint.H_SETTINGS);
					setToolboxMode(true, true);
				}
			}

			public void onSingleTap() {
				if (mTapEventCallback != null) mTapEventCallback.onSingleTap();
			}
			public void onLongPress() {
				if (mTapEventCallback != null) mTapEventCallback.onLongPress();
			}				
		};

	public static interface OnSettingChangedListener	{
		/**
		 * @param p the new value of the setting, or null if there is none
		 */
		public void onSettingChanged(Integer p);
	}
	
	public void setOnToolboxModeListener(OnSettingChangedListener l){
		mOnToolboxModeListener = l;
	}
	
	public void setOnFontSizeModeListener(OnSettingChangedListener l)	{
		mOnFontSizeModeListener = l;
	}

	public void setOnFontChangedListener(OnSettingChangedListener l){
		mOnFontChangedListener = l;
	}
	public void setOnOrientationChangedListener(OnSettingChangedListener l){
		mOnOrientationChangedListener = l;
	}
	public void setOnColorChangedListener (OnSettingChangedListener l){
		mOnColorChangedListener= l;
	}
	public void setOnBackgroundChangedListener(OnSettingChangedListener l){
		mOnBackgroundChangedListener = l;
	}
	public void setOnDateChangedListener(OnSettingChangedListener l){
		mOnDateChangedListener = l;
	}
	
	/**
	 * The int is boxed to Integer for the listener.
	 */
	public void onFontChanged(int p){
		if (mOnFontChangedListener != null) mOnFontChangedListener.onSettingChanged(p);
		
	}
	public void onOrientationChanged(Integer p){
		if (mOnOrientationChangedListener != null) mOnOrientationChangedListener.onSettingChanged(p);
	}
	
	public void onColorChanged(Integer p){
		if (mOnColorChangedListener != null) mOnColorChangedListener.onSettingChanged(p);
	}
	
	/**
	 * The background is reloaded from preferences before the listener is notified.
	 */
	public void onBackgroundChanged(Integer p){
		updateBackground();
		if (mOnBackgroundChangedListener != null) mOnBackgroundChangedListener.onSettingChanged(p);
	}
	
	public void onDateChanged(Integer p){
		// The date listener always receives null, whatever p is.
		if (mOnDateChangedListener != null) mOnDateChangedListener.onSettingChanged(null);
	}
		
	/**
	 * The tools of the toolbox, each with its button and its layout.
	 */
	public enum ToolButton {
			FONT,
			COLOR,
			ORIENTATION,
			BACKGROUND,
			BRIGHTNESS,
			FONTSIZE,
			DATE,
			TIME,
			LISTITEMS; 

		/**
		 * The image button of the tool.
		 */
		public View mwBtn=null;		
		public View mwLayout=null;
		
		public void init(Activity act, int button, int layout) {
			mwBtn = act.findViewById(button);
			mwLayout = act.findViewById(layout);					
		}
		/**
		 * Toggle the visibility of the tool's layout.
		 * @param visible	if true, visible
		 */
		public void setVisibility(boolean visible) {
			// mwLayout must have been found by init; it is null before that.
			mwLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Enable or disable the click handling of the buttons contained by the toolbar.
	 * @param show	if true, enable
	 */
	private void enableToolboxButtons(boolean show) {		
		// Enabling installs a new click listener on each button. Disabling removes the listeners,
		// so the buttons do nothing while the toolbox is closed.
		if (show) {				
			for (final ToolButton button : ToolButton.values()) {				
				enableButton(button);			
			}
		} else {			
			for (ToolButton button: ToolButton.values()) {
				disableButton(button.mwBtn);
			}
		}
	}
			
	public void setScreenDarkened(boolean val) {
		mIsScreenDarkened = val;
	}

	private void enableButton(ToolButton button)
	{
		// Buttons absent from this Activity's layout are skipped.
		if (button.mwBtn != null) {
			final ToolButton tool = button;
			button.mwBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (mToolboxChosen) return; // Protect against double pressing.
					
					switch(tool) {
					case FONT:
						mToolboxChosen = true;
						mActivity.startActivity(new Intent(mActivity, Activity_DialogFontPicker.class));
						break;
					case COLOR:
						mToolboxChosen = true;
						Intent intent = new Intent(mActivity, Activity_DialogColorPicker.class);
							// The picker receives the caller ordinal and this display's time
							// color. On the night display it also receives the brightness.
							intent.putExtra("caller", Activity_DialogColorPicker.CallerDialogColorPicker.DISPLAY.ordinal());
							intent.putExtra("col", Preferences.getPrefTimeColor(mActivity, mDisplayID));
						if (mDisplayID == DisplayID.NIGHT)	{
							intent.putExtra("bright", Preferences.getPrefBrightness(mActivity));
						}
						mActivity.startActivity(intent);
						
						break;
					case ORIENTATION:
						mToolboxChosen = true;
						mActivity.startActivity(new Intent(mActivity, Activity_DialogOrientation.class));
						break;
					case BACKGROUND:
						mToolboxChosen = true;							
						intent = new Intent(mActivity, Activity_DialogWallpaper.class);
						// Only MAIN maps to the MAIN caller. NIGHT and ALARM both pass the NIGHT
						// caller.
						int caller = (mDisplayID == DisplayID.MAIN ? Activity_DialogWallpaper.CallerDialogWallpaper.MAIN : Activity_DialogWallpaper.CallerDialogWallpaper.NIGHT).ordinal();
							intent.putExtra("caller", caller);
							intent.putExtra("bg", Preferences.getPrefBg(mActivity, mDisplayID));
							intent.putExtra("bgint", Preferences.getPrefBgIntensity(mActivity, mDisplayID));							
							intent.putExtra("uiint", Preferences.getPrefUiIntensity(mActivity));
					    mActivity.startActivity(intent); 							
						break;
					// BRIGHTNESS and FONTSIZE open no dialog. They leave the guard clear, show a
					// hint toast and close the toolbox. FONTSIZE also notifies the font-size
					// listener with null first.
					case BRIGHTNESS:
						ToastManager.displayToastLong(mActivity, R.string.toast_slide_left, true);							
						setToolboxMode(false, true);
						break;
					case FONTSIZE: 
						ToastManager.displayToastLong(mActivity, mActivity.getString(R.string.toast_nightdisplay_fontsize)
								+"\n"+ mActivity.getString(R.string.toast_slide_left), true); 
						if (mOnFontSizeModeListener != null) mOnFontSizeModeListener.onSettingChanged(null);							
						setToolboxMode(false, true);
						break;
					case DATE:
						mToolboxChosen = true;
						mActivity.startActivity(new Intent(mActivity, Activity_DialogDateFormat.class));
						break;
					case TIME:
						mToolboxChosen = true;
						mActivity.startActivity(new Intent(mActivity, Activity_DialogTimeFormat.class));
						break;
					// LISTITEMS has no action.
					case LISTITEMS:						
						break;
					}
				}
			});
		}
	}	
	
	private void disableButton(View button)
	{
		if (button != null) button.setOnClickListener(null);
	}

	public DisplayID getDisplayID()	{
		return mDisplayID == null ? DisplayID.MAIN : mDisplayID; 
	}
	
	public ImageView getWBg()	{
		return mwBg;
	}
	
	public Background getBg()	{
		return mBg;
	}
	
	private final Gestures.OnGestureEvent mOnGestureEventListener = new Gestures.OnGestureEvent() {
		
		public void onVerticalMove(int yChange) {
			Log.v(Gestures.class, "onVerticalMove " + yChange);
			// Vertical moves are forwarded only on the night display outside toolbox mode. Flings
			// are always forwarded when a callback exists.
			if (!mToolboxMode && mDisplayID == DisplayID.NIGHT && mGestureEventCallback != null) 
					mGestureEventCallback.onVerticalMove(yChange);
		}
		public void onHorizontalFling(boolean rightToLeft) {
			Log.v(Gestures.class, "onHorizontalFling");
			if (mGestureEventCallback != null) mGestureEventCallback.onHorizontalFling(rightToLeft);
		}
	};	
	
	/**
	 * Call this method in response to a back key press.
	 * Exit toolbox.
	 * @return	true, if back key is handled by this method.
	 */
	public boolean onBackKeyDown() {
		boolean ret = false;
		// Returns false when the toolbox is closed, so the caller handles the back key itself.
		if (mToolboxMode) { setToolboxMode(false, true); ret = true; }
		return ret;
	}
	
	/**
	 * @param	on if true, enter the toolbox mode
	 * @param	animate fading the frame and toolbox.
	 */
	public void setToolboxMode(boolean on, boolean animate) {
		Log.d(getClass(), "mode " + Util.toString(on));
		// A duration of 0 makes the fades take effect at once when animate is false.
		ViewAnimation tintAnim = animate ? new ViewAnimation(mwTint, ANIM_DURATION) 
								   : new ViewAnimation(mwTint, 0);
		ViewAnimation toolboxAnim = animate ? new ViewAnimation(mwLayerToolbox, ANIM_DURATION)
			    				 : new ViewAnimation(mwLayerToolbox, 0);
		
		// The listener receives 1 or 0 before any view changes.
		if (mOnToolboxModeListener != null) mOnToolboxModeListener.onSettingChanged(on ? 1 : 0);

		if (on) {
			mToolboxMode = true;
			// Gestures are disabled while the toolbox is open, so taps and swipes do not reach the
			// callbacks.
			mGestures.enable(false);
			// The visual changes for opening happen only when a tint view exists. Without one,
			// only the flag and the gesture state change.
			if (mwTint != null) {							
				// The filters are dimmed to brightness 10 behind the toolbox, and any visible
				// value panel is hidden.
				App.setDisplayFilterBrightness(10, mwFilterBg, mwFilterFg);
				mValuePanel.hide();			
				tintAnim.fadeOn();
				toolboxAnim.fadeOn();
				enableToolboxButtons(true);			
			}
		} else {
			mToolboxMode = false;
			mGestures.enable(true);	
			// Closing restores the brightness: the stored preference on the night display, and
			// App.MAX_DISPLAY_BRIGHTNESS on the others.
			App.setDisplayFilterBrightness(mDisplayID == DisplayID.NIGHT ? Preferences.getPrefBrightness(mActivity) : App.MAX_DISPLAY_BRIGHTNESS
					, mwFilterBg, mwFilterFg);
			tintAnim.fadeOff();
			toolboxAnim.fadeOff();
			enableToolboxButtons(false);
		}
	}

	private void updateBackground()	{
		// Loads the background image and intensity stored for the current display id.
		mBg.setBackground(mActivity, mwBg, Preferences.getPrefBg(mActivity, mDisplayID), Preferences.getPrefBgIntensity(mActivity, mDisplayID));
	}
	
	public boolean isToolboxMode() {
		return mToolboxMode;
	}
}
