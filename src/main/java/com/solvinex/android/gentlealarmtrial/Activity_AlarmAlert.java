/*
 * Runs the full-screen ringing alarm on a handheld: onCreate and startAlarm load the Alarm from
 * the intent, set up the window, wakelock and layout, and start playback with mMediaListener. From
 * then on, buttons, the options menu, hardware keys, broadcasts, the accelerometer detectors and
 * the puzzle dialog all end in one of two paths. snoozeAlarm reschedules the alarm, and
 * dismissAlarm schedules the next one, both then leaving via finish(). Media end, phone calls and
 * spoken announcements change the volume or switch to the safe alarm. The shared flags
 * mSnoozedOrDismissed, mSnoozedOrDismissedTime, mPuzzleActive and mDetectorFired stop more than
 * one of these paths from acting. onShutdown releases everything exactly once, whichever of
 * finish, onPause or onDestroy reaches it first.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavoto.sleepbot.extras.SleepBotConnect;
import com.solvinex.android.gentlealarmtrial.Alarm.AlarmType;
import com.solvinex.android.gentlealarmtrial.Dialog_Info.Info;
import com.solvinex.android.gentlealarmtrial.Display.DisplayID;
import com.solvinex.android.gentlealarmtrial.Display.OnSettingChangedListener;
import com.solvinex.android.gentlealarmtrial.DisplayValuePanel.ValuePanelMode;
import com.solvinex.android.gentlealarmtrial.Gestures.OnGestureEvent;
import com.solvinex.android.gentlealarmtrial.Gestures.OnTapEvent;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * Handles the ringing alarm on handheld devices and reacts to incoming calls.
 */
public class Activity_AlarmAlert extends Activity implements OnGestureEvent, OnTapEvent
{
	private AdViewAdmob  			mAdView;
	private View 					mwFilterBg;
	private View 					mwFilterFg;
	private View 					mwInfoLayer;
	private View 					mwButtonLayer;
	private ImageView				mwBg;
	private TextView				mwAlarmMsg;
	private TextView				mwAlarmName;
	private TextView				mwAlarmMedia1;
	private TextView				mwAlarmMedia2;
	private ProgressBar				mwAlarmRadiolineConnecting;
	private ImageView				mwAlarmRadiolineIcon;
	private ImageView				mwAlarmRadiolineStation;
	private ClockView				mClock;
	private TextView				mwAlarmInfo;
	private ShakeDetector 			mShakeDetector;
	private FlipDetector 			mFlipDetector;
	private Vibrator 		 		mVibrator;
	private Handler		 			mHandler;
	private Background	 			mBg;
	/**
	 * Wakelock handle from App.mWakeLock; -1 means none is held. onShutdown passes it back to be
	 * released.
	 */
	private int 		 			mWakelockId;
	/**
	 * Keyguard handle, used only below HONEYCOMB_MR2; -1 means the keyguard was not disabled by
	 * this activity.
	 */
	private int 		 			mKeyguardId;
	private boolean 	 			mMediaConnecting;
	private int					 	mTTSVol;
	/**
	 * Guard that makes onShutdown run its cleanup once, although finish, onPause and onDestroy all
	 * call it.
	 */
	private boolean		 			mShutdown;
	private int 		 			mSnoozeCnt;
	private long 		 			mAlarmBegin;
	private int 		 			mTextColor;
	private LightSensor				mLightSensor;
	private boolean					mLightFadeIn;
	private int						mLightTarget;
	private int						mLightFadeInDelay;
	private int				 		mLightCurrent;
	private boolean					mSnoozeEnabled;
	/**
	 * True while the puzzle dialog exists. It is set in onCreateDialog and cleared in the dialog's
	 * dismiss listener. While it is true, spoken announcements are skipped and missed-alarm
	 * notifications are suppressed.
	 */
	private boolean					mPuzzleActive;
	/**
	 * Selects which puzzle the captcha dialog shows and what solving it does: true uses
	 * getAlarmPuzzle and dismisses, false uses getAlarmSnoozePuzzle and snoozes.
	 */
	private boolean					mPuzzleIsDismissOrSnooze;
	/**
	 * One-shot flag shared by both motion detectors, so a flip and a shake in the same movement
	 * cannot both fire.
	 */
	private boolean					mDetectorFired;
	private MediaInfo				mMediaInfo;			// description displayed on screen
	private Alarm					mAlarm;
	private boolean 				mLargeButtons;
	/**
	 * Only meaningful in large-button mode, where the button layer is hidden until a single tap
	 * shows it.
	 */
	private boolean 				mButtonLayerVisible;
	private int						mSnoozeDuration;
	/**
	 * Set before any snooze or dismiss runs, so that isSnoozeAndDismissBlocked rejects later
	 * requests for the rest of this activity's life.
	 */
	private boolean					mSnoozedOrDismissed;
	/**
	 * Time of the last snooze or dismiss button press. It feeds the two-second repeat-click window
	 * in isSnoozeAndDismissBlocked.
	 */
	private long					mSnoozedOrDismissedTime;
	private Gestures				mGestureListener;
	private DisplayValuePanel		mValuePanel;
	private AutoTextSizeButton 		mwDismissButton;	
	private AutoTextSizeButton 		mwSnoozeButton;
	private AutoTextSizeButton 		mwSnoozeOptionsButton;
	
	/**
	 * Item ids for the dynamic options menu built in onPrepareOptionsMenu.
	 */
	private final int 				MENU_SNOOZE 							= 9999;
	private final int 				MENU_DISMISS 							= 9998;

	/**
	 * Ids for the managed dialogs built by onCreateDialog and shown through Util.showMyDialog.
	 */
	private final int 				DIALOG_TEST_SNOOZE_PREALARM				= 0;
	private final int 				DIALOG_DISMISS_ALARM					= 1;
	private final int 				DIALOG_CAPTCHA							= 2;
	private final int 				DIALOG_CONTINUE_AFTER_DISMISS			= 3;

	/**
	 * Milliseconds the snooze-duration panel stays open without a choice before
	 * mSnoozeOptionsTimeout closes it again.
	 */
	private final int 				SNOOZE_OPTIONS_TIMEOUT		= 4000;
	private final Runnable			mSnoozeOptionsTimeout = new Runnable()					{	public void run()
	{
		hideSnoozeButtonOptions();
	}};

	/**
	 * Posted 60 ms after the snooze vibration so the activity finishes once the pulse has been
	 * started, rather than at once.
	 */
	private final Runnable			mFinish = new Runnable()								{	public void run()
	{
		finish();
	}};
	/**
	 * Repeats the spoken alarm announcement every getTts() seconds. It re-posts itself before
	 * speaking, so the cycle goes on even on runs where the puzzle blocks speech; only
	 * removeCallbacks in dismissAlarm or onShutdown ends it.
	 */
	private final Runnable			mAnnounceTime = new Runnable() 							{ 	public void run()
	{
		mHandler.postDelayed(mAnnounceTime, mAlarm.getTts() * 1000);
		if (!mPuzzleActive)
		{
			// The media volume is saved in mTTSVol so that mTTSStartedListener can later work out
			// how far to duck the alarm sound while speech plays.
			mTTSVol = mAlarm.mMedia.getVolume();
			Service_TTS.TTS_speakFormatAlarm(Activity_AlarmAlert.this,
					Preferences.getPrefTtsMsgAlarm(Activity_AlarmAlert.this),
					Alarm.getCurrentAlarm(Activity_AlarmAlert.this),
					mAlarm.getAlarmName(), mAlarm.getAlarmMessage(), Preferences.getVSAlarmTimeBegin(Activity_AlarmAlert.this), mTTSVol, false);
		}
	}};

	/**
	 * Reacts to phone calls. A ringing phone lowers the alarm, an answered call forces a snooze,
	 * and a return to idle restores the volume. Silent ringer mode leaves the volume alone in the
	 * ringing and idle cases.
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener()			{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			Log.i(Activity_AlarmAlert.class, "onCallStateChanged state=" + state);
			int ringerMode = ((AudioManager) Activity_AlarmAlert.this.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
			switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					if (ringerMode != AudioManager.RINGER_MODE_SILENT)
					{
						mAlarm.mMedia.lowVolumeMode(false, 0.0f);
					}
					break;
				// An answered call always restores normal volume and forces a snooze. The false
				// argument means it is never turned into a dismissal, even when no more snoozes
				// are allowed (see snoozeAlarm).
				case TelephonyManager.CALL_STATE_OFFHOOK:		
					mVibrator.vibrate(100);
					mAlarm.mMedia.lowVolumeMode(false, 0.0f);
					if (!isSnoozeAndDismissBlocked())
					{
						snoozeAlarm(false);
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (ringerMode != AudioManager.RINGER_MODE_SILENT)
					{
						mAlarm.mMedia.lowVolumeMode(true, 0.0f);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Playback callbacks from mAlarm.mMedia. They keep the connection spinner and media
	 * description current and choose what happens when playback fails or ends.
	 */
	private final Media.OnMediaListener mMediaListener = new Media.OnMediaListener()				{
		@Override
		public void	mediaError(Media.MediaID id)
		{
			mMediaConnecting = false;
			mwAlarmRadiolineConnecting.setVisibility(View.GONE);
			mediaEnded(id);
		}
		@Override
		public void mediaPlaying(Media.MediaID id, boolean restoredWhileRinging)
		{
			mMediaConnecting = false;
			updateMediaConnectionStatus();
			// Below API level M, if App.mLockScreenSound is set, lock-screen sounds are switched
			// back on once audio is really playing. The flag is cleared on success so onShutdown
			// does not write the setting again.
			if (
						Util.getSDKVersion() < Build.VERSION_CODES.M &&
						App.mLockScreenSound && !restoredWhileRinging)
			{
				if (Settings.System.putInt(getContentResolver(), "lockscreen_sounds_enabled", 1 ))
				{
					Log.d(Activity_AlarmAlert.class, "lock screen sound enabled");
					App.mLockScreenSound = false;
				}
			}

		}
		@Override
		public void	mediaChanged(Media.MediaID id, MediaInfo info)
		{
			// Keeps the latest description so onConfigurationChanged can repaint it after the
			// layout is rebuilt.
			mMediaInfo = info;
			updateMediaInfo();
			updateMediaConnectionStatus();
		}
		@Override
		public void mediaEnded(Media.MediaID id)
		{
			Log.i(Activity_AlarmAlert.class, "onMediaEnded id=" + id + " type=" + mAlarm.getAlarmType().toString());
			mMediaConnecting = false;
			updateMediaConnectionStatus();
			// The listener and the elapsed-time ticker are detached first, so no further callbacks
			// from the ended media reach this activity while a follow-up sound may start.
			mHandler.removeCallbacks(mUpdateAlarmTime);
			mAlarm.mMedia.setOnMediaListener(null);
			// The follow-up depends on the alarm type. A pre-alarm just ends. A main or snooze
			// alarm falls back to the safe alarm if one is configured. A battery alarm always
			// falls back to it. A safe alarm, or a main alarm without one, is force-snoozed and
			// reported as missed, unless a puzzle is open.
			switch (mAlarm.getAlarmType())
			{
			case PRE_ALARM:
				finish();	// early alarm over
				break;
			case SAFE_ALARM:
				snoozeAlarm(true);
				if (!mPuzzleActive)
				{
					Util.setNotificationMissedAlarm(Activity_AlarmAlert.this, mAlarm.getAlarmName(), mAlarm.getAlarmTime());
				}
				break;
			case MAIN_ALARM:
			case SNOOZE:
				if (mAlarm.hasSafeAlarm())
				{
					playSafeAlarm();
				}
				else
				{
					snoozeAlarm(true);
					if (!mPuzzleActive)
					{
						Util.setNotificationMissedAlarm(Activity_AlarmAlert.this, mAlarm.getAlarmName(), mAlarm.getAlarmTime());
					}
				}
				break;
			case BATTERY_ALARM:
				playSafeAlarm();
				break;
			}
		}
		@Override
		public void mediaConnecting(Media.MediaID id)
		{
			mMediaConnecting = true;
			updateMediaConnectionStatus();
		}
	};
	/**
	 * Hides the large-button layer again 4 s after onSingleTap showed it.
	 */
	private 		Runnable		mHideButtonLayer	 = new Runnable()	{	public void run()
	{
		hideButtons();
	}};
	/**
	 * Ticker that refreshes the elapsed-time line. updateAlarmTime re-posts it every second while
	 * the info view exists.
	 */
	private final	Runnable		mUpdateAlarmTime 	 = new Runnable()	{	public void run()
	{
		updateAlarmTime();
	}};
	/**
	 * One brightness step per run: it raises mLightCurrent by one, applies it, and re-posts itself
	 * mLightFadeInDelay ms later until mLightTarget is reached. For example, a target of 21 with a
	 * 3000 ms delay takes 20 steps, 60 s in all.
	 */
	private final	Runnable		mRisingSun 	 = new Runnable()			{	public void run()
	{
		Log.i(Activity_AlarmAlert.class, "mRisingSun " + mLightCurrent + ":" + mLightTarget);
		if (mLightCurrent < mLightTarget)
		{
			mLightCurrent++;
			App.setBrightness(mLightCurrent, true, getWindow(), mwFilterBg, mwFilterFg);
			if (mHandler != null)
			{
				mHandler.postDelayed(mRisingSun, mLightFadeInDelay);
			}
		}
	}};

	/**
	 * Registered in onResume for minute ticks and time or timezone changes; it redraws the clock.
	 */
	private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() 		{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v(Activity_AlarmAlert.class, "mTimeTickReceiver started");
			updateTime();
		}
	};

	private void updateTime()
	{
		mClock.displayTime(new GregorianCalendar());
	}

	/**
	 * External snooze request through the ACTION_SNOOZE broadcast. It is honoured only while the
	 * alarm allows another snooze and is ignored otherwise, instead of being turned into a
	 * dismissal.
	 */
	private final BroadcastReceiver			mReceiverSnooze 					= new BroadcastReceiver()	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (mAlarm.isAnotherSnoozeAllowed(context))
			{
				Log.i(Activity_Nightmode.class, "onReceive com.solvinex.android.gentlealarmtrial.ACTION_SNOOZE");
				snoozeAlarm(true);
			}
			else
				Log.i(Activity_Nightmode.class, "onReceive com.solvinex.android.gentlealarmtrial.ACTION_SNOOZE no snooze allowed");
		}
	};
	/**
	 * External dismiss request through the ACTION_DISMISS broadcast. It dismisses at once, with
	 * the confirmation vibration, and skips the puzzle and confirmation dialogs.
	 */
	private final BroadcastReceiver			mReceiverDismiss 					= new BroadcastReceiver()	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(Activity_Nightmode.class, "onReceive com.solvinex.android.gentlealarmtrial.ACTION_DISMISS");
			dismissAlarm(false, true, false);
		}
	};
	private final 	BroadcastReceiver 			mTTSStartedListener 				= new BroadcastReceiver()		{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(Activity_AlarmAlert.class, "received TTS started");
			// Ducks the alarm so the music plays at the ringing TTS preference's share of the
			// announcement volume. For example, mTTSVol 40 with a preference of 80 gives 40*100/80
			// = 50. With a current volume of 40, a factor of 50/40 = 1.25 goes to lowVolumeMode.
			// The division is integer arithmetic.
			int desiredAudioVol = mTTSVol * 100 / Preferences.getPrefTtsVolRinging(context);
			mAlarm.mMedia.lowVolumeMode(true, (float) desiredAudioVol / mAlarm.mMedia.getVolume());
		}
	};
	/**
	 * Speech finished, so the alarm returns to its normal volume.
	 */
	private final 	BroadcastReceiver 			mTTSCompletedListener 			= new BroadcastReceiver()	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(Activity_AlarmAlert.class, "received TTS ended");
			mAlarm.mMedia.lowVolumeMode(false, 0.0f);
		}
	};
	/**
	 * Shared by the on-screen dismiss button and the MENU_DISMISS item, which calls it with a null
	 * view.
	 */
	OnClickListener mDismissButtonListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (!isSnoozeAndDismissBlocked())	// prevent multiple clicks
			{
				// The press time is recorded before any dialog opens, so repeat taps within two
				// seconds are ignored even while the puzzle or confirmation dialog is still coming
				// up.
				mSnoozedOrDismissedTime = System.currentTimeMillis();
				Log.i(Activity_AlarmAlert.class, "dismiss button");
				hideButtons();
				// A dismiss puzzle takes priority over the confirmation preference. Without a
				// puzzle, the confirmation dialog is shown only when the preference asks for it.
				if (mAlarm.getAlarmPuzzle() > 0)	// puzzle method	
				{
					mPuzzleIsDismissOrSnooze = true;
					Util.showMyDialog(Activity_AlarmAlert.this, DIALOG_CAPTCHA);
				}
				else	// no puzzle required
				{
					if (Preferences.getXMLPrefConfirmOnDismiss(Activity_AlarmAlert.this))
						Util.showMyDialog(Activity_AlarmAlert.this, DIALOG_DISMISS_ALARM);
					else
						dismissAlarmAsk(false, false, true);
				}
				// Clears the retained alarm_buttons hint, so onPrepareOptionsMenu stops showing
				// its toast once a button has been used.
				Dialog_Info.setBoolInfoRetained(Activity_AlarmAlert.this, Info.alarm_buttons, false);
			}
		}	
	};
	/**
	 * Shared by the snooze button and MENU_SNOOZE. A duration of 0 is passed on unchanged to
	 * mAlarm.snooze, unlike the option buttons, which pass their own minutes times 60.
	 */
	OnClickListener mSnoozeButtonListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (!isSnoozeAndDismissBlocked())	// prevent multiple clicks
			{
				mSnoozedOrDismissedTime = System.currentTimeMillis();
				Log.i(Activity_AlarmAlert.class, "snooze button clicked");
				hideButtons();
				snoozeAlarmAfterCaptcha(0);
				Dialog_Info.setBoolInfoRetained(Activity_AlarmAlert.this, Info.alarm_buttons, false);
			}
		}	
	};
	
	/**
	 * Builds the managed dialogs on demand. Every dialog goes through createDialog, so dismissing
	 * it discards the cached instance and the next show builds it afresh. Ids without a case here
	 * return null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_TEST_SNOOZE_PREALARM :
					// Shown when a pre-alarm played as a test is snoozed; closing it dismisses the
					// alarm.
					dialog = createDialog(new Dialog_Info(Activity_AlarmAlert.this, R.style.dialogInfo)
							.setMsg(R.string.info_title_test_prealarm, R.string.info_msg_test_prealarm)
							.setInfoModeKeyCallback(this).setOnDismissed(new Runnable() {
							public void run() {
								dismissAlarmAsk(false, false, true);
							}
						}), id);
					break;
			case DIALOG_DISMISS_ALARM :
					dialog = createDialog(new Dialog_Info(Activity_AlarmAlert.this, R.style.dialogInfo).setMsg(0, R.string.text_dismiss_alarm)
							.setInfoModeKeyCallback(this).setButtons(R.string.button_ok,
							R.string.button_cancel, new Runnable ( ) { public void run ( )
							{
								dismissAlarmAsk(false, false, true);
							}}, null).setLargeUI(), id);
					break;
			case DIALOG_CAPTCHA :
				{
					// Set while the dialog is being built, so playAlarm and mAnnounceTime already
					// see the puzzle as active. It is cleared only by createDialog's dismiss
					// listener.
					mPuzzleActive = true;
					
					int puzzleId = mPuzzleIsDismissOrSnooze ? mAlarm.getAlarmPuzzle() : mAlarm.getAlarmSnoozePuzzle();
					
					dialog = createDialog(Dialog_Puzzle.createPuzzleDialog(this, mAlarm,
							mPuzzleIsDismissOrSnooze,
							Dialog_Puzzle.getPuzzleType(puzzleId),
							new Dialog_Puzzle.PuzzleListener()
							{
								@Override public void onPuzzleSolved()
								{
									if (mPuzzleIsDismissOrSnooze)
									{
										dismissAlarmAsk(false, false, true);
									}
									else
									{
										snoozeAlarm(true);
									}
								}
								// Cancelling leaves the alarm ringing. The dismiss listener then
								// clears mPuzzleActive, and the two-second button lock expires, so
								// the user can try again.
								@Override public void onPuzzleCancelled()
								{
								}
							}), id);
					break;
				}
			case DIALOG_CONTINUE_AFTER_DISMISS :
		}
		return dialog;
	}

	/**
	 * Wraps a dialog so that closing it clears mPuzzleActive for the captcha and calls
	 * removeDialog. Without removeDialog, a later showMyDialog would reuse the old instance, with
	 * its stale puzzle and snooze-or-dismiss mode.
	 */
	private Dialog createDialog(final Dialog dlg, final int id)
	{
		dlg.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (id == DIALOG_CAPTCHA)
				{
					mPuzzleActive = false;
				}
				removeDialog(id);
			}
		});
		return dlg;
	}
	
	/** Called when the activity is first created. */
	@SuppressLint("NewApi") @Override
	protected void onCreate(final Bundle state)
	{
		Window win;
		int flags;
		Log.i(getClass(), "onCreate");

		// The theme must be set before super.onCreate for it to take effect on this window.
		setTheme(Util.getWallpaperTheme());	// apply wallpaper theme before super is being called
		
		super.onCreate(state);
		App.darkenDisplay(getWindow());		
		Util.cancelNotificationMissedAlarm(this);
		mHandler = new Handler();
		// Reset explicitly because these fields control whether onShutdown runs and whether TTS
		// and volume are held back.
		mPuzzleActive = false;				// reset from previous instance
		mShutdown = false;
		mAdView = new AdViewAdmob(this);
		// Preloads an interstitial ad; dismissAlarm shows it just before finishing.
		mAdView.prepareInterstitialAd(this);					// event 1 of 2: pre-load ad
		
		// Both receivers stay registered until onShutdown, including across onNewIntent restarts.
		registerReceiver(mReceiverSnooze, new IntentFilter("com.solvinex.android.gentlealarmtrial.ACTION_SNOOZE"));
		registerReceiver(mReceiverDismiss, new IntentFilter("com.solvinex.android.gentlealarmtrial.ACTION_DISMISS"));
		
		IntentFilter filterTTSStarted = new IntentFilter();
		filterTTSStarted.addAction("com.solvinex.gentlealarmtrial.TTS_STARTED");
		registerReceiver(mTTSStartedListener, filterTTSStarted);
		IntentFilter filterTTSCompleted = new IntentFilter();
		filterTTSCompleted.addAction("com.solvinex.gentlealarmtrial.TTS_COMPLETED");
		registerReceiver(mTTSCompletedListener, filterTTSCompleted);

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mWakelockId = -1;
		mKeyguardId = -1;

		// Pauses App.mWakeLock's media pause mediator; onShutdown resumes it with
		// pauseMediatorResume.
		App.mWakeLock.pauseMediatorPause(this);

		win = getWindow();
		mAlarm = Alarm.getReceivedAlarm(this, getIntent());
		// An intent without a valid alarm id still rings, as the safe alarm, rather than closing
		// silently.
		if (mAlarm.getAlarmId() == -1)
		{
			Log.e(getClass(), null, new RuntimeException("no valid alarm - safe alarm"));
			mAlarm.setSafeAlarm();
		}

		// The title bar can only be removed before setContentView, which happens later in
		// setLayout. Battery alarms always keep the status bar.
		if (!Preferences.getXMLPrefShowStatus(this) && mAlarm.getAlarmType() != Alarm.AlarmType.BATTERY_ALARM)
		{
			win.requestFeature(Window.FEATURE_NO_TITLE);
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// These flags keep the screen on, show the alarm above the lock screen, wake the display
		// and dismiss a non-secure keyguard.
		flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		flags |=  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		flags |=  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		flags |=  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		win.addFlags(flags);

		// Closes open system dialogs and panels so they do not cover the alarm.
		Intent iSystemDialogs = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		sendBroadcast(iSystemDialogs);

		// acquire wakelock
		if (mWakelockId == -1)
		{
			// The activity takes its own dim wakelock first, then releases the wakelock the alarm
			// arrived with, so the device never has neither.
			mWakelockId = App.mWakeLock.acquireWakeLock(this, PowerManager.SCREEN_DIM_WAKE_LOCK);
		}

		// release the alarm's wakelock if applicable 
		if (mAlarm.getAlarmWakeLockId() != -1)
		{
			App.mWakeLock.releaseWakeLock(mAlarm.getAlarmWakeLockId());
		}
		startAlarm();
		Log.i(getClass(), "onCreate ended");
	}

	/**
	 * Starts ringing for mAlarm. It is called from onCreate and again from onNewIntent after the
	 * previous alarm was dismissed. Brightness is loaded before setLayout, because setLayout
	 * applies mLightCurrent.
	 */
	private void startAlarm()
	{
	    // ignore alarms whose time is no longer current, unless played as test
		if (!mAlarm.isPlayAsTest() && !mAlarm.alarmTimeIsCurrent())
		{
			// A stale alarm, whose time is no longer current and which is not a test, only
			// releases its wakelock and finishes.
			Log.e(getClass(), null, new RuntimeException("ignoring alarm " + Util.getLogTimeStr(mAlarm.getAlarmTime())));
			if (mAlarm.getAlarmWakeLockId() != -1)
				App.mWakeLock.releaseWakeLock(mAlarm.getAlarmWakeLockId());
			finish();
		}
		else
		{
			Alarm.storeLastAlarmTime(this, mAlarm.getAlarmTime());
			App.setCurrentActivity(DisplayID.ALARM);
			
			mAlarm.loadAlarmDetails(this, true);
			Analytics.reportEvent(Analytics.Category.USER, Analytics.Event.ALARM, mAlarm.getSoundType().toString());
			App.mAlarmUIActive = true;
			App.mAlarmLaunchedExternalApp = false;
			App.mAmbientLight = 0;
	
			// Only the first ring of a sequence restarts the elapsed-time clock and the snooze
			// counter. SNOOZE and SAFE_ALARM keep the values stored by earlier rings.
			Alarm.AlarmType type = mAlarm.getAlarmType();
			if (type == Alarm.AlarmType.PRE_ALARM || type == Alarm.AlarmType.MAIN_ALARM || type ==  Alarm.AlarmType.BATTERY_ALARM)
			{
				Preferences.setVSAlarmTimeBegin(this, System.currentTimeMillis());
				Preferences.setVSAlarmCntSnoozes(this, 0);
			}
	
			// cache time layout information
			mTextColor = Preferences.getPrefTimeColor(this, DisplayID.MAIN);
			// The large-button layout starts hidden; onSingleTap reveals it.
			mButtonLayerVisible 		= false;
			mLargeButtons 				= Preferences.getXMLPrefVisuallyImpaired(this);
			mBg = new Background();
			mSnoozeCnt = Preferences.getVSAlarmCntSnoozes(this);
			mAlarmBegin = Preferences.getVSAlarmTimeBegin(this);
	
			// The hardware volume keys then control the music stream the alarm plays on, as
			// handled in onKeyDown.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mAlarm.mMedia.resetLowVolMode();
	
			// The first announcement comes after getTts() seconds. Nothing is spoken for silent
			// alarms or when TTS is off.
			if (Service_TTS.TTS_enabled(this) && mAlarm.getTts() > 0 && mAlarm.getSoundType() != Media.SoundType.SILENCE)			
				 mHandler.postDelayed(mAnnounceTime, mAlarm.getTts() * 1000);
	
			loadDisplayBrightness();
			setLayout();
			if (mLightFadeIn && mHandler != null)	// mHandler may become NULL
				mHandler.postDelayed(mRisingSun, mLightFadeInDelay);
			
			// If a call is already in progress, the alarm is snoozed by 60 and the activity leaves
			// before playing anything, so the call is not interrupted.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE)
			{
				Log.w(getClass(), "phone busy - snoozing");
				mAlarm.snooze(this, 60, false);
				Util.launchMainOrExit(this, true);
				finish();
			}
			else
			{
				// The phone listener is only attached when the alarm really plays; onShutdown
				// detaches it.
				tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				playAlarm();
			}
			
			// Posts the alarm notification for the alarm now ringing; onShutdown replaces it with
			// the current alarm's notification.
			Activity_DialogNotification.setAlarmNotification(this, mAlarm);
		}
	}
	
	/**
	 * Inflates and configures the whole alarm screen from mAlarm and the preferences. It runs at
	 * start and again on every configuration change, so it must rebind all views and listeners
	 * each time.
	 */
	@SuppressLint("NewApi")
	private void setLayout()
	{
		Log.i(getClass(), "setLayout begin");
		App.updateConfigLang(this);
		setContentView(R.layout.alarm_alert);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, DisplayID.MAIN)));
		App.setDisplayMetrics(this);
		mwAlarmInfo = (TextView) findViewById(R.id.alertInfo);
		mwAlarmMsg = (TextView) findViewById(R.id.alertMsg);
		mwAlarmName = (TextView) findViewById(R.id.alertAlarmName);
		mwAlarmMedia1 = (TextView) findViewById(R.id.alertMedia1);
		mwAlarmMedia2 = (TextView) findViewById(R.id.alertMedia2);
		mwAlarmRadiolineConnecting = (ProgressBar) findViewById(R.id.alertRadiolineConnecting);
		mwAlarmRadiolineIcon = (ImageView) findViewById(R.id.alertRadioline);
		mwAlarmRadiolineStation = (ImageView) findViewById(R.id.alertRadiolineStation);
		mClock = (ClockView)findViewById(R.id.clock);
		mwBg = (ImageView) findViewById(R.id.bg);
		mwFilterBg = findViewById(R.id.filter_bg);
		mwFilterFg = findViewById(R.id.filter_fg);
		mwFilterFg.bringToFront();
		mValuePanel	= new DisplayValuePanel(this, mHandler, false);
		
		// Large and small layouts have separate button views. The fields point at whichever set
		// mLargeButtons selects, and the small set is made visible at once.
		mwDismissButton = (AutoTextSizeButton) findViewById(mLargeButtons ? R.id.dismissLarge : R.id.dismissSmall);
		mwSnoozeButton = (AutoTextSizeButton) findViewById(mLargeButtons ? R.id.snoozeLarge : R.id.snoozeSmall);
		mwSnoozeOptionsButton = (AutoTextSizeButton) findViewById(mLargeButtons ? R.id.snoozeOptionsLarge : R.id.snoozeOptionsSmall);
		mwButtonLayer = findViewById(R.id.buttonLayer);
		mwInfoLayer = findViewById(R.id.infoLayer);
		if (!mLargeButtons)
		{
			mwDismissButton.setVisibility(View.VISIBLE);
			mwSnoozeButton.setVisibility(View.VISIBLE);
			mwSnoozeOptionsButton.setVisibility(View.VISIBLE);
			View wLayout = findViewById(R.id.layerButtonsSmall);
			if (wLayout != null) wLayout.setVisibility(View.VISIBLE);
		}

		VersionedCode.getInstance().setUIVisibility(mwFilterFg, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			
		// Background image and gesture detection are bound to the same view mwBg, so swipes on the
		// background drive onVerticalMove and taps drive onSingleTap.
		mBg.setBackground(this, mwBg, mAlarm.getBackground(), mAlarm.getBgInt());
		
		mGestureListener = new Gestures(this, mwBg);
		mGestureListener.setOnGestureEventListener(this);
		mGestureListener.setOnTapEventListener(this);
			
		// UI opacity comes from the alarm's setting: uiInt * 25 + 5, for example 4 → 105 on the 0
		// to 255 alpha scale. The same value is applied to the three buttons below.
		findViewById(R.id.alarmGraphic).getBackground().setAlpha(mAlarm.getUiInt() * 25 + 5);
		
		mwAlarmName.setText(mAlarm.getAlarmName());
		// An empty message hides the view. A non-empty one scrolls, so long texts stay readable.
		if ("".equals(mAlarm.getAlarmMessage()))
			mwAlarmMsg.setVisibility(View.GONE);
		else
		{
			mwAlarmMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
			mwAlarmMsg.setTextColor(mTextColor);
			mwAlarmMsg.setText(mAlarm.getAlarmMessage());
		}
		
		mClock.setFont(Preferences.getPrefFontId(this));
		mClock.setColor(mTextColor);
		mClock.adjustSizeOnSmallDisplay();
		
		mwAlarmName.setTextColor(mTextColor);
		mwAlarmInfo.setTextColor(mTextColor);
		mwAlarmMedia1.setTextColor(mTextColor);
		mwAlarmMedia2.setTextColor(mTextColor);
		
		// scale for small screen
		if (App.mDisplayMaxSize <= 320 && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			findViewById(R.id.clock).setVisibility(View.GONE);
		// On small portrait screens, a display of at most 320 loses the clock entirely. At most
		// 480, the date is hidden and the texts are scaled by App.getDisplaySizeFactor().
		if (App.mDisplayMaxSize <= 480 && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			mClock.hideDate();
			mwAlarmName.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor() * mwAlarmName.getTextSize());
			mwAlarmMedia1.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor() * mwAlarmMedia1.getTextSize());
			mwAlarmMedia2.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor() * mwAlarmMedia2.getTextSize());
			mwAlarmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor() * mwAlarmInfo.getTextSize());
		}

		updateTime();
		
		int alpha = mAlarm.getUiInt() * 25 + 5;
		mwDismissButton.getBackground().setAlpha(alpha);
		mwSnoozeButton.getBackground().setAlpha(alpha);
		mwSnoozeOptionsButton.getBackground().setAlpha(alpha);
		// Applies the starting brightness, which is 1 when fading in and the target otherwise.
		App.setBrightness(mLightCurrent, true, getWindow(), mwFilterBg, mwFilterFg);

		mwDismissButton.setOnClickListener(mDismissButtonListener);
		mwSnoozeButton.setOnClickListener(mSnoozeButtonListener);
		mwSnoozeOptionsButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showSnoozeButtonOptions();
			}	
		});
		
		mwDismissButton.setAutoText(R.string.button_dismiss);

		// update button text appropriately to type of alarm
		mSnoozeEnabled = mAlarm.getAlarmType() != Alarm.AlarmType.BATTERY_ALARM && mAlarm.isAnotherSnoozeAllowed(this);
		mwSnoozeButton.setEnabled(mSnoozeEnabled);
		// The options panel is offered only when a plain snooze is possible: snooze allowed, no
		// snooze puzzle, and not a pre-alarm.
		if (!mSnoozeEnabled || mAlarm.isPuzzleRequiredForSnooze(this) || mAlarm.getAlarmType() == Alarm.AlarmType.PRE_ALARM)
		{
			mwSnoozeOptionsButton.setVisibility(View.GONE);
		}
		mwSnoozeOptionsButton.setAutoText("...");
		if (!mSnoozeEnabled)
		{
			mwSnoozeButton.setAutoText(R.string.button_no_snooze);
		}
		else if (mAlarm.getAlarmType() == Alarm.AlarmType.PRE_ALARM)
		{
			mwSnoozeButton.setAutoText(R.string.button_early_alarm);
		}
		else
		{
			mwSnoozeButton.setAutoText(R.string.button_snooze);
		}

		// setup long-press for snooze button
		if (mSnoozeEnabled && !mAlarm.isPuzzleRequiredForSnooze(this) && mAlarm.getAlarmType() != Alarm.AlarmType.PRE_ALARM)
		{
			// The long press opens the same duration panel as the "..." button, under the same
			// conditions.
			mwSnoozeButton.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showSnoozeButtonOptions();
					return true;
				}
			});
		}

		findViewById(R.id.snooze_options).setVisibility(View.GONE);

		Log.i(getClass(), "setLayout end");
	}

	/**
	 * Opens the duration panel in place of the dismiss and snooze buttons. It is closed after
	 * SNOOZE_OPTIONS_TIMEOUT unless a choice or a "..." page switch restarts the timer.
	 */
	private void showSnoozeButtonOptions()
	{
		mwDismissButton.setVisibility(View.INVISIBLE);
		mwSnoozeButton.setVisibility(View.INVISIBLE);
		findViewById(R.id.snooze_options).setVisibility(View.VISIBLE);
		mHandler.postDelayed(mSnoozeOptionsTimeout, SNOOZE_OPTIONS_TIMEOUT);
		initSnoozeOptionsStage1();
	}

	private void hideSnoozeButtonOptions()
	{
		mwDismissButton.setVisibility(View.VISIBLE);
		mwSnoozeButton.setVisibility(View.VISIBLE);
		findViewById(R.id.snooze_options).setVisibility(View.GONE);
		mHandler.removeCallbacks(mSnoozeOptionsTimeout);
	}

	/**
	 * The layout is rebuilt in place instead of recreating the activity, so the alarm keeps
	 * playing through rotation. Texts then have to be refilled by hand.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.d(getClass(), "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		mButtonLayerVisible 	= false;
		App.darkenDisplay(getWindow());
		setLayout();
		updateAlarmTime();
		updateMediaInfo();
		updateMediaConnectionStatus();
		mHandler.removeCallbacks(mUpdateAlarmTime);
		mHandler.removeCallbacks(mSnoozeOptionsTimeout);
	}
	
	/**
	 * Back and search are swallowed so they cannot close the alarm. The volume keys change the
	 * alarm volume only while it plays. Camera snoozes when snooze is enabled, going through the
	 * snooze puzzle if one applies.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent ev)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (mAlarm.mMedia.isPlaying())
				{
					mAlarm.mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_LOWER, true);
					mValuePanel.setMode(DisplayValuePanel.ValuePanelMode.VOLUME);
					mValuePanel.setValue(mAlarm.mMedia.getVolume());
					break;
				}
				return super.onKeyDown(keyCode, ev);
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (mAlarm.mMedia.isPlaying())
				{
					mAlarm.mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_RAISE, true);
					mValuePanel.setMode(DisplayValuePanel.ValuePanelMode.VOLUME);
					mValuePanel.setValue(mAlarm.mMedia.getVolume());
					break;
				}
				return super.onKeyDown(keyCode, ev);
	
			case KeyEvent.KEYCODE_BACK:
				break;

			case KeyEvent.KEYCODE_CAMERA:
				Log.w(getClass(), "keycode camera");
				if (mSnoozeEnabled)
					snoozeAlarmAfterCaptcha(0);
				break;
				
			default:
				return super.onKeyDown(keyCode, ev);
		}
		return true;
	}

	/**
	 * Logs the request and always dismisses with continueMedia false, whatever askToContinueMedia
	 * says.
	 */
	private void dismissAlarmAsk(boolean dismissBecauseOfNewAlarm, boolean vibrate, boolean askToContinueMedia)
	{
		Log.i(getClass(), "dismissAlarm ask=" + Util.toString(askToContinueMedia));

		dismissAlarm(dismissBecauseOfNewAlarm, vibrate, false);
	}

	/**
	 * Ends the alarm. With dismissBecauseOfNewAlarm true, it only stops this alarm's media and
	 * timers so that onNewIntent can start the next alarm in the same activity. Otherwise it also
	 * punches out to sleep trackers, schedules the next alarm, optionally launches an app or the
	 * main screen, and finishes.
	 */
	private void dismissAlarm(boolean dismissBecauseOfNewAlarm, boolean vibrate, boolean continueMedia)
	{
		Log.i(getClass(), "dismissAlarm continueMedia=" + Util.toString(continueMedia));

		if (!dismissBecauseOfNewAlarm)
			mSnoozedOrDismissed = true;
		
		if (!dismissBecauseOfNewAlarm)
		{
			if (Preferences.getXMLPrefSleepbot(this))
			{
				Log.w(getClass(), "dismissAlarm: sleepbot/sleepmeter punching out");
				SleepBotConnect.PunchTrigger(this, SleepBotConnect.MODE_WAKEUP, true, getPackageName(), "");
				Util.sleepmeter(this, "sleepmeter.waketime");
			}
		}
		// The listener is detached before dismissing, so ending the media does not reach
		// mediaEnded and trigger a safe alarm or a snooze.
		mAlarm.mMedia.setOnMediaListener(null);
		mAlarm.dismiss(this, dismissBecauseOfNewAlarm, continueMedia);

		if (dismissBecauseOfNewAlarm)
		{
			if (mHandler != null)
			{
				mHandler.removeCallbacks(mRisingSun);
				mHandler.removeCallbacks(mAnnounceTime);
			}
		}
		else
		{
			Alarm.scheduleNextAlarm(this, null);
			App.mAlarmSet = System.currentTimeMillis();
			// Two 80 ms pulses, 100 ms apart, played once. From API level M on they are skipped in
			// silent mode.
			if (vibrate && (Util.getSDKVersion() < Build.VERSION_CODES.M || !Util.isSilentMode(this))) // in API23: do not vibrate in silent mode
				mVibrator.vibrate(new long[] { 0,80, 100,80 }, -1);	// two short vibrations to indicate that alarm was dismissed

			// In the grace period or when unlicensed, only the main screen is launched; the
			// configured app is launched only when licensed.
			if (App.mEncryption.isGracePeriod(this) || !App.mEncryption.isLicensed())
			{
				Util.launchMainOrExit(this, false);
			}
			else
			{
				try {
					// If the configured package has no launch intent, startActivity throws; the
					// catch logs it and dismissal continues.
					String app = mAlarm.getLaunchAppPkg();
					if (app != null && !"".equals(app))
					{
						startActivity(getPackageManager().getLaunchIntentForPackage(app));
						App.mAlarmLaunchedExternalApp = true;
					}
				}
				catch (Exception ex)
				{
					Log.e(getClass(), "launchApp " + mAlarm.getLaunchAppPkg(), ex);
				}
				// The main screen is launched unless the night display is active and should
				// survive. It is launched anyway when an external app was started or when
				// dismissing is set to kill the night display.
				if (!App.mNightdisplayActive || App.mAlarmLaunchedExternalApp || Preferences.getXMLPrefDismissingAlarmKillsNightdisplay(this))
				{
					Util.launchMainOrExit(this, true);		// alarm dismissed
				}
			}
			mAdView.showInterstitialAd();					// event 2 of 2: interstitial ad	
			finish();
		}	
	}
	
	/**
	 * Stores the chosen duration for snoozeAlarm. If a snooze puzzle applies, which is never the
	 * case for pre-alarms, the puzzle dialog opens first and solving it runs snoozeAlarm(true).
	 */
	private void snoozeAlarmAfterCaptcha(int duration)
	{
		mSnoozeDuration =  duration;
		if (mAlarm.getAlarmType() != AlarmType.PRE_ALARM && mAlarm.isPuzzleRequiredForSnooze(this))
		{
			mPuzzleIsDismissOrSnooze = false;
			Util.showMyDialog(this, DIALOG_CAPTCHA);
		}
		else
		{
			snoozeAlarm(true);
		}
		
	}
	
	/**
	 * Snoozes or force-snoozes. initiatedByUser true comes from the user or a detector and uses
	 * mSnoozeDuration. False comes from calls or ended media, which use a fixed 180 and never turn
	 * into a dismissal.
	 */
	private void snoozeAlarm(boolean initiatedByUser)
	{
		// Read before any state changes, while the alarm still reflects the current snooze count.
		boolean allowed = mAlarm.isAnotherSnoozeAllowed(this);
		if (initiatedByUser)
			Log.i(getClass(), "snoozeAlarm " + mAlarm.getAlarmType().toString()+ ": allowed " + allowed);
		else
			Log.i(getClass(), "snoozeAlarm " + mAlarm.getAlarmType().toString()+ ": forced");
		
		mSnoozedOrDismissed = true;
		
		int vol = Math.max(Service_TTS.TTS_VOL_MIN_SNOOZE_DISMISS, mAlarm.mMedia.getVolume());	// vol for tts is at least 25
	
		// Playback is stopped with the listener already removed, so no mediaEnded fallback runs
		// during the snooze.
		mAlarm.mMedia.setOnMediaListener(null);
		mAlarm.mMedia.stop(0, 0);

		// A user snooze on an invalid alarm, or when no snoozes remain, becomes a dismissal.
		if ((mAlarm.getAlarmId() == -1 || !allowed) && initiatedByUser)
		{
			dismissAlarm(false, true, false);
		}
		else
		{
			Util.writeToAlarmLog(this, Util.getLogTimeStr(System.currentTimeMillis()) + ": snoozed\n");
			if (mAlarm.getAlarmType() == AlarmType.PRE_ALARM)
			{
				if (mAlarm.isPlayAsTest())
				{
					// A test pre-alarm stops here without finishing; the dialog's dismissal then
					// dismisses the alarm.
					Util.showMyDialog(this, DIALOG_TEST_SNOOZE_PREALARM);
					return;
				}
				if (Service_TTS.TTS_enabled(this) && Preferences.getXMLPrefTtsSnooze(this))
				{
					Service_TTS.TTS_speak(this, getString(R.string.tts_snooze_prealarm), Math.max(Service_TTS.TTS_VOL_MIN_SNOOZE_DISMISS, vol), false);
				}	
			}
			else	// normal alarm: snooze	 	
			{
				// 180 for forced snoozes is in the same unit as the option buttons' minutes * 60,
				// so it matches a three-minute choice. If snooze returns false, the next alarm is
				// scheduled instead while keeping the ongoing one.
				if (mAlarm.snooze(this, initiatedByUser ? mSnoozeDuration : 180, initiatedByUser))
				{
					if (Service_TTS.TTS_enabled(this) && Preferences.getXMLPrefTtsSnooze(this))
					{
						Service_TTS.TTS_speakSnooze(this, Math.max(Service_TTS.TTS_VOL_MIN_SNOOZE_DISMISS, vol), false);
					}
				}
				else
				{
					Alarm.scheduleNextAlarmKeepOngoing(this);
					App.mAlarmSet = System.currentTimeMillis();
				}
			}
			
			// With the night display active, no main screen is launched, so the activity below
			// stays in front.
			if (!App.mNightdisplayActive)
			{
				Util.launchMainOrExit(this, true);
			}

			// Vibrating and then finishing 60 ms later through mFinish. This is skipped from API
			// level M on in silent mode, where the activity finishes immediately.
			if (Preferences.getXMLPrefSnoozeVibrate(this) && (Util.getSDKVersion() < Build.VERSION_CODES.M || !Util.isSilentMode(this))) // in API23: do not vibrate in silent mode
			{
				mVibrator.vibrate(60);
				mHandler.postDelayed(mFinish, 60);
			}
			else
			{
				finish();
			}
		}
	}

	/**
	 * Rebuilt on every open, so the snooze item follows mSnoozeEnabled. While the alarm_buttons
	 * hint is still retained, a toast points to the on-screen buttons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		App.updateConfigLang(this);
		menu.clear();
		if (Dialog_Info.getBoolInfoRetained(this, Dialog_Info.Info.alarm_buttons))
			ToastManager.displayToastLong(this, R.string.msg_alarm_buttons, true);
		MenuItem mi;
		mi = menu.add(Menu.NONE, MENU_DISMISS, Menu.NONE, R.string.button_dismiss);
		mi.setIcon(R.drawable.ic_lock_silent_mode);
		if (mSnoozeEnabled)
		{
			mi = menu.add(Menu.NONE, MENU_SNOOZE, Menu.NONE,
					(mAlarm.getAlarmType() == AlarmType.PRE_ALARM ? R.string.button_early_alarm : R.string.button_snooze));
			mi.setIcon(R.drawable.ic_menu_forward);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The menu items reuse the button listeners, so the same two-second lock and puzzle rules
	 * apply.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case MENU_DISMISS :
				Log.i(getClass(), "onOptionsItemSelected dismiss");
				mDismissButtonListener.onClick(null);
				break;
			case MENU_SNOOZE :
				Log.i(getClass(), "onOptionsItemSelected snooze");
				mSnoozeButtonListener.onClick(null);
				break;
			default :
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	/**
	 * Starts the per-second elapsed-time ticker, the clock receiver, the light sensor and the
	 * motion detectors. onPause stops all of them.
	 */
	@Override
	protected void onResume()
	{
		Log.i(getClass(), "onResume");

		super.onResume();
		updateTime();
		mHandler.post(mUpdateAlarmTime);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mTimeTickReceiver, filter);
		// The keyguard is disabled through App.mWakeLock only below HONEYCOMB_MR2. It is disabled
		// once, and never while already finishing.
		if (Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR2 && !isFinishing() && mKeyguardId == -1)
		{
			mKeyguardId = App.mWakeLock.disableKeyguard(this);
		}

		// A new LightSensor is created on each resume; its callback only re-applies the current
		// brightness level.
		mLightSensor = new LightSensor();
		mLightSensor.register(this, new OnSettingChangedListener()
		{
			@Override public void onSettingChanged(Integer value)
			{
				App.setBrightness(mLightCurrent, true, getWindow(), mwFilterBg, mwFilterFg);
			}			
		});
		turnSensorsOn();
	}

	/**
	 * Stops the sensors, tickers and receivers started in onResume. If the activity is finishing,
	 * it also re-enables the keyguard and runs onShutdown.
	 */
	@Override
	protected void onPause()
	{
		Log.i(getClass(), "onPause");
		super.onPause();
		mHandler.removeCallbacks(mUpdateAlarmTime);
		mHandler.removeCallbacks(mSnoozeOptionsTimeout);
		mValuePanel.hide();
		turnSensorsOff();
		// Unregistering can throw if registration never happened; the exception is logged so the
		// rest of onPause still runs.
		try {
			mLightSensor.unregister(this);
			unregisterReceiver(mTimeTickReceiver);
		}
		catch (Exception ex)	{	Log.e(getClass(), "onPause", ex); }

		// shutdown alarm activity when finishing
		if (isFinishing())
		{
			Log.i(getClass(), "onPause isFinishing");
			if (Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR2 && mKeyguardId != -1)
			{
				mKeyguardId = App.mWakeLock.enableKeyguard(mKeyguardId);
			}
			onShutdown();
		}
	}
	
	/**
	 * A second alarm arriving while this one rings. An invalid id or the same id and time is
	 * ignored. Any other alarm dismisses the current one in "new alarm" mode, which keeps the
	 * activity alive, and then starts the new one.
	 */
	@Override
	public void onNewIntent(Intent intent )
	{
		Log.w(getClass(), "onNewIntent");
		super.onNewIntent(intent);
		
		Alarm newAlarm = Alarm.getReceivedAlarm(this, intent);
		if (newAlarm.getAlarmId() == -1)
		{
			Log.e(getClass(), null, new RuntimeException("no valid alarm - ignored"));
		}
		else 	// alarm
		{
			if (newAlarm.getAlarmId() == mAlarm.getAlarmId() && newAlarm.getAlarmTime() == mAlarm.getAlarmTime())
			{
				Log.e(AlarmTime.class, null, new RuntimeException("ignoring duplicate alarm"));
			}
			else
			{
				Log.e(AlarmTime.class, null, new RuntimeException("dismissing ongoing alarm"));
				dismissAlarm(true, false, false);
				mAlarm = newAlarm;
				startAlarm();
			}
		}
	}
	
	/**
	 * Shutdown runs before super.finish, so the wakelock, listeners and receivers are released
	 * even if onDestroy comes much later.
	 */
	@Override
	public void finish()
	{
		Log.i(getClass(), "finish");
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
	
	/**
	 * Falls back to the safe alarm when storage permission is missing. It then plays and writes
	 * the sound description to the alarm log, as "time: line1 - line2" or with one line only.
	 */
	private void playAlarm()
	{
		Log.i(getClass(), "play alarm");
		if (!Util.hasStoragePermission(this))
			mAlarm.setSafeAlarm();
		mAlarm.playAlarm(this, mMediaListener);
		
		// log alarm information
		String[] info = MediaSupport.getSoundVisualDescription(this, mAlarm.mMedia.getId(), mAlarm.mMedia.getType(),
				mAlarm.mMedia.getChk(), mAlarm.mMedia.getUri(), 0);
		// If playback restarts while a puzzle is open, the volume is kept low so the puzzle can be
		// solved.
		if (mPuzzleActive)
			mAlarm.mMedia.lowVolumeMode(true, 0.0f);
		Util.writeToAlarmLog(this, Util.getLogTimeStr(System.currentTimeMillis()) + ": " + info[0] + (info.length > 1 ? " - " + info[1] : "") + "\n");
	}
	
	/**
	 * One-time teardown of everything this activity acquired or registered. The mShutdown check
	 * makes the later calls from finish, onPause and onDestroy return at once.
	 */
	private void onShutdown()
	{
		Log.i(getClass(), "onShutdown");
		
		if (mShutdown)
		{
			Log.i(getClass(), "onShutdown already done");
			return;
		}
		
		mShutdown = true;

		// Resumes the media pause mediator paused in onCreate.
		App.mWakeLock.pauseMediatorResume(this);
		if (
				Util.getSDKVersion() < Build.VERSION_CODES.M &&
				App.mLockScreenSound)
		{
			if (Settings.System.putInt(getContentResolver(), "lockscreen_sounds_enabled", 1))
			{
				Log.i(getClass(), "lock screen sound enabled");
				App.mLockScreenSound = false;
			}
		}
		if (mKeyguardId != -1 && Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			mKeyguardId = App.mWakeLock.enableKeyguard(mKeyguardId);
		}
		App.setCurrentActivity(DisplayID.MAIN);
		App.mAlarmUIActive = false;
		// Replaces the ringing alarm's notification with the one for the alarm now current.
		Activity_DialogNotification.setAlarmNotification(this, Alarm.getCurrentAlarm(this));
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRisingSun);	// if rising sun is in progress
			mHandler.removeCallbacks(mAnnounceTime);
			mHandler.removeCallbacks(mUpdateAlarmTime);
		}
		// The four receivers are unregistered together. If one was not registered, the exception
		// skips the rest and only logs it.
		try {
			unregisterReceiver(mReceiverSnooze);
			unregisterReceiver(mReceiverDismiss);
			unregisterReceiver(mTTSStartedListener);
			unregisterReceiver(mTTSCompletedListener);
		} catch (IllegalArgumentException ex) { Log.e(getClass(), null, new RuntimeException("unregister receiver error")); }

		// Closes an open puzzle dialog. dismissDialog throws if the dialog is gone, and that case
		// is ignored.
		if (mPuzzleActive)
		{
			try {
				dismissDialog(DIALOG_CAPTCHA);
				removeDialog(DIALOG_CAPTCHA);
			} catch (IllegalArgumentException ex) {}
		}
		
		// trim log to its last 200000 characters once it exceeds 300000 bytes
		if (FileData.isMediaCardMounted(this, true))
		{
			// Trimming keeps the last 200000 characters of the file. It runs only when the media
			// card is mounted and the file is larger than 300000 bytes.
			File log = FileData.appFile(this, "gentlealarm.log");
			if (log != null && log.exists())
			{
				if (log.length() > 100*3000)
				{
					String data = FileData.readFromFile(log);
					int len = data.length();
					String dataCrop = data.substring(len-200000, len);
					FileData.writeToFile(log, dataCrop, false);	
				}
			}
			Util.writeToAlarmLog(this, Util.getLogTimeStr(System.currentTimeMillis()) + ": ended\n");
		}
		// The phone listener, vibrator and wakelock go last. This also covers the early exits from
		// startAlarm.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mVibrator.cancel();
		App.mWakeLock.releaseWakeLock(mWakelockId);
	}
	
	@Override
	public void onHorizontalFling(boolean minimalFling) {}
	@Override
	public void onTouch(int duration) {}
	/**
	 * A vertical swipe on the background sets the brightness by hand. It cancels any fade-in and
	 * clamps the level to 1..App.MAX_DISPLAY_BRIGHTNESS.
	 */
	@Override
	public void onVerticalMove(int move) 
	{
		Log.v(getClass(), "onVerticalMove " + move);
		if (mHandler != null)
			mHandler.removeCallbacks(mRisingSun);	// abort gradual light fade in, if in progress
		mLightCurrent = Math.max(1, Math.min(App.MAX_DISPLAY_BRIGHTNESS, mLightCurrent + move));
		App.setBrightness(mLightCurrent, true, getWindow(), mwFilterBg, mwFilterFg);
		mValuePanel.setMode(ValuePanelMode.BRIGHTNESS);
		// The panel shows the level times 5, so for example level 10 is displayed as 50.
		mValuePanel.setValue(mLightCurrent * 5);
	}
	@Override public boolean excludeLeftEdge() { return true; }

	/**
	 * In large-button mode the buttons are hidden. A tap swaps the info layer for the button layer
	 * for 4 s, and hideButtons swaps them back.
	 */
	@Override
	public void onSingleTap()
	{
		Log.v(getClass(), "onSingleTap");
		if (!mButtonLayerVisible && mLargeButtons)
		{
			mButtonLayerVisible = true;
			mHandler.postDelayed(mHideButtonLayer, 4000);	// hide after 4 seconds
			mwButtonLayer.setVisibility(View.VISIBLE);
			mwInfoLayer.setVisibility(View.GONE);
		}
	}
	@Override public void onDoubleTap() {}
	@Override public void onLongPress() {}

	// _______________________________________________________________________________________
	
	class FlipDetector implements SensorEventListener
	{
		/**
		 * Snoozes when the phone is turned over. State 0 waits for a clear Z reading (magnitude >
		 * 4) and stores it as the base. State 1 waits for a strong reading (> 7) of the opposite
		 * sign. State 2 fires once that sign has held for more than 300 ms.
		 */
		private final int 	MIN_REST				= 300;		// min rest before next detection
		private final int	MIN_FLAT_FOR_INIT		= 4;
		private final int	MIN_FLAT_FOR_FLIP		= 7;
		
		private float mBase;
		private int mState 						= 0;
		private long mTime;
		private float mPrev 					= 0;
		@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event)
		{
			// Nothing happens once any detector has fired, when snoozing is disabled, or while
			// snooze and dismiss are locked.
			if (mDetectorFired || !mSnoozeEnabled || isSnoozeAndDismissBlocked()) return;
			
		    // Logs only when Z changes by more than 1, to keep the log small.
		    if (Math.abs(event.values[2] - mPrev) > 1.0f)
		    {
		    	Log.v(getClass(), String.format("%5.0f     %5.0f    %d", event.values[2], mBase, mState));
		    	mPrev = event.values[2];
		    }

			switch (mState)
			{
			case 0:
				// detect state (phone flat) => state 1
				if (Math.abs(event.values[2]) > MIN_FLAT_FOR_INIT)
				{
					// For example, lying face up with Z of about 9.8 sets the base to 9.8 and
					// moves to state 1.
					mBase = event.values[2];
					mState = 1;
				}
				break;
				
			case 1:
				// start of flip: Z acceleration must be > 7 and its sign must have changed
				if (Math.abs(event.values[2]) > MIN_FLAT_FOR_FLIP && (event.values[2] * mBase) < 0)
				{
					Log.v(getClass(), String.format("%5.0f     %5.0f    %d    flip candidate", event.values[2], mBase, mState));
					// A reading of -9 against a base of 9.8 gives a negative product, which starts
					// the flip timer.
					mTime = System.currentTimeMillis();
					mState = 2;
				}
				break;
				
			case 2:
				// abort sequence if Z acceleration has the sign of the base again
				if (event.values[2] * mBase > 0)
				{
					// A reading with the base's sign cancels the flip. The detector goes back to
					// state 0, which stores a new base.
					mState = 0;
				}
				else if (System.currentTimeMillis() - mTime > MIN_REST)
				{
					Log.w(getClass(), String.format("%5.0f     %5.0f    %d    flip detected, snoozing", event.values[2], mBase, mState));
					mVibrator.vibrate(50);								
					mState = 0;
					// Both the shared flag and unregistering are needed. Events already queued are
					// dropped by mDetectorFired, and later ones stop arriving.
					mDetectorFired = true;
					SensorManager sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
					sm.unregisterListener(mFlipDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					snoozeAlarm(true);
				}
			}
		}
	}	


	// __________________________________________________________________________________________
	
	class ShakeDetector implements SensorEventListener
	{
		/**
		 * Dismisses on the third strong shake. Readings are in multiples of earth gravity, and a
		 * shake counts only above 2 g. Shakes closer than 200 ms count once, and the count
		 * restarts after 1 s without one.
		 */
		private final static float SHAKE_THRESHOLD_GRAVITY 	= 2;
		private final static int   SHAKE_SLOP_TIME_MS 		= 200;
		private final static int   SHAKE_COUNT_RESET_TIME_MS= 1000;
		private long  mShakeTimestamp;
		private float mGForcePrev;
		private int	  mShakeCount;

		@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override public void onSensorChanged(SensorEvent event)
		{
			// Unlike the flip detector, this does not check mSnoozeEnabled, since it dismisses
			// rather than snoozes.
			if (mDetectorFired || isSnoozeAndDismissBlocked()) return;
			
			float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
			float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
			float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

		    // At rest the magnitude is about 1 g; a shake must double it.
		    float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		    if (Math.abs(gForce - mGForcePrev) > 0.4f)
		    {
		    	Log.v(ShakeDetector.class, String.format("%d %.1f", mShakeCount, gForce));
		    	mGForcePrev = gForce;
		    }
		    
		    if (gForce > SHAKE_THRESHOLD_GRAVITY)
		    {
		    	// For example, shakes at 0, 300 and 600 ms count 1, 2 and 3, and the third
		    	// dismisses. A shake at 150 ms is ignored. A gap of 1200 ms starts again at 1.
		    	long now = System.currentTimeMillis();
		    	
		    	// ignore shake events too close to each other (200ms)
		    	if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now)
		    	{
		    		return;
		    	}
		    	
		    	// reset the shake count after 1 second of no shakes
		    	if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
		    	{
		    		mShakeCount = 0;
		    	}
		    	
		    	mShakeTimestamp = now;
		    	mShakeCount++;
		    	Log.v(ShakeDetector.class, String.format("%d %.1f", mShakeCount, gForce));

		    	if (mShakeCount > 2)
		    	{
		    		Log.w(getClass(), String.format("shake detected => dismiss"));
					SensorManager sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
					sm.unregisterListener(mShakeDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		    		mDetectorFired = true;
		    		dismissAlarm(false, true, false);
		    	}
		    }
		}
	}
	
	/**
	 * Nulling the detectors lets turnSensorsOn create fresh ones. With the fields reset, a
	 * detector that was never started is not unregistered.
	 */
	private void turnSensorsOff()
	{
		SensorManager sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		if (sm != null)
		{
			if (mFlipDetector != null)	// sensor was on
			{
				sm.unregisterListener(mFlipDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
				mFlipDetector = null;
			}
			if (mShakeDetector != null)	// sensor was on
			{
				sm.unregisterListener(mShakeDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
				mShakeDetector = null;
			}
		}
	}
	
	/**
	 * Called on every resume. The flip detector starts only when another snooze is allowed, the
	 * flip preference is on and no snooze puzzle applies. The shake detector starts only when its
	 * preference is on and no dismiss puzzle is set.
	 */
	private void turnSensorsOn()
	{
		SensorManager sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		if (sm != null)
		{
			// start flip detector if another snooze is allowed, flip snooze is enabled and no snooze puzzle is required
			if (mAlarm.isAnotherSnoozeAllowed(this) && Preferences.getXMLPrefFlipSnooze(this) && !mAlarm.isPuzzleRequiredForSnooze(this))
			{
				mFlipDetector = new FlipDetector();
				sm.registerListener(mFlipDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			}	
			// shake dismiss is not started when captcha is active
			if (Preferences.getXMLPrefShakeDismiss(this) && mAlarm.getAlarmPuzzle() <= 0)
			{
				mShakeDetector = new ShakeDetector();
				sm.registerListener(mShakeDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			}	
		}
	}
	
	/**
	 * Reads the target level and fade-in setting from the alarm. When fading in, the start level
	 * is 1, and the fade-in time in seconds is spread over the mLightTarget - 1 steps. For
	 * example, 60 s with a target of 21 gives 60000 / 20 = 3000 ms per step.
	 */
	private void loadDisplayBrightness()
	{
		mLightTarget = mAlarm.getLightTarget();
		mLightFadeIn = mAlarm.getLightFadeIn();
		if (mLightFadeIn)
			mLightFadeInDelay = mAlarm.getFadeIn() * 1000 / (mLightTarget - 1);
		mLightCurrent = mLightFadeIn ? 1 : mLightTarget;
	}
	
	// snooze/dismiss is blocked
	// * once a snooze/dismiss has been issued,
	// * or within 2 seconds of the last snooze/dismiss button press
	private boolean isSnoozeAndDismissBlocked()
	{
		// && binds tighter than ||, so a completed snooze or dismiss blocks forever. A button
		// press alone blocks for 2000 ms: a press at t is still blocked at t+1500 and released at
		// t+2500.
		return mSnoozedOrDismissed || mSnoozedOrDismissedTime > 0 && System.currentTimeMillis() - mSnoozedOrDismissedTime < 2000;
	}
	
	/**
	 * Also cancels the pending auto-hide, so a later tap starts a fresh 4 s period.
	 */
	private void hideButtons()
	{
		Log.d(Activity_AlarmAlert.class, "mHideButtons");
		mHandler.removeCallbacks(mHideButtonLayer);
		mButtonLayerVisible = false;
		mwButtonLayer.setVisibility(View.GONE);
		mwInfoLayer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only radio streams use the spinner. INVISIBLE keeps its space while connected, and GONE
	 * removes it for other sound types.
	 */
	private void updateMediaConnectionStatus()
	{
		if (mMediaInfo != null)
		{
			if (mMediaInfo.soundType == Media.SoundType.RADIOLINE)
				mwAlarmRadiolineConnecting.setVisibility(mMediaConnecting ? View.VISIBLE : View.INVISIBLE);
			else
				mwAlarmRadiolineConnecting.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Radio shows its icon and the station image if there is one. Other sources show up to two
	 * description lines, and the second is hidden when it is missing or empty.
	 */
	private void updateMediaInfo()
	{
		if (mMediaInfo != null)
		{
			findViewById(R.id.alertRadiolineInfo).setVisibility(mMediaInfo.soundType != Media.SoundType.RADIOLINE ? View.GONE : View.VISIBLE);
			findViewById(R.id.alertMediaInfo).setVisibility(mMediaInfo.soundType == Media.SoundType.RADIOLINE ? View.GONE : View.VISIBLE);
			if (mMediaInfo.soundType == Media.SoundType.RADIOLINE)
			{
				mwAlarmRadiolineIcon.setImageResource(R.drawable.rl_icon_w); 
				if (mMediaInfo.image == null)
				{
					mwAlarmRadiolineStation.setVisibility(View.GONE);
				}
				else
				{
					mwAlarmRadiolineStation.setVisibility(View.VISIBLE);
					mwAlarmRadiolineStation.setImageBitmap(mMediaInfo.image); 
				}
			}
			else
			{
				if (mMediaInfo == null || mMediaInfo.description.length == 0)
				{
					mwAlarmMedia1.setText("");
				}
				else
				{
					mwAlarmMedia1.setText(mMediaInfo.description[0]);
				}
	
				if (mMediaInfo == null || mMediaInfo.description.length <= 1 || "".equals(mMediaInfo.description[1]))
				{
					mwAlarmMedia2.setVisibility(View.GONE);
				}
				else
				{
					mwAlarmMedia2.setText(mMediaInfo.description[1]);
					mwAlarmMedia2.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Rebuilds the info text: an optional type label, the time elapsed since mAlarmBegin and, for
	 * snoozes, the snooze count. It re-posts itself every second. Without a begin time the text is
	 * hidden, but the ticker keeps running.
	 */
	private void updateAlarmTime()
	{
		// update alarminfo display time
		if (mwAlarmInfo != null)
		{
			Resources res = getResources();
			String line1 = "";
			String line2 = "";
			switch (mAlarm.getAlarmType())
			{
				case PRE_ALARM:
					line1 = getString(R.string.alert_prealarm) + ": ";
					mwAlarmInfo.setTextColor(mTextColor);
					break;
				
				case SAFE_ALARM:
					line1 = res.getString(R.string.text_safe_alarm) + ": ";
					mwAlarmInfo.setTextColor(res.getColor(R.color.red)); 
					break;

				case MAIN_ALARM:
				case BATTERY_ALARM:
					mwAlarmInfo.setTextColor(mTextColor);
					break;

				case SNOOZE:
					line2 = res.getString(R.string.alert_cnt_snoozes) + " " + mSnoozeCnt;
					// The count turns red on the last allowed snooze. For example, with a maximum
					// of 5 it is red from a count of 4. A maximum of 0 never turns it red.
					mwAlarmInfo.setTextColor(mAlarm.getAlarmSnoozeMax() != 0 && mSnoozeCnt >= mAlarm.getAlarmSnoozeMax() - 1 ? res.getColor(R.color.red) : mTextColor);
					break;
			}
			if (mAlarmBegin == 0)
			{
				mwAlarmInfo.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Elapsed seconds since the first ring are formatted, for example 125 s after the
				// start.
				line1 += Util.timeToStringMin((int)((System.currentTimeMillis() - mAlarmBegin) / 1000), "-", "");
				if (!"".equals(line2))
					line1 += "\n" + line2;
				mwAlarmInfo.setText(line1);
			}
			if (mHandler != null)
				mHandler.postDelayed(mUpdateAlarmTime, 1000);
		}	
	}
	
	/**
	 * Switches the ringing alarm to the safe alarm. It replays, refreshes the info line, which now
	 * shows the red safe-alarm label, and forces brightness level 20, overriding any fade-in still
	 * in progress.
	 */
	private void playSafeAlarm()
	{
		Log.w(Activity_AlarmAlert.class, "playSafeAlarm");
		mAlarm.setSafeAlarm();
		playAlarm();				
		updateAlarmTime();
		App.setBrightness(20, true, getWindow(), mwFilterBg, mwFilterFg);
	}
	
	/**
	 * Page one of the duration panel offers 2 to 20 minutes. Its "..." button switches to page two
	 * and restarts the auto-close timer.
	 */
	private void initSnoozeOptionsStage1()
	{
		initSnoozeOptionsChoice(R.id.btn_1, 2);
		initSnoozeOptionsChoice(R.id.btn_2, 5);
		initSnoozeOptionsChoice(R.id.btn_3, 10);
		initSnoozeOptionsChoice(R.id.btn_4, 15);
		initSnoozeOptionsChoice(R.id.btn_5, 20);
		Button btn = ((Button) findViewById(R.id.btn_6));
		btn.setText("...");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mHandler.removeCallbacks(mSnoozeOptionsTimeout);
				mHandler.postDelayed(mSnoozeOptionsTimeout, SNOOZE_OPTIONS_TIMEOUT);
				initSnoozeOptionsStage2();
			}
		});
	}

	/**
	 * Page two offers 30 to 120 minutes. Its "..." button switches back to page one.
	 */
	private void initSnoozeOptionsStage2()
	{
		initSnoozeOptionsChoice(R.id.btn_1, 30);
		initSnoozeOptionsChoice(R.id.btn_2, 45);
		initSnoozeOptionsChoice(R.id.btn_3, 60);
		initSnoozeOptionsChoice(R.id.btn_4, 90);
		initSnoozeOptionsChoice(R.id.btn_5, 120);
		Button btn = ((Button) findViewById(R.id.btn_6));
		btn.setText("...");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mHandler.removeCallbacks(mSnoozeOptionsTimeout);
				mHandler.postDelayed(mSnoozeOptionsTimeout, SNOOZE_OPTIONS_TIMEOUT);
				initSnoozeOptionsStage1();
			}
		});
	}

	/**
	 * Binds one duration button. The label shows minutes, while the snooze receives minutes * 60,
	 * for example 15 → 900. The snooze puzzle still applies through snoozeAlarmAfterCaptcha.
	 */
	private void initSnoozeOptionsChoice(final int id, final int value)
	{
		final Button btn = ((Button) findViewById(id));
		if (btn != null)
		{
			btn.setText("" + value + " " + getString(R.string.text_min));
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					hideSnoozeButtonOptions();
					snoozeAlarmAfterCaptcha(value * 60);
				}
			});
		}
	}
}
