/*
 * Runs a full-screen night clock and, while it is open, changes device state: a wake lock or
 * keep-screen-on flag, flight mode, notification muting, ringer mode and the keyguard. Every
 * change is undone when the screen goes away. The bookkeeping for those changes lives in static
 * App fields rather than in the activity, so a recreated or restarted instance can take it over.
 * App.mNightdisplayKeepChangesActive decides whether teardown reverts the changes or leaves them
 * for the next instance or the settings screen. Timed behaviour uses Handler runnables: hiding
 * icons, darkening in touch mode, ending font-size mode, the ad countdown and the screen-burn
 * shift. onCreate applies the changes and registers the long-lived receivers; onResume and onPause
 * add and remove the per-visit ones; finish, onDestroy and a finishing onPause all funnel into
 * onShutdown, which runs its body only once.
 */
package com.solvinex.android.gentlealarmtrial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.quavoto.sleepbot.extras.SleepBotConnect;
import com.solvinex.android.gentlealarmtrial.Alarm.AlarmType;
import com.solvinex.android.gentlealarmtrial.Display.DisplayID;
import com.solvinex.android.gentlealarmtrial.Display.OnSettingChangedListener;
import com.solvinex.android.gentlealarmtrial.DisplayValuePanel.ValuePanelMode;
import com.solvinex.android.gentlealarmtrial.Gestures.OnGestureEvent;
import com.solvinex.android.gentlealarmtrial.Gestures.OnTapEvent;
import com.solvinex.android.gentlealarmtrial.Preferences.NightDisplayMode;
import com.solvinex.android.gentlealarmtrial.ToastManager.Hint;
import com.solvinex.android.gentlealarmtrial.VersionedCode.OnUiVisibilityChangeListener;

import java.util.Calendar;

/**
 * Device-change state is read and written through App fields such as App.mNightdisplayVolumeActive
 * and App.mNightdisplayWakelockId, so each handleXxx pair is a toggle keyed on that shared state,
 * not on fields of this instance.
 */
public class Activity_Nightmode extends Activity
{
	// ------------------------------------------------------------------------------------------------------------------
	// //Screen Burn Protection
	// ------------------------------------------------------------------------------------------------------------------

	class ShiftDisplay implements Runnable 
	{
		/**
		 * Index 0 to 3 that selects which two sides of mwPage get SHIFT padding on the next run;
		 * it wraps after 3.
		 */
		private int mStep;
		/**
		 * Starting resets only the corner index and runs the first shift at once. mScreenburnDelay
		 * is not reset here; onCreate sets it to 0, so after a pause and resume the delay
		 * continues from where it was.
		 */
		public void start()
		{
			mStep = 0;
			mHandler.post(this);
		}
		/**
		 * Called from onPause; onShutdown does not remove this runnable, so a pause must come
		 * before teardown to stop the cycle.
		 */
		public void stop()
		{
			mHandler.removeCallbacks(this);
		}
		
		@Override
		public void run()
		{
			Log.v(Activity_Nightmode.class, "ShiftDisplay "+mStep);
			// Padding one pair of sides pushes the content toward the opposite corner. Step 0
			// moves it to the top-left, 1 to the top-right, 2 to the bottom-right and 3 to the
			// bottom-left, so the clock circles the corners by 50 px.
			switch(mStep)
			{
				case 0:
					mwPage.setPadding(0,  0, SHIFT, SHIFT);
					break;
				case 1:
					mwPage.setPadding(SHIFT,  0, 0, SHIFT);
					break;
				case 2:
					mwPage.setPadding(SHIFT,  SHIFT, 0, 0);
					break;
				case 3:
					mwPage.setPadding(0,  SHIFT, SHIFT, 0);
					break;
				default:
					break;
			}

			// Pre-increment then modulo keeps the index in 0..3; after step 3 it becomes 0 again.
			mStep = (++mStep) % 4;
			
			// The delay grows by one second per shift until it reaches 10000 ms. Starting from 0,
			// the shifts are spaced 1 s, 2 s, 3 s and so on, and from the tenth run on every shift
			// waits 10 s.
			if (mScreenburnDelay < 10000)
				mScreenburnDelay += 1000;
			else
			if (mScreenburnDelay < 10000)
				mScreenburnDelay += 5000;
			
			// The runnable reposts itself, so it keeps running until stop() removes it from
			// mHandler.
			mHandler.postDelayed(this, mScreenburnDelay);
		}

	}
	
	// ------------------------------------------------------------------------------------------------------------------
	// //constants
	// ------------------------------------------------------------------------------------------------------------------
	final int SHIFT = 50;

	/**
	 * Same text as the platform's power-disconnected broadcast action; it is used both to register
	 * mReceiverPowerDisconnected and to check the action inside it.
	 */
	private final String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";

	/**
	 * Request code for the night display settings screen. onActivityResult treats request codes 1
	 * to 3 as launcher-slot picks, so this value must stay outside that range.
	 */
	private final int ACTIVITY_SETTINGS = 0;
	
	private final int NUM_LAUNCHER_ICONS = 3;
	
	/**
	 * Milliseconds the launcher icons stay after a tap before mHideIcons fades them out;
	 * showIconsShort uses 2000 ms instead.
	 */
	private final int SHOW_ICONS_DURATION = 5000;
	private final int ANIM_LAUNCHER_ICONS = 400;
	/**
	 * Font-size mode ends this long after the last adjustment, because startFontSizeMode reposts
	 * mEndFontSizeMode each time it is called.
	 */
	private final int FONTSIZE_MODE_DURATION = 15000;
	/**
	 * In TOUCH display mode the screen darkens this many milliseconds after the last touch,
	 * gesture or wake-up.
	 */
	private final int DISPLAY_TOUCH_TIMEOUT = 6000;
	/**
	 * Length of one ad period in milliseconds; adResult divides it by 1000 to get the 60 countdown
	 * ticks shown in mwAdTimeout.
	 */
	private final int AD_TIMEOUT = 60000;

	/**
	 * Bundle keys that mirror the App night-display flags; onSaveInstanceState writes them and
	 * onCreate reads them back when the activity is recreated.
	 */
	private final String NM_FLIGHTMODE = "fm";
	private final String NM_VOLUME = "vol";
	private final String NM_SILENTMODE = "sm";
	private final String NM_RINGERMODE_CHANGED = "rmc";
	private final String NM_SILENTMODE_ORIG = "smo";
	private final String NM_MUTENOTIF_ORIGVIB = "mnovi";
	private final String NM_MUTENOTIF_ORIGVOL = "mnovo";
	private final String NM_MUTENOTIF_ORIGFOLLOW = "mnofo";

	/**
	 * Ids passed to Util.showMyDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_EXIT_WARNING = 0;
	private static final int DIALOG_FULL_VERSION_ONLY = 1;
	
	// ------------------------------------------------------------------------------------------------------------------
	// //member variables
	// ------------------------------------------------------------------------------------------------------------------
	private Handler mHandler;
	
	/**
	 * Banner wrapper; its load result arrives through the AdListener set in setLayout and drives
	 * adResult.
	 */
	private AdViewAdmob mAdView;
	/**
	 * Music-stream volume as an index between 0 and the stream maximum, used for speech output and
	 * shown on the value panel as a percentage.
	 */
	private int mTTSVolume;
	private Calendar mCalendar;
	private Alarm mAlarm;
	/**
	 * False until the first dock broadcast arrives; mReceiverDock ignores that first delivery.
	 */
	private boolean mReceiverDockInitialized;
	/**
	 * Music volume read in onCreate and written back in onShutdown.
	 */
	private int mBackupVolume;
	/**
	 * While true, the window is white and at full brightness, the clock page is hidden, and
	 * handleDisplayMode uses FLAG_KEEP_SCREEN_ON instead of a wake lock.
	 */
	private boolean mFlashlightActive;
	/**
	 * Configuration orientation, used as the key for the per-orientation text size preference.
	 */
	private int mOrientation;
	private LightSensor mLightSensor;
	private Configuration mConfig;
	private DisplayValuePanel mValuePanel;
	
	private NightDisplayMode mDisplayMode;
	/**
	 * Set by the first onShutdown call, so later calls from finish, onDestroy or onPause return at
	 * once.
	 */
	private boolean mShutdown;
	
	private View mwTopRowStatusGroup;
	private View mwTopRowIconGroup;
	private View mwBottomRowIconGroup;
	/**
	 * The launcher and toolbar click handlers act only while this is true, so taps on faded-out
	 * icons do nothing.
	 */
	private boolean mIconsVisible;
	private ImageButton[] mwLauncherIcon;
	/**
	 * True while the phone is ringing or off-hook; the dock and power receivers do not close the
	 * screen during a call.
	 */
	private boolean mPhonecallActive;
	private boolean mFontSizeMode;
	/**
	 * True while touch mode has darkened the screen; a tap then only wakes the display.
	 */
	private boolean mTouchModeHidden;
	private TextView mwNextAlarm;
	private ShiftDisplay mShiftDisplay;
	private int mScreenburnDelay;

	private ImageView mwRingerSilent;
	private ImageView mwRingerVibrate;
	private ImageView mwBattery;
	private ImageView mwFlightmode;
	private ImageView mwSnooze;
	private ClockView mClock;
	private TextView mwAdTimeout;
	/**
	 * While an ad is shown, mTurnOffDisplay leaves the screen on.
	 */
	private boolean mAdsAreShown;
	/**
	 * Seconds left in the current ad period, counted down by mAdTimeoutTick.
	 */
	private int mAdTimeout;
	/**
	 * Time of the last ad toast, used by adResult to space the toasts apart.
	 */
	private long mTimeAdToastShown;
	/**
	 * Set when muting notifications also changed the ringer mode. The ringer is then forced
	 * silent, and the phone listener and status icons work from the preferred mode instead of the
	 * actual one.
	 */
	private boolean mRingerIsBroken;
	private boolean mBatteryCharging;
	private int mBatteryLevel;
	/**
	 * Set by the back key so onUserLeaveHint does not show the exit reminder when the user left on
	 * purpose.
	 */
	private boolean mBackPressed;
	/**
	 * Once true, makeStatusChanges switches flight mode at once instead of waiting for the ad
	 * period to end.
	 */
	private boolean mDontShowAdsAgain;
	private TextView mwDateView;
	/**
	 * Overlay shown and brought to the front by displayTurnOff to cover the clock in touch mode.
	 */
	private View mwDarkscreen;
	private View mwFilterBg;
	private View mwFilterFg;
	/**
	 * Root content view; ShiftDisplay moves it by changing its padding, and flashlight hides it.
	 */
	private View mwPage;


	// ------------------------------------------------------------------------------------------------------------------
	// //create/destroy dialogs
	// ------------------------------------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Unknown ids fall through and return null.
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_EXIT_WARNING:
				// The dialog is wrapped by createDialog so it is discarded when dismissed.
				dialog = createDialog(new Dialog_Info(this, R.style.dialogInfo)
										.setMsg(R.string.info_title_nightdisplay, R.string.info_msg_nightdisplay)
										.setSection(Dialog_Info.Info.night_exit)
										, id);
				break;
			case DIALOG_FULL_VERSION_ONLY:
				dialog = createDialog(new Dialog_Info(this, R.style.dialogError)
										.setMsg(null, getString(R.string.msg_full_version_only)
															+getString(R.string.msg_full_version_only_1)
															+getString(R.string.msg_full_version_only_2))
										, id);
				break;
		}
		return dialog;
	}
	
	/**
	 * Removing the dialog on dismiss makes the activity's managed dialog cache build a fresh
	 * instance the next time the id is shown.
	 */
	private Dialog createDialog(Dialog dlg, final int id)
	{
		dlg.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The id is captured as final so each listener removes exactly the dialog it was
				// attached to.
				removeDialog(id);
			}
		});
		return dlg;
	}

	// ------------------------------------------------------------------------------------------------------------------
	// //lifecycle
	// ------------------------------------------------------------------------------------------------------------------
	
	private void handleDisplayMode(boolean starting)
	{
		// With starting true, this sets the fullscreen flag and takes the screen lock that fits
		// the current mode. With false, it drops the lock and the keep-screen-on flag. Callers
		// change the lock type by calling false and then true.
		Log.i(Activity_Nightmode.class, "handleDisplayMode "+Util.toString(starting));
		if (starting)
		{			
			//lock device with preventsleep, always-dim, stay on, keep alive
			if (Preferences.getXMLPrefNightdisplayStatus(this)  && ! mFlashlightActive)
			{
				// When the status-bar preference is on, the system bar stays visible and
				// updateStatusIcons hides the activity's own icons.
				getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
			}
			
			// A lock is taken only when none is held, so repeated starting calls do not stack
			// locks.
			if (App.mNightdisplayWakelockId == -1)
			{
				// The flashlight keeps the screen on through the window flag, and
				// App.mNightdisplayWakelockId stays -1.
				if (mFlashlightActive)
				{
					getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					
					mDisplayMode = Preferences.getPrefNightmodeDisplay(this);
					// Modes not listed in this switch take no lock, so the screen may sleep
					// normally.
					switch (mDisplayMode)
					{
						case STAY_ON:
						case TOUCH:
						case STAY_ON_SCREENBURN:
							// With the low-battery preference on, an unplugged device at 25
							// percent or less gets no lock; at 20 percent and discharging, the
							// break skips the acquire.
							if (!mBatteryCharging && Preferences.getXMLPrefBattery25Display(this) && mBatteryLevel<=25)
								break;
							int lock = PowerManager.SCREEN_DIM_WAKE_LOCK;
							// TOUCH mode always uses a dim lock. Other modes use a bright lock
							// once the adjusted brightness is above 10.
							if (mDisplayMode != NightDisplayMode.TOUCH && App.getAdjustedBrightness(true, Preferences.getPrefBrightness(this)) > 10)
							{ 
								lock = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
							}
							Log.i(Activity_Nightmode.class, "handleDisplayMode wakelock "+lock);
							App.mNightdisplayWakelockId = App.mWakeLock.acquireWakeLock(this, lock);
							break;
						// A partial lock keeps only the CPU running; the screen may still turn
						// off.
						case KEEP_ALIVE:
							App.mNightdisplayWakelockId = App.mWakeLock.acquireWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK);
							break;
					}
				}
			}
		} else {
			//unlock device
			getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Resetting the id to -1 lets the next starting call take a new lock.
			if (App.mNightdisplayWakelockId != -1)
			{
				App.mWakeLock.releaseWakeLock(App.mNightdisplayWakelockId);
				App.mNightdisplayWakelockId = -1;
			}
		}
	}

	private void handleFlightmode(boolean makeChanges)
	{
		// From Lollipop on, this method changes nothing, not even the ad banner.
		if (Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP)
			return;
		
		Log.d(Activity_Nightmode.class, "handleFlightmode "+Util.toString(makeChanges));
		
		if (makeChanges)
		{
			// A request to apply changes always ends the ad period: banner off, countdown hidden,
			// ticker cancelled, whether or not flight mode is then switched.
			if (mAdView != null)
				mAdView.setBannerStatus(false);
			
			if (mwAdTimeout != null)
				mwAdTimeout.setVisibility(View.GONE);
			
			mHandler.removeCallbacks(mAdTimeoutTick);
			
		}
		
		// Nothing happens when the request matches the recorded state: applying while already
		// active, or reverting while nothing was turned on.
		if (makeChanges == App.mNightdisplayFlightmodeActive)
		{
			Log.d(Activity_Nightmode.class, "handleFlightmode nothing to do");
		} else
		{			
			if (makeChanges)
			{
				// Flight mode is turned on for low battery when that preference is set, or when
				// the flight-mode preference is on and the device is not already in flight mode.
				// The App flag is set only when this code turned it on, so reverting touches only
				// its own change.
				if (	   (!mBatteryCharging && Preferences.getXMLPrefBattery25Flightmode(this) && mBatteryLevel<=25)
				 		|| ( !VersionedCode.getInstance().getAirplaneMode(this) && Preferences.getXMLPrefFlightmode(this)))
				{
					Log.d(Activity_Nightmode.class, "enable flightmode");					
					VersionedCode.getInstance().setAirplaneMode(this, true);
					App.mNightdisplayFlightmodeActive = true;
				}
			} else
			{
				if (App.mNightdisplayFlightmodeActive)
				{
					// Flight mode is turned off only if it is still on. If the user already left
					// flight mode, App.mNightdisplayFlightmodeActive stays true.
					if (VersionedCode.getInstance().getAirplaneMode(this))
					{
						Log.d(Activity_Nightmode.class, "disable flightmode");
						VersionedCode.getInstance().setAirplaneMode(this, false);
						App.mNightdisplayFlightmodeActive = false;
					}
				}
			}
		}
	}

	private void handleVolume(boolean makeChanges)
	{
		// Volume and ringer handling runs only below Lollipop; handleSilentMode covers Lollipop
		// and later.
		if (Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP)
			return;
		
		int prefRingermode = Preferences.getPrefNightmodeRingermode(this); 
		boolean prefMuteNotifications = Preferences.getXMLPrefMuteNotifications(this);

		Log.i(Activity_Nightmode.class, "handleVolume "+Util.toString(makeChanges)+", ringer="+prefRingermode+", mn="+Util.toString(prefMuteNotifications));
		
		AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
		if (makeChanges)
		{
			// The originals are recorded only on the first apply of a session, so a second apply
			// does not overwrite them with values this code already changed.
			if (! App.mNightdisplayVolumeActive)
			{
				App.mNightdisplayVolumeActive = true;					
				// Ringer mode, notification volume and notification vibrate setting are saved so
				// the revert branch can restore them.
				App.mNightdisplayRingermodeOrig = am.getRingerMode();
				
				App.mNightdisplayMuteNotifOrigVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				App.mNightdisplayMuteNotifOrigVibrate = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);				
				try
				{
					Log.i(Activity_Nightmode.class, "ringer="+am.getRingerMode()
							+", notfiVol="+am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
							+", notifVib="+am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)
							+", followRinger="+Util.toString(Settings.System.getInt(getContentResolver(), "notifications_use_ring_volume") == 1));

					// The system setting that makes notification volume follow the ringer is saved
					// and then cleared, so muting notifications does not also change the ringer.
					// Any exception is swallowed, and the saved follow flag then keeps its earlier
					// value.
					App.mNightdisplayMuteNotifOrigFollowsRinger = Settings.System.getInt(getContentResolver(), "notifications_use_ring_volume") == 1;
					Settings.System.putInt(getContentResolver(), "notifications_use_ring_volume", 0);
				} catch(Exception e) {}
				
				App.mNightdisplayRingermodeActive = false;
				App.mNightdisplayRingermodeChanged = false;
				// Preference value 2 means keep the current ringer mode. Any other value is passed
				// straight to setRingerMode, so it must be an AudioManager ringer mode constant.
				if (prefRingermode == 2)
				{
					//use original
				} else
				{
					App.mNightdisplayRingermodeActive = true;
					App.mNightdisplayRingermodeChanged = true;
					am.setRingerMode(prefRingermode);
				}
				
				// The ringer mode is read again after any change, so the next step can tell
				// whether muting the notification stream also moved it.
				int tmpRingerMode = am.getRingerMode();
				if (prefMuteNotifications)
				{
					am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);

					//some devices modify the ringer setting instead of the notif vol setting
					if (am.getRingerMode() != tmpRingerMode)
					{
						Log.w(Activity_Nightmode.class, "ringer mode broken");
						App.mNightdisplayRingermodeChanged = true;
						mRingerIsBroken = true;
						am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
				}
				Log.i(Activity_Nightmode.class, 
						"ringer="+am.getRingerMode()
						+ ", notfiVol="+am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
						+ ", notifVib="+am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));				
			}
		} else
		{
			// Restores notification volume and vibrate setting, and restores the ringer only if
			// this code set it or forced it silent.
			if (App.mNightdisplayVolumeActive)
			{
				App.mNightdisplayVolumeActive = false;
				am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, App.mNightdisplayMuteNotifOrigVolume, 0);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, App.mNightdisplayMuteNotifOrigVibrate);
				if (App.mNightdisplayRingermodeActive || mRingerIsBroken)
				{
					am.setRingerMode(App.mNightdisplayRingermodeOrig);
				}					
				App.mNightdisplayRingermodeActive = false;
				App.mNightdisplayRingermodeChanged = false;

				try
				{
					// Puts back the notification-follows-ringer setting saved when the changes
					// were applied; failures are ignored.
					Settings.System.putInt(getContentResolver(), "notifications_use_ring_volume", App.mNightdisplayMuteNotifOrigFollowsRinger ? 1 : 0);
					Log.i(Activity_Nightmode.class, "ringer="+am.getRingerMode()
							+", notfiVol="+am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
							+", notifVib="+am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)
							+", followRinger="+Util.toString(Settings.System.getInt(getContentResolver(), "notifications_use_ring_volume") == 1));
				} catch(Exception e) {}
				
			}
			
			// Cleared on every revert call, even when no changes were active.
			mRingerIsBroken = false;
		}
	}

	private void handleSilentMode(boolean makeChanges)
	{
		// On Lollipop and later, this is the only ringer change; handleVolume returns early there.
		if (Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP)
		{
			boolean prefSilentMode;
			// Below Marshmallow the priority preference decides; from Marshmallow on the
			// alarms-only preference does. Either way the effect is silencing the ringer.
			if (Util.getSDKVersion() < Build.VERSION_CODES.M)
				prefSilentMode = Preferences.getXMLPrefNightdisplayPriority(this);
			else
				prefSilentMode = Preferences.getXMLPrefNightdisplayAlarmsOnly(this);
			
			Log.i(Activity_Nightmode.class, "handleSilentMode "+Util.toString(makeChanges)+", mode="+String.valueOf(prefSilentMode));
			
			AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
			if (makeChanges)
			{
				// The active flag follows the preference, so the revert branch restores only when
				// this branch actually silenced the ringer. It shares
				// App.mNightdisplayRingermodeOrig with handleVolume, and only one of the two runs
				// on a given SDK.
				App.mNightdisplayRingermodeActive = prefSilentMode;
				if (prefSilentMode)
				{
					App.mNightdisplayRingermodeOrig = am.getRingerMode();
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
				
			} else
			{
				if (App.mNightdisplayRingermodeActive)
				{
					// Restores the mode saved in App.mNightdisplayRingermodeOrig before it was silenced.
					am.setRingerMode(App.mNightdisplayRingermodeOrig);
					App.mNightdisplayRingermodeActive = false;
				}

			}
		}
	}

	private void handleLockmode(boolean makeChanges)
	{
		// Keyguard handling runs only below API level 13. The FLAG_DISMISS_KEYGUARD and
		// FLAG_SHOW_WHEN_LOCKED window flags from onCreate apply on every version.
		if (Util.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2)
			return;
		
		Log.i(Activity_Nightmode.class, "handleLockmode "+Util.toString(makeChanges));

		if (makeChanges)
		{
			// An id of -1 means the keyguard is not disabled; the id is later passed back to
			// enableKeyguard.
			if (App.mNightdisplayKeyguardId == -1)
				App.mNightdisplayKeyguardId = App.mWakeLock.disableKeyguard(this);
		} else
		{
			// The value returned by enableKeyguard becomes the new id.
			if (App.mNightdisplayKeyguardId != -1)
				App.mNightdisplayKeyguardId = App.mWakeLock.enableKeyguard(App.mNightdisplayKeyguardId);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle state)
	{
		
		// The theme must be set before super.onCreate and before any view is inflated to take
		// effect. This is why a background change restarts the activity instead of redrawing it.
		if ("wallpaper".equals(Preferences.getPrefBg(this, DisplayID.NIGHT)))
		{
			setTheme(Util.getWallpaperTheme());
		}
		
		super.onCreate(state);
		Log.i(getClass(), "onCreate "+Util.toString(App.mNightdisplayKeepChangesActive));

    	App.mAmbientLight = 0;
		mHandler = new Handler();
		mTouchModeHidden = false;
		mShutdown = false;
		mReceiverDockInitialized = false;
		mAdsAreShown = false;
		mScreenburnDelay = 0;
		
		// adResult checks this flag and ignores ad callbacks after onShutdown clears it.
		App.mNightdisplayActive = true;
		
		//battery status
		mBatteryLevel = 100;
        // mBatteryLevel starts at 100, so the low-battery rules in makeStatusChanges do not fire
        // until mReceiverBatteryStatus reports a real level.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mReceiverBatteryStatus, batteryFilter);
        
		// Shows the exit reminder as a dialog on start; onUserLeaveHint shows the same reminder as
		// a toast.
		showBackKeyReminder(true);

		//window attrs
		Window win = getWindow();
		// The two flags are separate bits, so adding them gives the same mask as or-ing them.
		win.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
				+LayoutParams.FLAG_SHOW_WHEN_LOCKED
				);
        
		// requestFeature has to run before setContentView, which setLayout calls below.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mCalendar = Calendar.getInstance();
		mAdView = new AdViewAdmob(this);

		// There are three start paths. Recreated from saved state: the App flags come from the
		// bundle and the display lock is taken again. Fresh start: App settings are reset and all
		// changes are applied. Restart with the keep flag: the existing changes stay in place and
		// only the display mode is read.
		if (state != null)
		{
			Log.i(getClass(), "onCreate recreate nightdisplay status");
	        App.mNightdisplayFlightmodeActive = state.getBoolean(NM_FLIGHTMODE, false);
	        App.mNightdisplayVolumeActive = state.getBoolean(NM_VOLUME, false);
	        App.mNightdisplayRingermodeActive = state.getBoolean(NM_SILENTMODE, false);
	        App.mNightdisplayRingermodeChanged = state.getBoolean(NM_RINGERMODE_CHANGED, false);
	        App.mNightdisplayRingermodeOrig = state.getInt(NM_SILENTMODE_ORIG, AudioManager.RINGER_MODE_NORMAL);
	        App.mNightdisplayMuteNotifOrigVibrate = state.getInt(NM_MUTENOTIF_ORIGVIB, AudioManager.VIBRATE_SETTING_OFF);
	        App.mNightdisplayMuteNotifOrigVolume = state.getInt(NM_MUTENOTIF_ORIGVOL, 0);
	        App.mNightdisplayMuteNotifOrigFollowsRinger = state.getBoolean(NM_MUTENOTIF_ORIGFOLLOW, false);

			// Lock and keyguard ids are not saved in the bundle, so they are set to -1 and
			// handleDisplayMode takes a new lock.
			App.mNightdisplayWakelockId = -1;
	        App.mNightdisplayKeyguardId = -1;
        	handleDisplayMode(true);
        } else if ( ! App.mNightdisplayKeepChangesActive)
		{
			App.resetNightdisplaySettings();
			App.mWakeLock.pauseMediatorPause(this);
			makeStatusChanges();
		} else
		{
			mDisplayMode = Preferences.getPrefNightmodeDisplay(this);
		}
			
		// ShiftDisplay needs mwPage, so it only does something once setLayout has run and onResume
		// starts it.
		mShiftDisplay = new ShiftDisplay();
		
		//display activity
		setLayout(Preferences.getPrefOrientation(this, DisplayID.NIGHT));
		// Shows the icons briefly on start, with the 2000 ms duration.
		showIconsShort();

		if (! VersionInfo.isKindleFire())
		{
			AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
	        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mBackupVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			mTTSVolume = Preferences.getPrefNightmodeVolume(this);
			// A stored value above the stream maximum is read as a percentage and scaled;
			// otherwise it is used as an index. With a maximum of 15, a stored 60 becomes 60 * 15
			// / 100 = 9, while a stored 9 stays 9.
			if (mTTSVolume > maxVolume)
				mTTSVolume = (mTTSVolume * maxVolume) / 100; //stored value is a percentage
			setVolume();
		}
				
		// These two custom actions let other parts of the app end the night display, or react to a
		// finished alarm.
		registerReceiver(mReceiverEndNightdisplay, new IntentFilter("com.solvinex.android.gentlealarmtrial.END_NIGHTDISPLAY"));
		registerReceiver(mReceiverAlarmDismissed, new IntentFilter("com.solvinex.android.gentlealarmtrial.ALARM_FINISHED"));
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DOCK_EVENT);
		registerReceiver(mReceiverDock, filter);

		//react to incoming phone calls
		if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP)
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		filter = new IntentFilter();
		filter.addAction(ACTION_POWER_DISCONNECTED);
		registerReceiver(mReceiverPowerDisconnected, filter);
		
		// Paired with the OFF broadcast sent at the end of onShutdown.
		broadcastNightModeEvent(true);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Log.w(getClass(), "onNewIntent");
		super.onNewIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// mConfig is the snapshot taken in setLayout; without one, diff stays 0 and nothing is
		// rebuilt.
		int diff = 0; 
		if (mConfig != null)
		{
			diff = mConfig.diff(newConfig);
		}
		Log.d(getClass(), "onConfigurationChanged "+Integer.toBinaryString(diff));
		
		super.onConfigurationChanged(newConfig);
		
		// Only locale, orientation, screen layout or font scale changes rebuild the layout; other
		// changes go only to super.
		if ((diff & (
				  ActivityInfo.CONFIG_LOCALE
				| ActivityInfo.CONFIG_ORIENTATION
				| ActivityInfo.CONFIG_SCREEN_LAYOUT
				| ActivityInfo.CONFIG_FONT_SCALE
				)) != 0)
		{
			// Pending ad and font-size callbacks would refer to the old views, so they are
			// cancelled. setLayout shows a new banner, and its callback restarts the ad cycle.
			mHandler.removeCallbacks(mEndFontSizeMode);
			mHandler.removeCallbacks(mTurnOffAdsAndHandleFlightmode);
			mHandler.removeCallbacks(mAdTimeoutTick);
			mwAdTimeout.setVisibility(View.GONE);
			mAdsAreShown = false;
			
			setLayout(Preferences.getPrefOrientation(this, DisplayID.NIGHT));			
			
			initDisplay();
			updateDisplay();
			
			// mIconsVisible is cleared first because showIcons skips the fade-in when it believes
			// the icons are already shown; the new views need the animation to appear.
			if (mIconsVisible)
			{
				mIconsVisible = false;
				showIcons(true);
			} else
			{
				showIcons(false);
			}

			// The new views start in normal mode, so an active flashlight is applied to them
			// again.
			if (mFlashlightActive)
			{
				flashlight(true);
			}
		}
	}

	private void setLayout(int orientation)
	{
		Log.i(getClass(), "setLayout "+orientation);
		// The language is updated before inflating, so the layout's strings use the app's chosen
		// locale.
		App.updateConfigLang(this);
		
		setContentView(R.layout.nightmode);
		// The stored orientation preference is mapped to an ActivityInfo orientation by
		// Activity_DialogOrientation.
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(orientation));
		App.setDisplayMetrics(this);
		// A copy is kept so onConfigurationChanged can diff the next configuration against this
		// one.
		mConfig = new Configuration(getResources().getConfiguration());

		//show ad
		mAdView.showBanner(this, new AdListener()
		{
			// Both callbacks set mAdsAreShown and pass to adResult, which starts the 60-second
			// countdown or ends the ad period at once.
			@Override
			public void onAdLoaded()
			{
				Log.d(Activity_Nightmode.class, "ad ok");
				mAdsAreShown = true;
				adResult();
			}

			@Override
			public void onAdFailedToLoad(int error)
			{
				Log.d(Activity_Nightmode.class, "failed ad: " + error);
				mAdsAreShown = false;
				adResult();
			}
		});
		
		// The value panel shows volume or brightness as a percentage after key presses and
		// gestures.
		mValuePanel = new DisplayValuePanel(this, mHandler, false);
		mValuePanel.setMode(ValuePanelMode.VOLUME);
		
		mwFilterBg = findViewById(R.id.filter_bg);
		mwFilterFg = findViewById(R.id.filter_fg);
		
		mwPage = findViewById(R.id.page);
		// 25 px on every side is halfway between the 0 and SHIFT padding that ShiftDisplay uses.
		mwPage.setPadding(25, 25, 25, 25);

		mwDarkscreen = findViewById(R.id.darkscreen);

		mClock = (ClockView) findViewById(R.id.clock);
		mwDateView = (TextView) findViewById(R.id.nd_date);
		mwBattery = (ImageView) findViewById(R.id.battery);
		mwFlightmode = (ImageView) findViewById(R.id.flightmode);
		mwRingerSilent = (ImageView) findViewById(R.id.ringersilent);
		mwRingerVibrate = (ImageView) findViewById(R.id.ringervibrate);
		mwSnooze = (ImageView) findViewById(R.id.snooze);
		mClock.setAlternativeDateView(mwDateView);		
		mClock.setFont(Preferences.getPrefFontId(this));

		mwNextAlarm = (TextView) findViewById(R.id.nextAlarm);
		mwNextAlarm.setOnClickListener(mOnClickNextAlarm);
		
		mwAdTimeout = (TextView) findViewById(R.id.adTimeout);			

		mwTopRowStatusGroup = findViewById(R.id.topRowStatus);
		mwTopRowIconGroup = findViewById(R.id.topRowIcons);
		mwBottomRowIconGroup = findViewById(R.id.bottomRowIcons);
		
		// The three slots use index 0 to 2, matching the launcher preferences and the request
		// codes 1 to 3 handled in onActivityResult.
		mwLauncherIcon = new ImageButton[NUM_LAUNCHER_ICONS];
		mwLauncherIcon[0] = (ImageButton) findViewById(R.id.icon0);
		mwLauncherIcon[1] = (ImageButton) findViewById(R.id.icon1);
		mwLauncherIcon[2] = (ImageButton) findViewById(R.id.icon2);
		
		for (int i = 0; i < NUM_LAUNCHER_ICONS; i++)
		{
			setImageLauncherIcon(i);
			
			// Slot taps and long presses only show the full-version dialog, and only while the
			// icons are visible.
			mwLauncherIcon[i].setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (mIconsVisible)
					{
						Util.showMyDialog(Activity_Nightmode.this, DIALOG_FULL_VERSION_ONLY);
					}
				}
			});
			
			mwLauncherIcon[i].setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if (mIconsVisible)
					{
						Util.showMyDialog(Activity_Nightmode.this, DIALOG_FULL_VERSION_ONLY);
					}
					return false;
				}
			});
		}
		
		findViewById(R.id.iconBack).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIconsVisible)
				{
					Log.i(Activity_Nightmode.class, "back pressed");
					// The back and home icons differ only in the flag passed to launchMainOrExit;
					// both then finish this activity.
					Util.launchMainOrExit(Activity_Nightmode.this, false);
					Activity_Nightmode.this.finish();
				}
			}
		});
		
		findViewById(R.id.iconHome).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIconsVisible)
				{
					Log.i(Activity_Nightmode.class, "home pressed");
					Util.launchMainOrExit(Activity_Nightmode.this, true);
					Activity_Nightmode.this.finish();
				}
			}
		});

		
		findViewById(R.id.iconSettings).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIconsVisible)
				{
					// The keep flag is set before leaving so that onPause and onUserLeaveHint
					// neither revert the changes nor show the reminder. onResume and
					// onActivityResult clear it again.
					App.mNightdisplayKeepChangesActive = true;
					Intent intent = new Intent(Activity_Nightmode.this, Activity_PreferencesNightdisplay.class);
					intent.putExtra("brightness", Preferences.getPrefBrightness(Activity_Nightmode.this));
					startActivityForResult(intent, ACTIVITY_SETTINGS);
				}
			}
		});

		findViewById(R.id.iconCustomization).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIconsVisible)
				{
					// Opens the customization toolbox of the shared display object.
					App.mDisplay.setToolboxMode(true, true);
				}
			}
		});

		findViewById(R.id.iconFlashlight).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIconsVisible)
				{
					flashlight(true);
				}
			}
		});

		// Read after setContentView so it matches the orientation just requested.
		mOrientation = getResources().getConfiguration().orientation;
		setFont(Preferences.getPrefFontId(this));
		setColor(Preferences.getPrefTimeColor(this, DisplayID.NIGHT));
		// Applies the stored brightness through the window and the two filter views.
		App.setBrightness(Preferences.getPrefBrightness(this), true, getWindow(), mwFilterBg, mwFilterFg);
		updateStatusIcons();
	}

	
	@Override
	public void onUserLeaveHint()
	{
		Log.v(getClass(), "onUserLeaveHint");
		super.onUserLeaveHint();

		//play key-reminder
		if (!mBackPressed && ! App.mNightdisplayKeepChangesActive)
		{
			showBackKeyReminder(false);
		}
		
	} 

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		Log.v(getClass(), "onSaveInstanceState");
		super.onSaveInstanceState(bundle);

		// The saved values are the App flags and originals, so a recreated instance can still
		// revert exactly what was changed.
		bundle.putBoolean(NM_FLIGHTMODE, App.mNightdisplayFlightmodeActive);
		bundle.putBoolean(NM_VOLUME, App.mNightdisplayVolumeActive);
		bundle.putBoolean(NM_SILENTMODE, App.mNightdisplayRingermodeActive);
		bundle.putBoolean(NM_RINGERMODE_CHANGED, App.mNightdisplayRingermodeChanged);
		bundle.putInt(NM_SILENTMODE_ORIG, App.mNightdisplayRingermodeOrig);
		bundle.putInt(NM_MUTENOTIF_ORIGVIB, App.mNightdisplayMuteNotifOrigVibrate);
		bundle.putInt(NM_MUTENOTIF_ORIGVOL, App.mNightdisplayMuteNotifOrigVolume);
		bundle.putBoolean(NM_MUTENOTIF_ORIGFOLLOW, App.mNightdisplayMuteNotifOrigFollowsRinger);
	}

	@Override
	public void onPause()
	{
		Log.i(getClass(), "onPause " + Util.toString(App.mNightdisplayKeepChangesActive));
		
		// With the keep flag set (settings or restart), the keyguard stays disabled across the
		// pause.
		if (!App.mNightdisplayKeepChangesActive)
		{
			handleLockmode(false);
		}
		
		// Errors while unregistering are logged, so the rest of onPause still runs.
		try
		{
			mLightSensor.unregister(this);
			unregisterReceiver(mReceiverFlightmodeStatus);
			unregisterReceiver(mTimeTickReceiver);
		}
		catch (Exception ex)
		{
			Log.e(getClass(), "onPause", ex);
		}
		
		mValuePanel.hide();
		// Stopping here is the only place the screen-burn cycle is halted.
		mShiftDisplay.stop();
		
		// Only a pause that ends the activity cancels the timers and shuts down; onShutdown may
		// run again later from finish or onDestroy, but its guard makes that a no-op.
		if (isFinishing())
		{
			Log.i(getClass(), "onPause isFinishing");

			if (mHandler != null)
			{
				mHandler.removeCallbacks(mEndFontSizeMode);
				mHandler.removeCallbacks(mTurnOffAdsAndHandleFlightmode);
				mHandler.removeCallbacks(mAdTimeoutTick);
			}

			onShutdown();
		}
		
		super.onPause();
	}

	@Override
	public void onResume()
	{
		Log.i(getClass(), "onResume "+Util.toString(App.mNightdisplayKeepChangesActive));
		
		// The screen-burn shift only runs in STAY_ON_SCREENBURN mode.
		if (mShiftDisplay != null && mDisplayMode == NightDisplayMode.STAY_ON_SCREENBURN)
		{
			mShiftDisplay.start();
		}

		if (! App.mNightdisplayKeepChangesActive)
		{
			handleLockmode(true);
		}
		// The keep flag covers a single trip away and back, so it is cleared once the activity is
		// visible again.
		App.mNightdisplayKeepChangesActive = false;
		
        // Minute ticks, clock changes and time-zone changes redraw the time; this receiver is
        // unregistered in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeTickReceiver, filter);
		
		// A new sensor listener is made on each resume and unregistered in onPause.
		mLightSensor = new LightSensor();
		mLightSensor.register(this, new OnSettingChangedListener() 
		{
			@Override
			public void onSettingChanged(Integer ambient)
			{
				if ( ! mFlashlightActive && ! isFinishing())
				{
			    	// When App.setBrightness returns true, the lock is dropped and taken again so
			    	// handleDisplayMode can pick dim or bright for the new brightness.
			    	if (App.setBrightness(Preferences.getPrefBrightness(Activity_Nightmode.this), true, getWindow(), mwFilterBg, mwFilterFg))
					{
			    		handleDisplayMode(false);
			    		handleDisplayMode(true);
			    	}
				}
			}
		});

		// initDisplay points the shared App.mDisplay at this activity, so it must run again on
		// every resume.
		initDisplay();
		
		//system UI became visible again: end flashlight and show the display
		VersionedCode.getInstance().setOnUiVisibilityChangeListener(mwFilterFg, new OnUiVisibilityChangeListener()
		{
			@Override
			public void onUiVisibilityChange(int visibility)
			{
				if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
				{
					if (mFlashlightActive)
						flashlight(false);
					if (mTouchModeHidden)
						Activity_Nightmode.this.displayTurnOnShort();
				}
			}
		});
		
		updateDisplay();
		updateStatusIcons();
		
		// Airplane-mode changes only refresh the status icons.
		IntentFilter flightModefilter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
		registerReceiver(mReceiverFlightmodeStatus, flightModefilter);
		
		super.onResume();
	}

	private void makeStatusChanges()
	{
		Log.d(getClass(), "makeStatusChanges");
		
		// While ads are showing, flight mode waits for mTurnOffAdsAndHandleFlightmode. Setting
		// mDontShowAdsAgain makes every later call switch at once.
		if (mDontShowAdsAgain || ! mAdView.showingAds())
		{
			mDontShowAdsAgain = true;
			handleFlightmode(true);
		}
		
		//lock device
		handleDisplayMode(true);
		// handleVolume acts only below Lollipop and handleSilentMode only from Lollipop on, so
		// exactly one of them changes the ringer.
		handleVolume(true);
		handleSilentMode(true);

		// Punches in with SleepBotConnect and the sleep meter; revertStatusChanges punches out
		// under the same two preferences.
		if (Preferences.getXMLPrefSleepbot(this) && Preferences.getXMLPrefNightdisplayTriggersSleepbot(this))
		{
			Log.w(getClass(), "sleepbot/sleepmeter punching in");
			SleepBotConnect.PunchTrigger(this, SleepBotConnect.MODE_SLEEP, true, getPackageName(), "");
			Util.sleepmeter(this, "sleepmeter.bedtime");
		}

	}

	private void adResult()
	{
		Log.d(getClass(), "adResult "+Util.toString(mAdsAreShown));
		
		// After onShutdown clears App.mNightdisplayActive, late ad callbacks are ignored.
		if (App.mNightdisplayActive)
		{
			if (mAdsAreShown)
			{
				// The division gives whole minutes, so the toast needs at least 3 minutes since
				// the last one: 150 s gives 2 (no toast), 180 s gives 3 (toast). The field starts
				// at 0, so the first ad always gets a toast.
				if ((System.currentTimeMillis() - mTimeAdToastShown) / 60000 > 2)
				{
					ToastManager.displayToast(this, R.string.toast_nightdisplay_ad, true, Toast.LENGTH_LONG, Gravity.CENTER);
				}
				mTimeAdToastShown = System.currentTimeMillis();
	
				//set timeout & ticker for next ad
				mAdTimeout = AD_TIMEOUT/1000;
				// Pending callbacks are removed before posting, so repeated ad loads do not run
				// two timers at once.
				mHandler.removeCallbacks(mTurnOffAdsAndHandleFlightmode);
				mHandler.removeCallbacks(mAdTimeoutTick);
				mHandler.postDelayed(mTurnOffAdsAndHandleFlightmode, AD_TIMEOUT);
				mHandler.post(mAdTimeoutTick);
			} else
			{
				//turn off adbanner and turn on flightmode immediately
				mTurnOffAdsAndHandleFlightmode.run();
			}
		}
	}

	private void revertStatusChanges()
	{
		Log.d(getClass(), "revertStatusChanges");
		//unlock device
		handleDisplayMode(false);
		handleFlightmode(false);
		handleSilentMode(false);
		handleVolume(false);
			
		if (Preferences.getXMLPrefSleepbot(this) && Preferences.getXMLPrefNightdisplayTriggersSleepbot(this))
		{
			Log.i(getClass(), "sleepbot/sleepmeter punching out");
			SleepBotConnect.PunchTrigger(this, SleepBotConnect.MODE_WAKEUP, true, getPackageName(), "");
			Util.sleepmeter(this, "sleepmeter.waketime");
		}
	}

	private void restartActivity()
	{
		Log.i(getClass(), "restartActivity");
		App.mNightdisplayKeepChangesActive = true; //keep status changes for the restarted nightdisplay
		// finish runs onShutdown while the keep flag is true, so nothing is reverted; the new
		// instance takes the keep-changes path in onCreate.
		finish();
		startActivity(new Intent(this, Activity_Nightmode.class));
	}
	
	@Override
	public void finish()
	{
		Log.i(getClass(), "finish");
		// onShutdown runs before super.finish, so teardown does not wait for onDestroy.
		App.setCurrentActivity(DisplayID.MAIN);
		onShutdown();
		super.finish();
	}

	@Override
	public void onDestroy()
	{
		Log.i(getClass(), "onDestroy");
		onShutdown();
		super.onDestroy();
	}

	private void onShutdown()
	{
		Log.i(getClass(), "onShutdown "+ Util.toString(App.mNightdisplayKeepChangesActive));
		
		// finish, onDestroy and a finishing onPause all call this, so the guard keeps teardown to
		// one run.
		if (mShutdown)
		{
			Log.i(getClass(), "onShutdown already done");
			return;			
		}
		
		mShutdown = true;
		App.mNightdisplayActive = false;

		if (! VersionInfo.isKindleFire())
		{
			//restore volume
			AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
			// Puts back the music volume that onCreate recorded before applying the speech volume.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, mBackupVolume, 0);
		}
		
		// Every delayed runnable that touches views or device state is cancelled.
		mHandler.removeCallbacks(mHideIcons);
		mHandler.removeCallbacks(mAdTimeoutTick);
		mHandler.removeCallbacks(mEndFontSizeMode);
		mHandler.removeCallbacks(mTurnOffAdsAndHandleFlightmode);
		mHandler.removeCallbacks(mTurnOffDisplay);
		mHandler.removeCallbacks(mVerifyTextSize);
		
		// With the keep flag set, the device changes are left for the next instance or screen.
		if ( ! App.mNightdisplayKeepChangesActive)
		{
			App.mWakeLock.pauseMediatorResume(this);					
			revertStatusChanges();
		}

		App.setBrightness(1, false, getWindow(), mwFilterBg, mwFilterFg);
		
		//stop reacting to phone calls
		if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP)
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
		// Exceptions are ignored, for example from a receiver that is not registered.
		try
		{
			unregisterReceiver(mReceiverEndNightdisplay);
			unregisterReceiver(mReceiverAlarmDismissed);
			unregisterReceiver(mReceiverDock);
			unregisterReceiver(mReceiverBatteryStatus);
			unregisterReceiver(mReceiverPowerDisconnected);
		} catch(Exception e) {}
		
		broadcastNightModeEvent(false);
	}
	
	// ------------------------------------------------------------------------------------------------------------------
	// //display
	// ------------------------------------------------------------------------------------------------------------------
	private void initDisplay()
	{
		App.setCurrentActivity(DisplayID.NIGHT);
		// The shared display object gets this activity's gesture and tap callbacks.
		App.mDisplay.init(DisplayID.NIGHT, this, mGestureEvent, mTapEventCallback);
		App.mDisplay.setOnToolboxModeListener(mOnToolboxModeListener);

		//(re)set tool visibility
		Display.ToolButton.COLOR.setVisibility(true);
		// Tool button visibility is state on enum constants shared by every display, so it is
		// reset each time this screen initializes.
		Display.ToolButton.FONT.setVisibility(true);
		Display.ToolButton.ORIENTATION.setVisibility(true);
		Display.ToolButton.BACKGROUND.setVisibility(true);
		Display.ToolButton.BRIGHTNESS.setVisibility(true);
		Display.ToolButton.FONTSIZE.setVisibility(true);
		Display.ToolButton.DATE.setVisibility(true);
		Display.ToolButton.TIME.setVisibility(true);

		App.mDisplay.setOnFontSizeModeListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer delta)
			{
				// A font-size gesture from the toolbox opens a 15-second window in which vertical
				// moves and volume keys resize the text.
				startFontSizeMode();
			}
		});

		App.mDisplay.setOnBackgroundChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer dontCare)
			{
				// A background change may need the wallpaper theme, which is only chosen in
				// onCreate, so the activity restarts and keeps its changes.
				restartActivity();
			}
		});
		
		App.mDisplay.setOnColorChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer color)
			{
				setColor(color);
			}
		});

		App.mDisplay.setOnFontChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer font)
			{
				setFont(font);
				updateTime();
			}
		});
		
		App.mDisplay.setOnOrientationChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer orientation)
			{
				// A new orientation rebuilds the whole layout.
				setLayout(orientation);
			}
		});

		App.mDisplay.setOnDateChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer dontCare)
			{
				mClock.showDateOrHide();
				updateTime();
			}
		});

	}
	
	private void updateDisplay()
	{
		Log.v(getClass(), "updateDisplay");

		controlKeyLights();
		
		// display mode
		int size = Preferences.getPrefNightmodeTextsize(this, mOrientation);
		// A size of 0 or less means none is stored for this orientation yet. It is derived from
		// the layout's time view; for example a 100 px text size with a factor of 1.5 stores 150.
		if (size <= 0)
		{
			size = (int) (((TextView) findViewById(R.id.time)).getTextSize() * App.getDisplaySizeFactor());
			Preferences.setPrefNightmodeTextsize(this, mOrientation, size);
		}

		setTextsize(size);
		updateTime();

		//snooze, next alarm
		mAlarm = Alarm.getCurrentAlarm(this);
		// displayScheduledAlarm reads mAlarm, so the current alarm is fetched first.
		displayScheduledAlarm();
		mwSnooze.setVisibility(mAlarm.getAlarmType() == AlarmType.SNOOZE ? View.VISIBLE : View.GONE);
		

		// In TOUCH mode the screen turns on for the 6-second timeout, except while the toolbox is
		// open.
		if (mDisplayMode == NightDisplayMode.TOUCH && ! App.mDisplay.isToolboxMode())
		{
			displayTurnOnShort();
		} else
		{
			displayTurnOn();
		}
	}

	private final Runnable mAdTimeoutTick = new Runnable()
	{
		@Override
		public void run()
		{
			// The current count is shown before it is decremented. Starting at 60 it shows 60 down
			// to 0, then hides the label and sets mDontShowAdsAgain, about when the 60 s
			// mTurnOffAdsAndHandleFlightmode runs.
			if (mwAdTimeout != null)
			{
				mwAdTimeout.setText("" + mAdTimeout);
				mAdTimeout--;
				if (mAdTimeout >= 0)
				{
					mwAdTimeout.setVisibility(View.VISIBLE);
					mHandler.postDelayed(mAdTimeoutTick, 1000L);
				} else
				{
					mwAdTimeout.setVisibility(View.GONE);
					mDontShowAdsAgain = true;
				}
			}
		}
	};
	
	private final Runnable mTurnOffAdsAndHandleFlightmode = new Runnable()
	{
		@Override
		public void run()
		{
			Log.i(Activity_Nightmode.class, "turnOffAdsAndHandleFlightmode");
			// Ends the ad period: banner off, flight mode applied, icons refreshed. updateDisplay
			// also restarts the touch-mode timer that mTurnOffDisplay may have skipped.
			mAdsAreShown = false;
			mAdView.setBannerStatus(false);
			handleFlightmode(true);
			updateStatusIcons();
			updateDisplay();
		}
	};
	
	private final Runnable mTurnOffDisplay = new Runnable()
	{
		@Override
		public void run()
		{
			// The screen stays lit while an ad shows; nothing reposts this, so the next
			// displayTurnOnShort restarts the timer.
			if (! mAdsAreShown)
				displayTurnOff();
		}
	};
	
	
	private void displayTurnOnShort()
	{
		// Waking from touch mode brings back the system status bar if that preference is on.
		if (Preferences.getXMLPrefNightdisplayStatus(this) && ! mFlashlightActive)
		{
			getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
		}
		// Each call pushes the darkening 6 s further away.
		mHandler.removeCallbacks(mTurnOffDisplay);
		mHandler.postDelayed(mTurnOffDisplay, DISPLAY_TOUCH_TIMEOUT);
		displayTurnOn();
	}

	private void displayTurnOff()
	{
		// The screen goes to zero hardware brightness and the dark overlay is raised above the
		// clock; mTouchModeHidden makes the next tap wake the display instead of toggling icons.
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		App.setDisplayHardwareBrightness(0, getWindow());
		mTouchModeHidden = true;
		mwNextAlarm.setVisibility(View.INVISIBLE);
		mwDarkscreen.setVisibility(View.VISIBLE);
		mwDarkscreen.bringToFront();
		controlKeyLights();
		App.mDisplay.setScreenDarkened(true);
	}

	private void displayTurnOn()
	{
		// Brightness comes back from the stored preference, and the overlay and next-alarm text
		// are shown again.
		App.setBrightness(Preferences.getPrefBrightness(this), true, getWindow(), mwFilterBg, mwFilterFg);
		mTouchModeHidden = false;
		mwNextAlarm.setVisibility(View.VISIBLE);
		mwDarkscreen.setVisibility(View.INVISIBLE);
		controlKeyLights();
		App.mDisplay.setScreenDarkened(false);
	}
	
	private final OnSettingChangedListener mOnToolboxModeListener = new OnSettingChangedListener()
	{
		@Override
		public void onSettingChanged(Integer enabled)
		{
			// Only TOUCH mode reacts. An open toolbox (value 1) cancels darkening; closing it
			// restarts the 6-second timer.
			if (mDisplayMode == NightDisplayMode.TOUCH)
			{
				if (enabled == 1)
					mHandler.removeCallbacks(mTurnOffDisplay);
				else
					displayTurnOnShort();
			}
		}
	};
	
	private void showIcons(boolean on)
	{
		showIcons(on, false);
	}

	private void showIconsShort()
	{
		showIcons(true, true);
	}
	
	@SuppressLint("NewApi")
	private void showIcons(boolean on, boolean shortDuration)
	{
		// New animation objects are made on each call for the current group views.
		ViewAnimation animTopRowStatus = new ViewAnimation(mwTopRowStatusGroup, ANIM_LAUNCHER_ICONS);
		ViewAnimation animTopRowIcons = new ViewAnimation(mwTopRowIconGroup, ANIM_LAUNCHER_ICONS);
		ViewAnimation animBottomRowIcons = new ViewAnimation(mwBottomRowIconGroup, ANIM_LAUNCHER_ICONS);
		
		// Any pending hide is cancelled so a new show restarts its full duration.
		mHandler.removeCallbacks(mHideIcons);
		if (on)
		{
			// The fade runs only when visibility actually changes, so a repeated show just extends
			// the timeout.
			if (! mIconsVisible)
			{
				animTopRowStatus.fadeOff();
				animTopRowIcons.fadeOn();
				// The bottom icon row can be missing from the layout, hence the null check.
				if (mwBottomRowIconGroup != null)
					animBottomRowIcons.fadeOn();
			}
			
			// While icons show, the separate date view is detached from the clock; hiding attaches
			// it again.
			mClock.setAlternativeDateView(null);
			mClock.showDateOrHide();
			VersionedCode.getInstance().setUIVisibility(mwFilterFg, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			// The short start-up show lasts 2000 ms; taps use SHOW_ICONS_DURATION.
			mHandler.postDelayed(mHideIcons, shortDuration ? 2000 : SHOW_ICONS_DURATION);
			mIconsVisible = true;
		} else
		{
			mClock.setAlternativeDateView(mwDateView);
			mClock.showDateOrHide();
			updateTime();
			animTopRowStatus.fadeOn();
			animTopRowIcons.fadeOff();
			if (mwBottomRowIconGroup != null)
				animBottomRowIcons.fadeOff();

			mIconsVisible = false;
		}
	}
	
	private final Runnable mHideIcons = new Runnable()
	{
		@Override
		public void run()
		{
			// In TOUCH mode the hide also restarts the darkening timer, so the screen goes dark 6
			// s after the icons fade.
			if (mDisplayMode == NightDisplayMode.TOUCH)
			{
				displayTurnOnShort();
			}
			showIcons(false);
		}
	};	

	private final Runnable mEndFontSizeMode = new Runnable()
	{
		public void run()
		{
			mFontSizeMode = false;
		}
	};	

	private void startFontSizeMode()
	{
		// Each call extends the mode by 15 s from now.
		mFontSizeMode = true;
		mHandler.removeCallbacks(mEndFontSizeMode);
		mHandler.postDelayed(mEndFontSizeMode, FONTSIZE_MODE_DURATION);		
	}

	// ------------------------------------------------------------------------------------------------------------------
	// //listeners
	// ------------------------------------------------------------------------------------------------------------------
	private final OnGestureEvent mGestureEvent = new OnGestureEvent()
	{
		@Override
		public void onVerticalMove(int delta)
		{
			// In font-size mode a vertical move resizes the text by three percent per step; a
			// delta of 2 gives +6 percent through adjustTextsize.
			if (mFontSizeMode)
			{
				startFontSizeMode();
				if (delta != 0)
					adjustTextsize(delta * 3);
			} else
			{
				if (delta != 0)
				{
					// Brightness is clamped to 1..App.MAX_DISPLAY_BRIGHTNESS and shown on the
					// panel as five times its value, so brightness 12 shows 60.
					int brightness = Preferences.getPrefBrightness(Activity_Nightmode.this) + delta;
					brightness = Math.max(1, Math.min(App.MAX_DISPLAY_BRIGHTNESS, brightness));
					mValuePanel.setMode(ValuePanelMode.BRIGHTNESS);
					mValuePanel.setValue(brightness * 5);
					Preferences.setPrefBrightness(Activity_Nightmode.this, brightness);
					
			    	// A brightness step that changes what App.setBrightness reports drops and
			    	// retakes the lock, so its dim or bright type follows.
			    	if (! isFinishing() && App.setBrightness(brightness, true, getWindow(), mwFilterBg, mwFilterFg))
					{
			    		handleDisplayMode(false);
			    		handleDisplayMode(true);
			    	}
				}
			}

			//keep display on if TOUCH mode
			if (mDisplayMode == NightDisplayMode.TOUCH)
				displayTurnOnShort();
		}

		@Override
		public void onHorizontalFling(boolean left2right)
		{
		}
	};

	private final BroadcastReceiver mReceiverFlightmodeStatus = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			updateStatusIcons();
		}
	};	

	/**
	 * Posted 2 s after a size is saved. setTextsize first applies the stored size to the clock,
	 * then rechecks the line fit, shrinking only if the time no longer fits on one line.
	 */
	private final Runnable mVerifyTextSize = new Runnable()
	{
		@Override
		public void run()
		{
			//reapply the stored text size
			setTextsize(Preferences.getPrefNightmodeTextsize(Activity_Nightmode.this, mOrientation));
		}
	};
	
	private final OnTapEvent mTapEventCallback = new OnTapEvent()
	{
		@Override
		public void onSingleTap()
		{
			Log.d(Activity_Nightmode.class, "onSingleTap");

			boolean doTapAction = true;
			
			// A tap during flashlight mode ends it and does nothing else.
			if (mFlashlightActive)
			{
				flashlight(false);
			} else
			{
				if (mDisplayMode == NightDisplayMode.TOUCH)
				{
					// While touch mode has the screen dark, a tap only wakes it, with a hint toast
					// if that hint is still marked to show. A tap on a lit screen clears the hint
					// for good.
					if (mTouchModeHidden)
					{
						if (Dialog_Info.getBoolInfoRetained(Activity_Nightmode.this, Dialog_Info.Info.touch_mode))
							ToastManager.displayToastLong(Activity_Nightmode.this, R.string.msg_touch_mode, true);
						doTapAction = false;
					} else
					{
						Dialog_Info.setBoolInfoRetained(Activity_Nightmode.this, Dialog_Info.Info.touch_mode, false);
					}
				}
				
				if (doTapAction)
				{
					// Taps toggle the icons; showing them also shows the speech hint when speech
					// is enabled.
					if (mIconsVisible)
					{
						showIcons(false);
					} else
					{
						showIcons(true);			
						if (Preferences.getXMLPrefTts(Activity_Nightmode.this))
						{
							ToastManager.displayHint(Activity_Nightmode.this, Hint.H_NIGHTDISPLAY_TTS, Toast.LENGTH_LONG, Gravity.CENTER);
						}
					}
				}
				// Every tap in TOUCH mode restarts the 6-second timer.
				if (mDisplayMode == NightDisplayMode.TOUCH)
					displayTurnOnShort();
			}
		}

		@Override
		public void onDoubleTap()
		{
		}

		@Override
		public void onTouch(int intensity)
		{
		}

		@Override
		public boolean excludeLeftEdge()
		{
			return false;
		}

		@Override
		public void onLongPress()
		{
			Log.d(Activity_Nightmode.class, "onLongPress");			
			// A long press speaks the configured message through Service_TTS; an empty message
			// does nothing.
			if (Preferences.getXMLPrefTts(Activity_Nightmode.this))
			{
				ToastManager.hintObserved(Activity_Nightmode.this, Hint.H_NIGHTDISPLAY_TTS);
				
				String msg= Preferences.getPrefTtsMsgNightdisplay(Activity_Nightmode.this);

				if ( ! "".equals(msg))
				{
					mValuePanel.setMode(ValuePanelMode.VOLUME);
					AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
			        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					mTTSVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					// The panel shows the current music volume as a percentage; 9 of 15 shows 60.
					mValuePanel.setValue(mTTSVolume*100/maxVolume);
					
			    	Service_TTS.TTS_speakFormatAlarm(Activity_Nightmode.this, msg,  Alarm.getCurrentAlarm(Activity_Nightmode.this), null, null, 0L, 100, true);
				}
			}
		}
		
	};

	private final OnClickListener mOnClickNextAlarm = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Switches the next-alarm label between the alarm's clock time and a countdown.
			Preferences.setPrefNightmodeNextAlarm(Activity_Nightmode.this, ! Preferences.getPrefNightmodeNextAlarm(Activity_Nightmode.this));
			displayScheduledAlarm(); //update
		}
	};
	
	private final BroadcastReceiver mReceiverDock = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(Activity_Nightmode.class, "mIntentReceiverDock");
			
			if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction()))
			{
				int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
				switch (state)
				{
					case Intent.EXTRA_DOCK_STATE_DESK:
						Log.i(Activity_Nightmode.class, "docked");
						break;
				}
			}

			// The dock event is a sticky broadcast, so registering delivers the current state at
			// once; that first delivery only marks the receiver ready, and later events may close
			// the screen.
			if ( ! mReceiverDockInitialized)
			{
				Log.i(Activity_Nightmode.class, "mIntentReceiverDock initializing");
				mReceiverDockInitialized = true;
			} else
			{
				boolean charger = Preferences.getPrefChargerInsteadOfDock(Activity_Nightmode.this);
				boolean off = Preferences.getPrefDockOff(Activity_Nightmode.this); 

				Log.i(Activity_Nightmode.class, "phone "+Util.toString(mPhonecallActive)+", charger "+Util.toString(charger)
							+", off "+Util.toString(off));
				
				if (! mPhonecallActive)
				{
					if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction()))
					{
						int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
						// Undocking closes the screen only when the dock-off preference is on and
						// the charger variant is off; mReceiverPowerDisconnected handles the
						// charger variant. A playing alarm screen is left alone.
						if (state == Intent.EXTRA_DOCK_STATE_UNDOCKED && ! charger && off)
						{
							Log.i(Activity_Nightmode.class, "undocked");
							
							//alarm playing
							if (App.getCurrentActivity() == Display.DisplayID.ALARM)
							{
								//do nothing
							} else
							{
								Util.launchMainOrExit(Activity_Nightmode.this, true);
								finish();
							}
						}
					} 
				}
			}
		}
	};

	private final BroadcastReceiver mReceiverPowerDisconnected = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(Activity_Nightmode.class, "mIntentPowerDisconnected");
			if (! mPhonecallActive)
			{
				// Counterpart of the undock rule: with charger-instead-of-dock and dock-off both
				// on, unplugging power closes the screen unless the alarm screen is current.
				if (ACTION_POWER_DISCONNECTED.equals(intent.getAction())  &&  Preferences.getPrefChargerInsteadOfDock(Activity_Nightmode.this) && Preferences.getPrefDockOff(Activity_Nightmode.this))
				{
					Log.i(Activity_Nightmode.class, "power disconnected");

					//alarm playing
					if (App.getCurrentActivity() == Display.DisplayID.ALARM)
					{
						//do nothing
					} else
					{
						Util.launchMainOrExit(Activity_Nightmode.this, true);
						finish();
					}
				}
			}
		}
	};
	
	private final BroadcastReceiver mReceiverBatteryStatus = new BroadcastReceiver()
	{
        @SuppressLint({ "InlinedApi", "NewApi" })
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Level is scaled to a percentage: level 45 with scale 100 gives 45, level 3 with
            // scale 5 gives 60.
            mBatteryLevel = (level * 100) / scale;
            // A full battery counts as charging, so the low-battery rules do not apply to it.
            mBatteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING 
            		|| status == BatteryManager.BATTERY_STATUS_FULL;
            
            Log.i(Activity_Nightmode.class, "battery "+mBatteryLevel);
            

            updateStatusIcons();
            
            // At 25 percent or less while unplugged, the screen lock is dropped unless the mode is
            // KEEP_ALIVE; a later handleDisplayMode(true) skips acquiring for the same condition.
            if ( ! mBatteryCharging && Preferences.getXMLPrefBattery25Display(context) && mBatteryLevel <= 25 
            		&& Preferences.getPrefNightmodeDisplay(context) != NightDisplayMode.KEEP_ALIVE)
            {
            	//reset display mode
				handleDisplayMode(false);
            }
            
            // The same low-battery condition switches flight mode on, which also ends the ad
            // period.
            if ( ! mBatteryCharging && Preferences.getXMLPrefBattery25Flightmode(context) && mBatteryLevel <= 25)
            {
            	//switch to flight mode
            	handleFlightmode(true);
            }
            
            long lastBatteryAlarm = Preferences.getPrefBatteryAlarmLast(Activity_Nightmode.this);
            // Battery alarms are throttled: whole hours since the last one must exceed 4, so 4 h
            // 59 min still skips and 5 h allows another.
            if (! (lastBatteryAlarm != 0 && (System.currentTimeMillis() - lastBatteryAlarm)/(1000 * 60 * 60) <= 4))
            {
            	if ( ! mBatteryCharging && Preferences.getXMLPrefBattery10(Activity_Nightmode.this) && mBatteryLevel <= 10)
                {
            		long now = System.currentTimeMillis();
            		Alarm alarm = Alarm.getCurrentAlarm(Activity_Nightmode.this);
            		// A battery alarm is scheduled 10 s from now only when an alarm is set to ring
            		// within the next 12 hours. The timestamp below is recorded either way, so the
            		// throttle applies even when nothing was scheduled.
            		if (alarm.getAlarmType() != AlarmType.NONE && alarm.getAlarmTime() > now && alarm.getAlarmTime() < now + 43200000L)
            			Alarm.scheduleAlarm(Activity_Nightmode.this, alarm.getAlarmId(), AlarmType.BATTERY_ALARM, 0, now + 1000*10, true);
                	
            		Preferences.setPrefBatteryAlarmLast(Activity_Nightmode.this, now);
                }
            } else
            {
            	Log.w(getClass(), "bailing out; we already played an alarm");
            }
        }
    };

    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A Calendar keeps the zone it was created with, so a time-zone change needs a new
			// instance.
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED))
				mCalendar = Calendar.getInstance();
			// Each minute tick redraws the clock and the next-alarm countdown.
			updateTime();
			displayScheduledAlarm();
		}
	};
	
	private final BroadcastReceiver mReceiverAlarmDismissed = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.i(Activity_Nightmode.class, "onReceive mReceiverAlarmDismissed");

			// A dismissed alarm ends the night display if the alarm launched another app or the
			// preference says so; the keep flag is cleared first so teardown reverts every change.
			// Otherwise the keyguard is disabled again.
			if (App.mAlarmLaunchedExternalApp || Preferences.getXMLPrefDismissingAlarmKillsNightdisplay(Activity_Nightmode.this))
			{
				App.mNightdisplayKeepChangesActive = false;
				handleLockmode(false);
				finish();
				Util.launchMainOrExit(Activity_Nightmode.this, true);
			} else
			{
				handleLockmode(true);
			}
		}
	};
	
	private final BroadcastReceiver mReceiverEndNightdisplay = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(Activity_Nightmode.class, "onReceive com.solvinex.android.gentlealarmtrial.END_NIGHTDISPLAY");
			
			// Clearing the keep flag makes onShutdown revert the device changes.
			App.mNightdisplayKeepChangesActive = false;
			handleLockmode(false);
			finish();
		}
	};
	
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			Log.i(Activity_Nightmode.class, "onCallStateChanged state="+state);

			AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
			
			// The ringer is only touched when mRingerIsBroken: while ringing it gets the preferred
			// mode (the original when the preference is 2) so the call is heard, and it goes back
			// to silent when idle or off-hook.
			switch(state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					mPhonecallActive = false;
					if (mRingerIsBroken)
						am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					mPhonecallActive = true;
					if (mRingerIsBroken)
					{
						int prefRingermode = Preferences.getPrefNightmodeRingermode(Activity_Nightmode.this); 
						if (prefRingermode == 2)
						{
							prefRingermode = App.mNightdisplayRingermodeOrig;
						} 
						Log.i(Activity_Nightmode.class, "setting ringmode "+prefRingermode);
						am.setRingerMode(prefRingermode);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					mPhonecallActive = true;
					if (mRingerIsBroken)
						am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					break;
			}
		}
	};

	@SuppressLint("NewApi")
	private void flashlight(boolean status)
	{
		// The lock is dropped before mFlashlightActive changes and taken again after, so
		// handleDisplayMode picks the window flag for the flashlight or a normal lock afterwards.
		handleDisplayMode(false);
		
		if (status)
		{
			// Darkening and icon hiding are cancelled so they cannot dim the flashlight.
			mHandler.removeCallbacks(mTurnOffDisplay);
			mHandler.removeCallbacks(mHideIcons);
			mwPage.setVisibility(View.INVISIBLE);
			App.setBrightness(App.MAX_DISPLAY_BRIGHTNESS, true, getWindow(), mwFilterBg, mwFilterFg);
			mwFilterFg.setBackgroundColor(Color.WHITE);
			// From Ice Cream Sandwich on, the navigation bar is hidden; older versions get
			// low-profile mode.
			VersionedCode.getInstance().setUIVisibility(mwFilterFg, Util.getSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else
		{
			mwPage.setVisibility(View.VISIBLE);
			int brightness = Preferences.getPrefBrightness(this);
			App.setBrightness(brightness, true, getWindow(), mwFilterBg, mwFilterFg);
			// Leaving the flashlight shows the icons, which also starts their hide timer.
			showIcons(true);
		}
		mFlashlightActive = status;
		
		handleDisplayMode(true);
		controlKeyLights();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.d(getClass(), "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		// Icons are shown on return from any started screen.
		showIcons(true);
		
		if (requestCode == ACTIVITY_SETTINGS)
		{
			// The settings round trip is over, so later teardown reverts changes again.
			App.mNightdisplayKeepChangesActive = false;

			if (App.mNightdisplayFlightmodeActive && ! Preferences.getXMLPrefFlightmode(this))
			{
				handleFlightmode(false);
			} else if ( ! App.mNightdisplayFlightmodeActive && Preferences.getXMLPrefFlightmode(this))
			{
				handleFlightmode(false);
			}
			mHandler.removeCallbacks(mTurnOffDisplay);

			// Each group is reverted and applied again so new preferences take effect;
			// handleVolume(false) restores the originals so handleVolume(true) records them fresh.
			handleDisplayMode(false);	
			handleDisplayMode(true);	
			
			handleVolume(false);
			handleVolume(true);
			
			handleSilentMode(false);
			handleSilentMode(true);
			
			updateDisplay();

			// A result code of 1 asks for a restart, for example to apply a new theme, while
			// keeping the changes.
			if (resultCode == 1)
				restartActivity();
			
		} else if (resultCode == RESULT_OK && requestCode >= 1 && requestCode < 4)
		{
			// Request codes 1 to 3 map to launcher slots 0 to 2, and the picked package comes in
			// the "app" extra.
			int idx = requestCode - 1;
			Preferences.setPrefNightmodeLauncher(this, idx, intent.getStringExtra("app"));
			setImageLauncherIcon(idx);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = true;
		
		Log.d(getClass(), "onKeyDown "+Util.toString(mFontSizeMode));

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first ends the flashlight; otherwise the display may consume it (for example to
			// close the toolbox), and only if it does not does the screen exit.
			if (mFlashlightActive)
			{
				flashlight(false);
			} else
			{
				mBackPressed = true;
				if ( ! App.mDisplay.onBackKeyDown())
				{
					Log.i(Activity_Nightmode.class, "back pressed");
					Util.launchMainOrExit(this, false);			
					finish();
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// In font-size mode the volume keys resize the text by 10 percent. Otherwise they step
			// the music volume by one within 0..max and store it; 7 of 15 becomes 6, shown as 40.
			if (mFontSizeMode)
			{
				startFontSizeMode();
				adjustTextsize(-10);
			} else
			{
				mValuePanel.setMode(ValuePanelMode.VOLUME);
				AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
		        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        mTTSVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		        if (mTTSVolume > 0)
					mTTSVolume--;
				mValuePanel.setValue(mTTSVolume*100/maxVolume);
				setVolume();
				Preferences.setPrefNightmodeVolume(this, mTTSVolume);
			}

		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (mFontSizeMode)
			{
				startFontSizeMode();
				adjustTextsize(+10);
			} else
			{
				mValuePanel.setMode(ValuePanelMode.VOLUME);
				AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
		        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        mTTSVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		        if (mTTSVolume < maxVolume)
		        	mTTSVolume++;
				mValuePanel.setValue(mTTSVolume*100/maxVolume);
				setVolume();
				Preferences.setPrefNightmodeVolume(this, mTTSVolume);
			}
		} else
		{
			// Back, search and both volume keys are always reported as consumed; other keys get
			// the default handling.
			consumed = super.onKeyDown(keyCode, event);
		}
			
		return consumed;
	}

	private void broadcastNightModeEvent(boolean on)
	{
		Log.w(getClass(), "broadcastNightModeEvent "+Util.toString(on));
		if (on)
			sendBroadcast(new Intent("com.solvinex.android.gentlealarmtrial.EVENT_NIGHTDISPLAY_ON"));
		else
			sendBroadcast(new Intent("com.solvinex.android.gentlealarmtrial.EVENT_NIGHTDISPLAY_OFF"));
			
	}
	
	// ------------------------------------------------------------------------------------------------------------------
	// //Options Menu
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is cleared and inflated on every prepare, so its strings follow the current app
		// language.
		App.updateConfigLang(this);
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nightdisplay, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
	        case R.id.menu_info:
			{
				Intent intent = new Intent(Activity_Nightmode.this, Activity_DialogHelp.class);
				startActivity(intent);
				break;
			}
			case R.id.menu_help:
			{
				Intent intent = new Intent(Activity_Nightmode.this, Activity_Userguide.class);
				intent.putExtra("brightness", Preferences.getPrefBrightness(Activity_Nightmode.this));
				startActivity(intent);
				break;
			}
	        case R.id.menu_settings:
			{
				// Same as the settings icon: keep the changes while the settings screen is open.
				App.mNightdisplayKeepChangesActive = true;
				Intent intent = new Intent(Activity_Nightmode.this, Activity_PreferencesNightdisplay.class);
				intent.putExtra("brightness", Preferences.getPrefBrightness(Activity_Nightmode.this));
				startActivityForResult(intent, ACTIVITY_SETTINGS);
		        break;
			}
			case R.id.menu_customization:
				ToastManager.displayHint(this, Hint.H_SETTINGS);
				App.mDisplay.setToolboxMode(true, true);
				break;
			
			case R.id.menu_alarms:
			{
				Intent intent = new Intent(Activity_Nightmode.this, Activity_ListAlarms.class);
				intent.putExtra("brightness", Preferences.getPrefBrightness(Activity_Nightmode.this));
				startActivity(intent);
				break;
			}
			case R.id.menu_profiles:
			{
				Intent intent = new Intent(Activity_Nightmode.this, Activity_ListProfiles.class);
				intent.putExtra("brightness", Preferences.getPrefBrightness(Activity_Nightmode.this));
				startActivity(intent);
				break;
			}

			// Unknown items return false so the framework can handle them.
			default:
				handled = false;
				break;
		}

		return handled;
	}

	// ------------------------------------------------------------------------------------------------------------------
	// //internals
	// ------------------------------------------------------------------------------------------------------------------
	private void setTextsize(int size)
	{
		// The candidate size is applied first, so isSingleLine and getTimeWidth measure the time
		// at that size.
		mClock.setSize(size);
		Log.d(getClass(), "setTextsize "+size);
		
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	android.view.Display display = wm.getDefaultDisplay();
		// SHIFT is subtracted so the time still fits when ShiftDisplay pads the page.
		int w = display.getWidth() - SHIFT;
		int h = display.getHeight() - SHIFT;
		boolean setSize = false;
		
		int oldSize = Preferences.getPrefNightmodeTextsize(this, mOrientation);
		
		// Sizes below 40 are raised to 40 before any check.
		final int MINIMUM = 40;
		
		size = Math.max(MINIMUM, size);
		// A size below the stored one is always accepted.
		if (size < oldSize) // reset done
		{
			setSize = true;
		}
		else if ( ! mClock.isSingleLine(w)) //reduce further, if more than one line
		{
			// If the time wraps, the size drops to 94 percent, for example 200 to 188, and is
			// saved only if that is below the stored size.
			size = Math.max(MINIMUM, 94 * size / 100);
			if (size < oldSize) // reset done
			{
				setSize = true;
			}
			else
			{
				setSize = false;
			}
		}
		else if (size > oldSize && mClock.getTimeWidth() < 0.95 * w) // new size is larger than old size and still fits
		{
			setSize = true;
		}
		else if (mClock.getTimeWidth() == 0) // empty clock
		{
			setSize = true;
		}


		if (setSize)
		{
			Preferences.setPrefNightmodeTextsize(this, mOrientation, size);
			mClock.setSize(size);
			if (mwNextAlarm != null)
			{
				// The next-alarm text is a fifth of the clock size in landscape and a third in
				// portrait; a size of 300 gives 60 or 100 px.
				mwNextAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / (w > h ? 5.0f : 3.0f));
			}

			//verify that settings have stuck in a few secs
			mHandler.postDelayed(mVerifyTextSize, 2000);
		}
	}

	private void adjustTextsize(int percent)
	{
		int size = Preferences.getPrefNightmodeTextsize(this, mOrientation);
		// Sizes change by a percentage of the stored value: 150 with +6 gives 159, with -10 gives
		// 135.
		size = size * (percent + 100) / 100;
		setTextsize(size);
	}
	
	private void setColor(int color)
	{
		// Multiply mode tints the white status icons with the clock color.
		mwBattery.setColorFilter(color, Mode.MULTIPLY);
		mwFlightmode.setColorFilter(color, Mode.MULTIPLY);
		mwRingerSilent.setColorFilter(color, Mode.MULTIPLY);
		mwRingerVibrate.setColorFilter(color, Mode.MULTIPLY);
		mwSnooze.setColorFilter(color, Mode.MULTIPLY);
		mClock.setColor(color);
		if (mwNextAlarm != null)
		{
			mwNextAlarm.setShadowLayer(10, 0, 0, color);
			mwNextAlarm.setTextColor(color);
		}
	}

	private void setFont(int id)
	{
		mClock.setFont(id);
		if (mwNextAlarm != null)
		{
			Typefaces.setTypeface(mwNextAlarm, Util.getFont(this, id, true));
			// Bottom padding offsets the font's baseline, relative to the clock's text size.
			mwNextAlarm.setPadding(0, 0, 0, Util.getFontBottomOffset(id, mClock.getTextSize(), true));
		}
	}
	
	private void displayScheduledAlarm()
	{
		// An alarm id of -1 means no alarm, and the label is cleared.
		if (mAlarm.getAlarmId() != -1)
		{
			long alarmDisplayTime = mAlarm.getAlarmDisplayTime();
			// Minutes are rounded up with one second of slack: 61 s ahead gives 2, 60.5 s gives 1,
			// and up to 59 s past still gives 0, shown as 1 minute.
			int diff = (int) ((60000-1000+alarmDisplayTime - System.currentTimeMillis()) / 60000);
			if (diff >= 0)
			{
				diff = Math.max(1, diff);
				int minutes = diff % 60;
				int hours = diff / 60;
				// Only alarms within 24 hours are shown; later ones leave the label empty.
				if (hours < 24)
				{
					mwNextAlarm.setVisibility(View.VISIBLE);
					if (Preferences.getPrefNightmodeNextAlarm(this))
					{
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(alarmDisplayTime);
						mwNextAlarm.setText(App.mDateFormat.getTimeWithAmPm(calendar));
					} else
					{
						if (hours == 0)
						{
							if (minutes == 1)
								mwNextAlarm.setText("1 " + getString(R.string.msg_minute));
							else
								mwNextAlarm.setText(minutes + " " + getString(R.string.msg_minutes));
						} else
						{
							// The format string receives hours then minutes.
							mwNextAlarm.setText(String.format(getString(R.string.format_duration_night), hours, minutes));
						}
					}
					return;
				}
			}
		}
		mwNextAlarm.setText("");
	}

	private void updateStatusIcons()
	{
		// With the status-bar preference on, the system bar is visible, so the app's own icons are
		// hidden.
		if (Preferences.getXMLPrefNightdisplayStatus(this))
		{
			mwBattery.setVisibility(View.GONE);
			mwFlightmode.setVisibility(View.GONE);
			mwRingerSilent.setVisibility(View.GONE);
			mwRingerVibrate.setVisibility(View.GONE);
		} else
		{
			mwBattery.setVisibility(View.VISIBLE);
			// The battery drawable's image level is the percentage from mReceiverBatteryStatus.
			mwBattery.setImageResource(mBatteryCharging ? R.drawable.stat_sys_battery_charge : R.drawable.stat_sys_battery);
			mwBattery.setImageLevel(mBatteryLevel);
			mwFlightmode.setVisibility(VersionedCode.getInstance().getAirplaneMode(this) ? View.VISIBLE : View.GONE);
			
			int ringer = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode();
			// When the ringer was forced silent, the icon shows the mode the user asked for, not
			// the actual one.
			if (mRingerIsBroken)
			{
				ringer = Preferences.getPrefNightmodeRingermode(this);
				if (ringer == 2)
					ringer = App.mNightdisplayRingermodeOrig;
			}
			mwRingerSilent.setVisibility(ringer == AudioManager.RINGER_MODE_SILENT ? View.VISIBLE : View.GONE);
			mwRingerVibrate.setVisibility(ringer == AudioManager.RINGER_MODE_VIBRATE ? View.VISIBLE : View.GONE);
		}
	}
	
	private void updateTime()
	{
		// The shared Calendar is moved to the current time instead of being recreated.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mClock.displayTime(mCalendar);
	}

	@SuppressLint("NewApi")
	private void controlKeyLights()
	{
		Util.disableSoftkeys(getWindow());
		if (mTouchModeHidden)
		{
			//hide navigation buttons when touch mode turns off display
			VersionedCode.getInstance().setUIVisibility(mwFilterFg, Util.getSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else
		{
			// With the display lit, only low-profile mode is used, so navigation stays reachable.
			VersionedCode.getInstance().setUIVisibility(mwFilterFg, View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	// ------------------------------------------------------------------------------------------------------------------
	// //Volume (TTS only)
	// ------------------------------------------------------------------------------------------------------------------
	private void setVolume()
	{
		AudioManager am =  (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flag 0 sets the volume without showing the system volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, mTTSVolume, 0);
		mValuePanel.setMode(ValuePanelMode.VOLUME);
		// The panel shows the index as a percentage of the stream maximum.
		mValuePanel.setValue(mTTSVolume*100/maxVolume);
	}
	
	private void showBackKeyReminder(boolean dialog)
	{
		// The reminder appears only while the info is still set to show and something notable is
		// changed: muted notifications, flight mode, or a ringer preference other than 2.
		if (Dialog_Info.willBeShown(this, Dialog_Info.Info.night_exit)
				&& ( Preferences.getXMLPrefMuteNotifications(this)
						|| (Preferences.getXMLPrefFlightmode(this))
						|| (Preferences.getPrefNightmodeRingermode(this) != 2)
					)
			)
		{
			if (dialog)
			{
				Util.showMyDialog(this, DIALOG_EXIT_WARNING);
			} else
			{
				ToastManager.displayToastLong(this, R.string.info_msg_nightdisplay, true);
			}
		}
	}
	
	private void setImageLauncherIcon(int idx)
	{
		String pkg = Preferences.getPrefNightmodeLauncher(this, idx);
		Drawable icon = null;
		// An empty package means the slot is unassigned; a package that is not installed also
		// leaves the icon null, which clears the button.
		if ( ! "".equals(pkg))
		{
			try
			{
				PackageInfo pi = getPackageManager().getPackageInfo(pkg, 0);
				// mutate gives this button its own copy of the drawable's state.
				icon = pi.applicationInfo.loadIcon(getPackageManager()).mutate();
			} catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		mwLauncherIcon[idx].setImageDrawable(icon);
		mwLauncherIcon[idx].setScaleType(ScaleType.FIT_START);
	}
}
