/*
 * Models one alarm occurrence and drives the single scheduled alarm that the app keeps in
 * preferences. Scheduling flows from scheduleNextAlarm or snooze into scheduleAlarm, which reads
 * the alarm row from App.mDb and computes the time. It then persists the result with
 * storeScheduledAlarm and arms one AlarmManager broadcast through setAlarmManager. When that
 * broadcast arrives, getReceivedAlarm rebuilds the alarm from the intent, loadAlarmDetails fills
 * in sound, light and timing, and playAlarm starts the media and announces it. snooze or dismiss
 * then update the database and schedule again. The static scheduling methods are synchronized on
 * the class because they share the preference-held scheduled alarm, the database handle and
 * App.mAlarmIntentInfo.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.GregorianCalendar;

class Alarm {
	
	/**
	 * loadReceivedAlarmAsCurrent maps an int from the intent through values(), so the declaration
	 * order is what those ints mean; getAlarmTypeForTasker maps BATTERY_ALARM, like NONE, to an
	 * empty string.
	 */
	public enum AlarmType {
			NONE,			//	no current alarm
			PRE_ALARM,		//  pre alarm
			MAIN_ALARM,		//  main alarm
			SNOOZE,			//  snooze alarm
			SAFE_ALARM,		//  safe alarm
			BATTERY_ALARM
	}

	/**
	 * Database id of the alarm, or -1 for no alarm; -1 makes loadAlarmDetails fall back to the
	 * safe alarm and makes dismiss skip every database update.
	 */
	private long		mId;

	private AlarmType	mType;
	private long 		mTime;
	/**
	 * Time shown to the user; for a pre-alarm it stays at the main alarm time while mTime is moved
	 * earlier by the early-alarm seconds.
	 */
	private long 		mDisplayTime;
	private String 		mName;
	private String 		mProfileName;
	private String 		mMessage;
	/**
	 * A system alarm is a one-off row that dismiss deletes instead of disabling or rescheduling.
	 */
	private boolean		mSystem;
	/**
	 * Test playback leaves the database untouched on dismiss and is carried through snooze into
	 * the rescheduled alarm.
	 */
	private	boolean		mPlayAsTest;
	private int 		mSnoozeMax;
	private int			mPuzzle;
	private int			mSnoozePuzzle;
	private int			mSnoozePuzzleAfter;
	private int			mBgInt;
	private int			mUiInt;
	public	Media 		mMedia;
	/**
	 * Stays null until loadAlarmDetails or setSafeAlarm runs, so getSoundType and playAlarm need
	 * one of them first.
	 */
	private MediaDetails mDetails;
	private boolean		mWeeklyAlarm;
	private int 		mLightTarget;
	private boolean		mLightFadeIn;
	private int 		mFadeIn;
	private int 		mDuration;
	private int 		mTTS;
	
	private boolean 	mSafeAlarm;
	/**
	 * Set when the configured sound is silence or the ringer mode forced vibration or silence;
	 * setSafeAlarm then uses half volume and a 120-second fade instead of full volume and 30
	 * seconds.
	 */
	private boolean 	mQuieterSafeAlarm;
	
	private String		mLaunchAppPkg;

	/**
	 * Stays -1 unless the received intent info carries a wake lock id.
	 */
	private int			mWakeLockId;

	private boolean		mTTSDismiss;
	private String		mBackground;

	/**
	 * reset does not touch the TTS, background and interval fields, so the constructor gives them
	 * defaults that stay in place until loadAlarmDetails reads them from the database.
	 */
	private Alarm(Context context) {
		reset(context);
		//	default values
		this.mTTS = 0;
		this.mTTSDismiss = false;
		this.mBackground = "wallpaper";
		this.mBgInt = 6;
		this.mUiInt = 10;
	}
	
	public static Alarm getAlarmWithoutInfo(Context context) {
		Log.d(Alarm.class, "getAlarmWithoutInfo");
		return new Alarm(context);
	}
	
	public static Alarm getCurrentAlarm(Context context) {
		Alarm alarm = new Alarm(context);
		alarm.loadScheduledAlarmAsCurrent(context);
		return alarm;
	}
	
	public static Alarm getReceivedAlarm(Context context, Intent intent) {
		Log.d(Alarm.class, "getReceivedAlarm");
		Alarm alarm = new Alarm(context);
		alarm.loadReceivedAlarmAsCurrent(context, intent);
		return alarm;
	}
	
	public void reset(Context context) {
		Log.d(getClass(), "reset");
		this.mId = -1;
		this.mType = AlarmType.NONE;
		this.mTime = 0;
		this.mDisplayTime = 0;
		this.mName = "";
		this.mProfileName = "";
		this.mMessage = "";
		this.mSystem = false;
		this.mPlayAsTest = false;
		// Each reset builds a fresh Media on the preferred audio stream for the alarm sound.
		this.mMedia = new Media(context, Media.MediaID.ALARM, Media.getPreferredAudioStream(context), true);
		this.mSnoozeMax = 0;
		this.mPuzzle = 0;
		this.mSnoozePuzzle = 0;
		this.mSnoozePuzzleAfter = 0;
		this.mWeeklyAlarm = false;
		this.mSafeAlarm = false;
		this.mLightTarget = App.MAX_DISPLAY_BRIGHTNESS;
		this.mLightFadeIn = false;
		this.mFadeIn = 0;
		this.mDuration = 0;
	}
	
	/**
	 * Rebuilds the scheduled alarm from the values storeScheduledAlarm wrote to preferences. It
	 * then adds the name, puzzle and system flag from the database row when the id is not -1.
	 */
	public void loadScheduledAlarmAsCurrent(Context context) {
		try {
			this.mId = Preferences.getVSId(context);
			this.mType = Preferences.getVSType(context);
			this.mTime = Preferences.getVSTime(context);
			this.mDisplayTime = Preferences.getVSDisplayTime(context);
			this.mPlayAsTest = Preferences.getVSPlayAsTest(context);
			if (mId == -1) {
				this.mName = "";
				this.mSystem = false;
				this.mPuzzle = 0;
				this.mSnoozePuzzle = 0;
				this.mSnoozePuzzleAfter = 0;
			} else {
				// Any exception from the preference or database reads jumps to the catch below, so
				// a missing row ends as no alarm rather than a crash.
				DbAdapter.AlarmDetailCursor alarmDetails = App.mDb.getAlarmDetails(mId);
				this.mName = alarmDetails.getColName();
				this.mPuzzle = alarmDetails.getColPuzzle();
				this.mSnoozePuzzle = alarmDetails.getColSnoozePuzzle();
				this.mSnoozePuzzleAfter = alarmDetails.getColSnoozePuzzleAfter();
				this.mSystem = alarmDetails.getColSystem();
				alarmDetails.close();
			}
		} catch (Exception e) {
			// Returns to the no-alarm state without touching mMedia, profile name or message,
			// which keep the values reset gave them.
			this.mId = -1;
			this.mType = AlarmType.NONE;
			this.mTime = 0;
			this.mDisplayTime = 0;
			this.mName = "";
			this.mPuzzle = 0;
			this.mSnoozePuzzle = 0;
			this.mSnoozePuzzleAfter = 0;
			this.mSystem = false;
			this.mPlayAsTest = false;
		}
		// A type other than NONE with a zero time is still logged as none.
		if (mType != AlarmType.NONE && mTime != 0) {
			Log.i(getClass(), "scheduled alarm => " + mId + " " + mType.name() + " \"" + mName + "\"" + " " + Util.getLogTimeStr(mTime) + ((mPlayAsTest) ? " test" : ""));
		} else {
			Log.i(getClass(), "scheduled alarm => none" + ((mPlayAsTest) ? " test" : ""));
		}
	}

	/**
	 * Rebuilds the alarm that just fired from the parcelable in the intent. When the intent has
	 * none, it falls back to App.mAlarmIntentInfo. The name, puzzle and system flag are then
	 * refreshed from the database as in loadScheduledAlarmAsCurrent.
	 */
	public void loadReceivedAlarmAsCurrent(Context context, Intent intent) {
		AlarmIntentInfo alarmInfo = null;
		mWakeLockId = -1;
		this.mName = "";
		this.mSystem = false;
		this.mPuzzle = 0;
		this.mSnoozePuzzle = 0;
		this.mSnoozePuzzleAfter = 0;
		// The intent extra wins over the shared info, so the shared info is used only when the
		// intent is null or lacks the extra.
		if (intent != null && intent.hasExtra("com.solvinex.android.gentlealarmtrial.EXTRA_ALARM")) {
			alarmInfo = (AlarmIntentInfo) intent.getParcelableExtra("com.solvinex.android.gentlealarmtrial.EXTRA_ALARM");
		} else {
			Log.w(getClass(), "received alarm => no intent");
			if (App.mAlarmIntentInfo != null) {
                Log.w(getClass(), "received alarm => using shared info");
                alarmInfo = App.mAlarmIntentInfo;
            }
		}
		// Cleared on every call, so the shared info can be consumed at most once and a later
		// receive cannot replay it.
		App.mAlarmIntentInfo = null;
		// Without info, the id, type and time keep the values the constructor's reset gave them
		// (-1, NONE, 0).
		if (alarmInfo == null || alarmInfo.mAlarmId == -1) {
			Log.w(getClass(), "received alarm => no alarm info");
		} else {
			this.mId = alarmInfo.mAlarmId;
			// The stored int is the enum ordinal; a value outside 0..5 would throw here.
			this.mType = AlarmType.values()[alarmInfo.mAlarmType];
			this.mTime = alarmInfo.mAlarmTime;
			this.mDisplayTime = alarmInfo.mAlarmDisplayTime;
			this.mPlayAsTest = alarmInfo.mAlarmPlayAsTest;
			this.mWakeLockId = alarmInfo.mAlarmWakeLockId;
		}
		if (mId == -1) {
			Log.w(Alarm.class, "received alarm -1");
		} else {
			DbAdapter.AlarmDetailCursor alarmDetails = App.mDb.getAlarmDetails(mId);
			// When the row is gone, only the id drops to -1; the type and time from the intent
			// stay, so the log below still reports them.
			if (alarmDetails.getCount() == 0) {
					Log.w(Alarm.class, "loadReceivedAlarmAsCurrent " + mId + "not found");
					mId = -1;
			} else {
				this.mName = alarmDetails.getColName();
				this.mPuzzle = alarmDetails.getColPuzzle();
				this.mSnoozePuzzle = alarmDetails.getColSnoozePuzzle();
				this.mSnoozePuzzleAfter = alarmDetails.getColSnoozePuzzleAfter();
				this.mSystem = alarmDetails.getColSystem();
			}
			alarmDetails.close();
		}
		if (mType != AlarmType.NONE && mTime != 0) {
			Log.i(getClass(), "received alarm => " + mId + " " + mType.name() + " \"" + mName + "\"" + " " + Util.getLogTimeStr(mTime) + ((mPlayAsTest) ? " test" : ""));
		} else {
			Log.i(getClass(), "received alarm => none" + ((mPlayAsTest) ? " test" : ""));
		}
	}
		
	/**
	 * Turns this object into the built-in beep-and-vibrate alarm with a fixed 180-second duration
	 * and full target brightness. Example: with mQuieterSafeAlarm set, volume is 50 and fade-in
	 * 120; otherwise 100 and 30.
	 */
	public void setSafeAlarm() {
		this.mType = AlarmType.SAFE_ALARM;
		this.mDetails = new MediaDetails(-1, Media.SoundType.BEEP_VIBRATE, null, null, false, (mQuieterSafeAlarm) ? 50 : 100);
		this.mFadeIn = (mQuieterSafeAlarm) ? 120 : 30;
		this.mDuration = 180;
		// A time already set is kept; only an empty time is replaced by now, so the widget and the
		// current-time check have a value.
		if (this.mTime == 0) {
			this.mTime = System.currentTimeMillis();
		}
		mLightFadeIn = false;
		mLightTarget = App.MAX_DISPLAY_BRIGHTNESS;
	}

	public String getAlarmDesc() {
		return getAlarmId() + " " + getAlarmType().name() + " \"" + getAlarmName() + "\" " + Util.getLogTimeStr(getAlarmTime());
	}
	
	public long getAlarmId() {
		return mId;
	}
	
	public int getAlarmWakeLockId() {
		return mWakeLockId;
	}
	
	public AlarmType getAlarmType() {
		return mType;
	}

	/**
	 * Throws on a null mDetails, so it must follow loadAlarmDetails or setSafeAlarm.
	 */
	public Media.SoundType getSoundType() {
		return mDetails.type;
	}
	
	public String getAlarmName() {
		return mName;
	}

	public String getAlarmMessage() {
		return mMessage;
	}
	
	public int getAlarmSnoozeMax() {
		return mSnoozeMax;
	}

	public int getAlarmPuzzle() {
		return mPuzzle;
	}

	public int getAlarmSnoozePuzzle() {
		return mSnoozePuzzle;
	}

	public int getAlarmSnoozePuzzleAfter() {
		return mSnoozePuzzleAfter;
	}

	public boolean isPlayAsTest() {
		return mPlayAsTest;
	}

	public boolean getTtsDismiss() {
		return mTTSDismiss;
	}

	public int getTts() {
        return mTTS;
	}

	public long getAlarmTime() {
		return mTime;
	}
	
    public String getBackground() {
        return mBackground;
    }
    
    public int getBgInt() {
      return mBgInt;
    }

    public int getUiInt() {
      return mUiInt;
    }
    
    public String getLaunchAppPkg() {
        return mLaunchAppPkg;
    }

    public int getLightTarget() {
		return mLightTarget;
	}

	public boolean getLightFadeIn() {
		return mLightFadeIn;
	}

	public int getFadeIn() {
		return mFadeIn;
	}

	public void deleteTTS() {
        this.mTTS = 0;
        this.mTTSDismiss = false;
    }
    
	public long getAlarmDisplayTime() {
		return mDisplayTime;
	}
	
	/**
	 * Starts playback with the fade-in, volume and sound that loadAlarmDetails or setSafeAlarm
	 * prepared. It then broadcasts the begin action with name, message, profile and type extras.
	 */
	public void playAlarm(Context context, Media.OnMediaListener onMediaListener) {
		Log.i(getClass(), "playAlarm"
				 + " _id=" + mId
				 + ", alarmtype=" + mType.toString());
        // The safe alarm ignores the stored sound id, checksum, URI and shuffle and takes only the
        // volume from mDetails.
        if (mType == AlarmType.SAFE_ALARM) {
        	mMedia.start(0, mFadeIn, mDetails.volume, 0, Media.SoundType.BEEP_VIBRATE, null, null, false, true, onMediaListener);
        } else {
        	mMedia.start(0, mFadeIn, mDetails.volume, mDetails.id, mDetails.type, mDetails.chk, mDetails.uri, mDetails.shuffle, true, onMediaListener);
        }
        // Called right after start with mDuration, which loadAlarmDetails keeps at 2 or more.
        mMedia.stop(mDuration, 0);

        Intent i = new Intent("com.solvinex.android.gentlealarm.ALARM_BEGIN");
        i.putExtra("name", mName);
        i.putExtra("message", mMessage);
        i.putExtra("profile", mProfileName);
        i.putExtra("type", getAlarmTypeForTasker());
        context.sendBroadcast(i);
    	// The extras are read back only when the debug preference is on.
    	if (Preferences.getXMLPrefDebug(context)) {
    		Log.i(getClass(), "sent com.solvinex.android.gentlealarm.ALARM_BEGIN");
    		Bundle b = i.getExtras();
    		Util.getExtra(b, "name", "");
    		Util.getExtra(b, "message", "");
    		Util.getExtra(b, "profile", "");
    		Util.getExtra(b, "type", "");
    	}
	}

	/**
	 * Produces the type string put into the broadcast extras; NONE and BATTERY_ALARM fall through
	 * with an empty string.
	 */
	private String getAlarmTypeForTasker() {
		String t = "";
		switch (mType) {
		case MAIN_ALARM:
			t = "MAINALARM";
			break;
		case NONE:
			break;
		case PRE_ALARM:
			t = "PREALARM";
			break;
		case SAFE_ALARM:
			t = "SAFEALARM";
			break;
		case SNOOZE:
			t = "SNOOZE";
			break;
		}
		return t;
	}

	/**
	 * Ends the alarm: it stops or keeps the media, may speak a dismiss message, and updates the
	 * database row unless this is a test. It then clears the stored begin time and broadcasts. A
	 * dismissal caused by a new alarm always stops the media, skips speech and skips the finished
	 * broadcast.
	 */
	public void dismiss(Context context, boolean dimissedBecauseOfNewAlarm, boolean continueMedia) {
		Log.i(getClass(), "dismiss"
				 + " _id=" + mId
				 + ", alarmtype=" + mType.toString());
		// Volume and sound type are read before the media is stopped, because the dismiss speech
		// volume is derived from what was playing.
		int vol = mMedia.getVolume();
		Media.SoundType type = mMedia.getType();
		// The listener is detached before stopping, so the old listener gets no callback from this
		// stop.
		mMedia.setOnMediaListener(null);
		// Media keeps playing only when continueMedia is set and the dismissal is not caused by a
		// new alarm.
		if (dimissedBecauseOfNewAlarm || !continueMedia) {
			mMedia.stop(0, 0);
		}
		if (!dimissedBecauseOfNewAlarm) {
			// Speech needs the TTS service enabled and a sound other than silence.
			boolean silenceOrNoTts = !Service_TTS.TTS_enabled(context) || (type == Media.SoundType.SILENCE);
			if (getTtsDismiss() && !silenceOrNoTts) {
				// Example: a volume of 0 becomes 80 and is raised to at least
				// TTS_VOL_MIN_SNOOZE_DISMISS; with a dismiss TTS percentage of 50, the speech runs
				// at 40.
				if (vol == 0) {
					vol = 80;
				}
				vol = Math.max(Service_TTS.TTS_VOL_MIN_SNOOZE_DISMISS, vol);
				// Reads the begin time from preferences, so this must run before
				// setVSAlarmTimeBegin clears it below.
				Service_TTS.TTS_speakFormatAlarm(context, Preferences.getPrefTtsMsgDismiss(context), Alarm.getCurrentAlarm(context), getAlarmName(), getAlarmMessage(), Preferences.getVSAlarmTimeBegin(context), vol * Preferences.getPrefTtsVolDismiss(context) / 100, false);
			}
		}
		if (!isPlayAsTest() && mId != -1) {
			if (mSystem) {
				App.mDb.deleteAlarm(mId);
			} else {
				// A one-off alarm with no further occurrence is disabled; a weekly alarm stays
				// enabled.
				if (!mWeeklyAlarm && App.mDb.getAlarmTime(mId, false) == null) {
					App.mDb.enableAlarm(mId, false);
				}
				// The shift is cleared first, so the next time read below is the unshifted one.
				App.mDb.setAlarmShift(mId, 0);
				Long nextAlarmTime = App.mDb.getAlarmTime(mId, false);
				if (nextAlarmTime != null) {
					long now = System.currentTimeMillis();
					// An occurrence less than 6 hours ahead (21,600,000 ms) is treated as the one
					// just dismissed early and gets a skip entry keyed by the negated id. Example:
					// an occurrence 1 hour ahead is skipped, while one 8 hours ahead is kept.
					if (nextAlarmTime > now && nextAlarmTime-now < 6*60*60*1000) {
						Log.w(getClass(), "skipping this alarm for today");
						App.mDb.addSkipTime(-mId, nextAlarmTime);
					}
				}
			}
		}
		Preferences.setVSAlarmTimeBegin(context, 0L);
		
		sendAlarmIntent(context, new Intent("com.solvinex.android.gentlealarm.ALARM_DISMISSED"));
		
		if (!dimissedBecauseOfNewAlarm) {
			Log.w(getClass(), "sent com.solvinex.android.gentlealarmtrial.ALARM_FINISHED");
			context.sendBroadcast(new Intent("com.solvinex.android.gentlealarmtrial.ALARM_FINISHED"));
		}
	}

	/**
	 * Reads the sound, fade, duration, light and snooze settings for the current type from the
	 * alarm row. The ringer mode can override the sound with vibration or silence. An id of -1, or
	 * a row that is missing, falls back to setSafeAlarm. Synchronized on the instance so
	 * concurrent loads do not interleave these fields.
	 */
	synchronized void loadAlarmDetails(Context context, boolean tryToFindOriginalSound) {
		Log.d(getClass(), "loadAlarmDetails");
		// Cleared first, so the fallback paths below get the louder safe alarm unless this load
		// sets it again.
		this.mQuieterSafeAlarm = false;
		if (mId == -1) {
			setSafeAlarm();
		} else {
			boolean vibratorMode = false;
			boolean silentMode = false;
			DbAdapter.AlarmDetailCursor alarmDetails = App.mDb.getAlarmDetails(mId);
			// A cursor not on its first row means the row was not found.
			if (!alarmDetails.isFirst()) {
				Log.e(getClass(), null, new RuntimeException("loadAlarmDetails couldn't locate alarm"));
				mId = -1;
				setSafeAlarm();
			} else {
				mProfileName = alarmDetails.getColProfileName();
				mMessage = alarmDetails.getColMessage();
				this.mSafeAlarm = alarmDetails.getColSafeAlarm();
				this.mSnoozeMax = alarmDetails.getColSnoozeMax();
				this.mWeeklyAlarm = alarmDetails.isWeeklyAlarm();
				this.mTTSDismiss = alarmDetails.getColTTSDismiss();
				this.mBackground = alarmDetails.getColBg();
				this.mBgInt = alarmDetails.getColBgInt();
				this.mUiInt = alarmDetails.getColUiInt();
				this.mLaunchAppPkg = alarmDetails.getColLaunchAppPkg();
				// Ringer mode is ignored while App.mNightdisplayRingermodeChanged is set.
				if (!App.mNightdisplayRingermodeChanged) {
					final int ringerModeYield = Preferences.getPrefYieldRingermode(context);
					AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					// Example with the yield preference: silent ringer and 0 gives silence, silent
					// and 1 gives vibration, vibrate ringer and anything but 2 gives vibration; 2
					// leaves the configured sound in use for both modes.
					switch (am.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
						if (ringerModeYield == 0) {
							silentMode = true;
							Log.w(getClass(), "ringer silent -> alarm silent");
						} else if (ringerModeYield == 1) {
							vibratorMode = true;
							Log.w(getClass(), "ringer silent -> alarm vibration");
						}
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						if (ringerModeYield != 2) {
							vibratorMode = true;
							Log.w(getClass(), "ringer vibration -> alarm vibration");
						}
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						break;
					}
				}
				switch (mType) {
				// A battery alarm ignores the ringer mode, caps fade-in at 120 and duration at
				// 180, turns silence into vibration and always allows the safe alarm.
				case BATTERY_ALARM:
					this.mTTS = alarmDetails.getColTTS(false);
					this.mFadeIn = Math.min(2*60, alarmDetails.getColFadeIn(false));
					this.mDuration = Math.min(3*60, alarmDetails.getColDuration(false));
					Media.SoundType type = alarmDetails.getColSoundType(false);
					if (type == Media.SoundType.SILENCE)
						type = Media.SoundType.VIBRATION_ONLY;
					this.mDetails = new MediaDetails(alarmDetails.getColSound(false), 
							type, 
							alarmDetails.getColSoundChk(false),
							alarmDetails.getColSoundURI(false), 
							alarmDetails.getColShuffle(false),
							alarmDetails.getColVolume(false));
					this.mSafeAlarm = true;
					this.mLightFadeIn = false;
					this.mLightTarget = App.MAX_DISPLAY_BRIGHTNESS;
					break;
				case SNOOZE:
				case MAIN_ALARM:
					this.mTTS = alarmDetails.getColTTS(false);
					this.mFadeIn = alarmDetails.getColFadeIn(false);
					if (mType == AlarmType.SNOOZE && mFadeIn > 3*60) {
						// limit the fade-in of a snooze alarm
						mFadeIn = 3*60;
					}
					this.mDuration = alarmDetails.getColDuration(false);
					Media.SoundType soundType = alarmDetails.getColSoundType(false);
					// When vibration or silence is forced, that result replaces the configured
					// sound and the row's sound columns are not read.
					if (!setVibrateOrSilent(vibratorMode, silentMode, alarmDetails.getColVolume(false))) {
						if (soundType == Media.SoundType.SILENCE) {
							mQuieterSafeAlarm = true;
						}
						this.mDetails = new MediaDetails(alarmDetails.getColSound(false), 
								alarmDetails.getColSoundType(false), 
								alarmDetails.getColSoundChk(false),
								alarmDetails.getColSoundURI(false),
								alarmDetails.getColShuffle(false),
								alarmDetails.getColVolume(false));
					}
					// The stored light is a percentage of App.MAX_DISPLAY_BRIGHTNESS; 50 gives
					// half of it, rounded down by integer division.
					this.mLightTarget = alarmDetails.getColLight(false) * App.MAX_DISPLAY_BRIGHTNESS / 100;
					// A light fade needs a target above 1, the fade flag, and a sound fade-in
					// above zero.
					mLightFadeIn = mLightTarget > 1 && alarmDetails.getColLightFade(false) && alarmDetails.getColFadeIn(false) > 0;
					break;
				case PRE_ALARM:
					// The pre-alarm reads the true variants of the same columns.
					this.mTTS = alarmDetails.getColTTS(true);
					this.mFadeIn = alarmDetails.getColFadeIn(true);
					this.mDuration = alarmDetails.getColDuration(true);
					type = alarmDetails.getColSoundType(true);
					if (!setVibrateOrSilent(vibratorMode, silentMode, alarmDetails.getColVolume(true))) {
						if (type == Media.SoundType.SILENCE) {
							mQuieterSafeAlarm = true;
						}
						this.mDetails = new MediaDetails(alarmDetails.getColSound(true), 
								alarmDetails.getColSoundType(true), 
								alarmDetails.getColSoundChk(true),
								alarmDetails.getColSoundURI(true),
								alarmDetails.getColShuffle(true),
								alarmDetails.getColVolume(true));
					}

					// Keeps the pre-alarm 10 seconds short of the early-alarm lead. Example:
					// duration 600 with an early alarm of 300 becomes 290.
					this.mDuration = Math.min(mDuration, alarmDetails.getColEarlyAlarm()-10);
					this.mLightTarget = alarmDetails.getColLight(true) * App.MAX_DISPLAY_BRIGHTNESS / 100;
					mLightFadeIn = mLightTarget > 1 && alarmDetails.getColLightFade(true) && alarmDetails.getColFadeIn(true) > 0;
					break;
				}
			}
			alarmDetails.close();
			// Durations of 2 or less, such as -5 from an early alarm of 5, are logged and raised
			// to 2.
			if (mDuration <= 2) {
				Log.e(Alarm.class, null, new RuntimeException("duration " + mDuration));
				mDuration = 2;
			}
		}
	}

	/**
	 * Returns true after replacing mDetails with a vibration-only or silence sound at the given
	 * volume. Silence also drops the fade-in to 0. Either forced mode marks the later safe alarm
	 * as quieter.
	 */
	private boolean setVibrateOrSilent(boolean vibratorMode, boolean silentMode, int volume) {
		boolean vibratorOrSilent = false;
		if (vibratorMode || silentMode) {
			vibratorOrSilent = true;
			this.mQuieterSafeAlarm = true;
			this.mDetails = new MediaDetails(0, (vibratorMode) ? Media.SoundType.VIBRATION_ONLY:Media.SoundType.SILENCE, null, null, false, volume);
			if (silentMode) {
				this.mFadeIn = 0;
			}
		}
		return vibratorOrSilent;
	}

	/**
	 * A pre-alarm can always be snoozed even when the row allows no snoozes.
	 */
	public boolean hasSnooze() {
		return mSnoozeMax > 0 || mType == AlarmType.PRE_ALARM;
	}

	public boolean hasSafeAlarm() {
		return mSafeAlarm;
	}
	
	/**
	 * Reschedules this alarm as a snooze. When the row is missing, it first reopens the database
	 * once. A snooze the user asked for bumps the stored count that shortens later snoozes and
	 * limits their number. Returns false when the row is still missing or scheduling fails.
	 */
	public boolean snooze(Context context, int snoozeSec, boolean snoozeByUserActivity) {
		Log.i(getClass(), "snooze " + getAlarmDesc());
		if (!App.mDb.existsAlarm(mId)) {
			Log.e(Alarm.class, null, new RuntimeException("snooze alarm not found, id=" + mId));
			App.mDb.close();
			App.initDb(context);
			if (!App.mDb.existsAlarm(mId)) {
				DbAdapter.AlarmDetailCursor alarmsList = App.mDb.getAlarmDetails();
				Log.e(Alarm.class, null, new RuntimeException("snooze alarm STILL not found, id=" + mId + ": " + (alarmsList.getCount() + " alarms")));
				alarmsList.close();
				return false;
			}
		}
		if (scheduleAlarm(context, mId, AlarmType.SNOOZE, snoozeSec, null, mPlayAsTest)) {
			if (snoozeByUserActivity) {
				Preferences.setVSAlarmCntSnoozes(context, Preferences.getVSAlarmCntSnoozes(context)+1);
			}
	        sendAlarmIntent(context, new Intent("com.solvinex.android.gentlealarm.ALARM_SNOOZED"));
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Adds the name, message, profile and type extras to the given action and broadcasts it;
	 * dismiss and snooze use it for their announcements.
	 */
	public void sendAlarmIntent(Context context, Intent i) {
        i.putExtra("name", mName);
        i.putExtra("message", mMessage);
        i.putExtra("profile", mProfileName);
        i.putExtra("type", getAlarmTypeForTasker());
        context.sendBroadcast(i);
		Log.i(getClass(), "sent " + i.getAction());
    	if (Preferences.getXMLPrefDebug(context)) {
    		Bundle b = i.getExtras();
    		Util.getExtra(b, "name", "");
    		Util.getExtra(b, "message", "");
    		Util.getExtra(b, "profile", "");
    		Util.getExtra(b, "type", "");
    	}
	}

	/**
	 * Loads the stored scheduled alarm and passes it on, so a snooze still in progress is kept
	 * rather than replaced.
	 */
	public static void scheduleNextAlarmKeepOngoing(Context context) {
		Log.d(Alarm.class, "scheduleNextAlarmKeepOngoing");
		Alarm current = Alarm.getCurrentAlarm(context);
		scheduleNextAlarm(context, current);
	}

	/**
	 * Chooses what to arm next. It returns without change when the current alarm is about to fire
	 * or just fired, and re-arms a live snooze. Otherwise it schedules the next database alarm as
	 * a pre-alarm, which scheduleAlarm turns into a main alarm when no early alarm applies.
	 * Anything else cancels the schedule, and exceptions are only logged.
	 */
	public static synchronized void scheduleNextAlarm(Context context, Alarm current) {
		Log.i(Alarm.class, "scheduleNextAlarm, current=" + ((current == null) ? "null" : current.mId));
		try {
			if (current != null) {
				long time = current.getAlarmTime();
				long now = System.currentTimeMillis();
				// Example: an alarm 5 seconds ahead or 30 seconds past is treated as current; one
				// 15 seconds ahead is not.
				if (time < now + 10000 && time > now - 60000) {
					// current alarm, no scheduling here!!
					Log.e(Alarm.class, null, new RuntimeException("scheduleNextAlarm bailing out because of current alarm"));
					return;
				}
			}
			// Both getDeath() above zero and the power preference are needed; otherwise the
			// schedule is cancelled.
			if (App.mEncryption.getDeath() > 0 && Preferences.getVSPower(context)) {
				long now = System.currentTimeMillis();
				AlarmTime nextAlarmTime = App.mDb.getNextAlarmTime();
				if (current != null && current.mId != -1) {
					DbAdapter.AlarmDetailCursor currentAlarmDetail = App.mDb.getAlarmDetails(current.mId);
					boolean currentAlarmExists = currentAlarmDetail.getCount() > 0 && currentAlarmDetail.getColEnabled();
					currentAlarmDetail.close();
					if (current.mType == AlarmType.SNOOZE) {
						// first check that the next alarm is after the snooze alarm
						if (current.mTime > now - 10000 && current.mTime < now + 120*60*1000 + 60000 && currentAlarmExists && (!nextAlarmTime.existsAlarmTime() || nextAlarmTime.mTime > current.mTime)) {
							// still snoozing
							Log.i(Alarm.class, "scheduleNextAlarm rescheduling current alarm " + current.getAlarmDesc());
							// The snooze is kept when its time is within 10 seconds past to 121
							// minutes ahead, its row is still enabled, and no other alarm comes
							// sooner.
							setAlarmManager(context, current);
							return;
						}
					}
				} else {
					Log.i(Alarm.class, "scheduleNextAlarm no current alarm");
				}
				if (!nextAlarmTime.existsAlarmTime() || !scheduleAlarm(context, nextAlarmTime.mId, AlarmType.PRE_ALARM, 0, null, false)) {
					cancelScheduledAlarm(context, false);
				}
			} else {
				cancelScheduledAlarm(context, false);
			}
		} catch (Exception e) {
			Log.e(Alarm.class, "schedule next alarm", e);
		}
	}

	/**
	 * Computes the alarm time for the row and type, stores it as the scheduled alarm and arms
	 * AlarmManager. A non-null alarmTime is used as is and skips all computation. Returns false
	 * when the row cannot be found after reopening the database, or when the row has no next time.
	 */
	public static synchronized boolean scheduleAlarm(Context context, long alarmId, AlarmType alarmType, int snoozeSec, Long alarmTime, boolean playAsTest) {
		Log.i(Alarm.class, "scheduleAlarm _id = " + alarmId 
				 + ", type = " + alarmType.toString()
				 );

		boolean fixedAlarmTime = (alarmTime != null);
		Long alarmDisplayTime = alarmTime;

		DbAdapter.AlarmDetailCursor alarmDetails = App.mDb.getAlarmDetails(alarmId);
		// One retry after reopening the database, in case the handle went stale.
		if (alarmDetails == null || !alarmDetails.isFirst()) {
			Log.e(Alarm.class, null, new RuntimeException("alarm to be scheduled not found, id=" + alarmId));
			if (alarmDetails != null) {
				alarmDetails.close();
			}
			App.mDb.close();
			App.initDb(context);
			alarmDetails = App.mDb.getAlarmDetails(alarmId);
			if (alarmDetails == null || !alarmDetails.isFirst()) {
				Log.e(Alarm.class, null, new RuntimeException("alarm to be scheduled STILL not found, id=" + alarmId + ": " + (alarmDetails == null ? "no database" : alarmDetails.getCount() + " alarms")));
				return false;
			}
		}
		
		if (!fixedAlarmTime) {
			switch (alarmType) {
			case SNOOZE:
				// Snooze length shrinks by the factor per snooze taken but never drops below the
				// factor. Example: snooze 600, factor 60 and 3 snoozes give 420; after 10 snoozes
				// the result 0 is under 60, so min(60, 600) gives 60.
				if (snoozeSec == 0) {
					int snooze = alarmDetails.getColSnooze();
					int snoozeFactor = Math.max(0, alarmDetails.getColSnoozeFac());
					int cntSnoozes = Preferences.getVSAlarmCntSnoozes(context);
					snoozeSec = snooze - cntSnoozes*snoozeFactor;
					if (snoozeSec < snoozeFactor) {
						snoozeSec = Math.min(snoozeFactor, snooze);
					}
				}
				Log.i(Alarm.class, "scheduleAlarm snoozing for " + snoozeSec);
				App.mSnoozedForSeconds = snoozeSec;
				if (alarmTime == null) {
					alarmTime = System.currentTimeMillis() + snoozeSec*1000;
				}
				alarmDisplayTime = alarmTime;
				Resources res = context.getResources();
				ToastManager.displayToastLong(
					context,
					String.format(res.getString(R.string.text_snooze_for),
						Util.timeToStringMin(snoozeSec, "-", res.getString(R.string.text_min))
					),
					true);
				break;
			case BATTERY_ALARM:
			case MAIN_ALARM:
			case PRE_ALARM:
				// Main, battery and pre-alarm all start from the row's next occurrence after now.
				alarmTime = App.mDb.getAlarmTime(null, alarmDetails, new GregorianCalendar(), false, false);
				if (alarmTime == null) {
					Log.i(Alarm.class, "scheduleAlarm - no alarm time found");
					alarmDetails.close();
					return false;
				}
				alarmDisplayTime = alarmTime;
				// Example: with 1800 early-alarm seconds the pre-alarm fires 1,800,000 ms before
				// the display time. A lead of zero, or one already in the past, turns it into a
				// main alarm at the display time.
				if (alarmType == AlarmType.PRE_ALARM && !fixedAlarmTime) {
					int earlyAlarmSeconds = alarmDetails.getColEarlyAlarm();
					long earlyAlarmTime = alarmTime-(earlyAlarmSeconds*1000);
					if (earlyAlarmSeconds <= 0 || earlyAlarmTime <= System.currentTimeMillis()) {
						// no early alarm, or early alarm in the past
						alarmType = AlarmType.MAIN_ALARM;
					} else {
						alarmTime = earlyAlarmTime;
					}
				}
				break;
			case NONE:
			case SAFE_ALARM:
			default:
				break;
			}
		}

		// Must be stored first: setAlarmManager arms the time it reads back through
		// getCurrentAlarm.
		storeScheduledAlarm(context, alarmId, alarmDetails.getColName(), alarmType, alarmTime, alarmDisplayTime, playAsTest);
		setAlarmManager(context, Alarm.getCurrentAlarm(context));
		alarmDetails.close();

		return true;
	}

	/**
	 * Arms the single alert broadcast for the given alarm's time, with the alarm list as the edit
	 * target, and updates the notification.
	 */
	public static synchronized void setAlarmManager(Context context, Alarm current) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Log.i(Alarm.class, "setAlarmManager");
		Intent alarmIntent = new Intent("com.solvinex.android.gentlealarmtrial.ALARM_ALERT");
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
		// so a new schedule replaces the previous one.
		PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent alarmEditIntent = new Intent(context, Activity_ListAlarms.class);
		PendingIntent alarmEditSender = PendingIntent.getActivity(context, 0, alarmEditIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		VersionedCode.getInstance().AlarmManager_setAlarm(am, current.getAlarmTime(), alarmSender, alarmEditSender);
		Activity_DialogNotification.setAlarmNotification(context, current);
	}

	/**
	 * The context is unused; only the row's snooze maximum matters.
	 */
	public boolean isSnoozeEnabled(Context context) {
		return mSnoozeMax > 0;
	}
	
	public boolean isAnotherSnoozeAllowed(Context context) {
		// Example: with a maximum of 3, snoozes are allowed while the stored count is 0, 1 or 2.
		return mType == AlarmType.PRE_ALARM || (mSnoozeMax > 0 && Preferences.getVSAlarmCntSnoozes(context) < mSnoozeMax);
	}
	
	public boolean isPuzzleRequiredForSnooze(Context context) {
		// Example: snooze puzzle set with after = 2 requires the puzzle from the third snooze on;
		// after = 0 requires it on every snooze.
		return mSnoozePuzzle > 0 && Preferences.getVSAlarmCntSnoozes(context) >= mSnoozePuzzleAfter;
	}

	public static synchronized void cancelScheduledAlarm(Context context, boolean displayToast) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("com.solvinex.android.gentlealarmtrial.ALARM_ALERT");
        Log.i(Alarm.class, "cancelScheduledAlarm");
        // Same action and request code as setAlarmManager, so this PendingIntent matches the armed
        // one and cancel removes it.
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        am.cancel(alarmSender);

        // Storing id -1 and NONE also tells the widget that no alarm is scheduled.
        storeScheduledAlarm(context, -1, "", AlarmType.NONE, 0, 0, false);
        if (displayToast) {
			ToastManager.displayToastLong(context, R.string.msg_power_off, false);
        }

    	Activity_DialogNotification.cancelAlarmNotification(context);
    }

	/**
	 * Writes the scheduled alarm to preferences, where loadScheduledAlarmAsCurrent reads it back,
	 * and pushes the display time and name to the widget.
	 */
	public static void storeScheduledAlarm(Context context, long id, String name, AlarmType type, long time, long displayTime, boolean playAsTest) {
		Log.i(Alarm.class, "storeScheduledAlarm => " + id + " " + type.name() + " \"" + name + "\"" + " " + Util.getLogTimeStr(time) + ((playAsTest) ? " test" : ""));

		Preferences.setVSId(context, id);
		Preferences.setVSType(context, type);
		Preferences.setVSTime(context, time);
		Preferences.setVSDisplayTime(context, displayTime);
		Preferences.setVSPlayAsTest(context, playAsTest);
		
		sendAlarmInfoToWidget(context, type, displayTime, name);
	}

	public static void storeLastAlarmTime(Context context, long alarmTime) {
		Log.i(Alarm.class, "storeLastAlarmTime => " + ((alarmTime <= 0) ? 0:Util.getLogTimeStr(alarmTime)));
		Preferences.setVSLastAlarmTime(context, alarmTime);
	}

	public static long getLastAlarmTime(Context context) {
		long alarmTime = Preferences.getVSLastAlarmTime(context);
		Log.i(Alarm.class, "getLastAlarmTime => " + Util.getLogTimeStr(alarmTime));
		return alarmTime;
	}

    /**
     * Looks the alarm up by name, switches it on or off and reschedules; a null or empty name, or
     * a null cursor, changes nothing.
     */
    public static void enableAlarm(Context context, String alarmName, boolean enable, boolean displayToast) {
		if (alarmName != null && !"".equals(alarmName)) {
			DbAdapter.AlarmDetailCursor alarmDetails = App.mDb.getAlarmDetails(alarmName);
			if (alarmDetails != null) {
				long alarmId = alarmDetails.getColId();
				App.mDb.enableAlarm(alarmId, enable);
				Alarm.scheduleNextAlarmKeepOngoing(context);
				if (displayToast) {
					Util.displayAlarmTime(context, App.mDb.getAlarmTime(alarmId, false));
				}
			}
		}
	}

	/**
	 * Creates a one-off system alarm at the given calendar minute. The profile comes from the
	 * message, and the profile name is removed from the message text. The power setting is
	 * switched on, then the alarm is scheduled. Returns false when the database rejects the new
	 * row.
	 */
	public static boolean setAlarm(Context context, String name, String msg, Calendar alarmTime, boolean displayToast) {
    	if (name == null || "".equals(name)) {
    		name = context.getResources().getString(R.string.text_systemalarm);
    	}
		Bundle bundle = new Bundle();
		// Calendar months start at 0, so one is added; a calendar set to the fifth of March gives
		// month 03 in yyyyMMdd form.
		bundle.putString("date", String.format("%04d%02d%02d", alarmTime.get(Calendar.YEAR), alarmTime.get(Calendar.MONTH)+1, alarmTime.get(Calendar.DAY_OF_MONTH)));
		// Seconds are always written as 00, so the alarm is on a whole minute.
		bundle.putString("time", String.format("%02d%02d00", alarmTime.get(Calendar.HOUR_OF_DAY), alarmTime.get(Calendar.MINUTE)));
		long profileId = App.mDb.getProfileFromMsg(context, msg);
		String profileName = null;
		DbAdapter.ProfileCursor cur = App.mDb.getProfiles(profileId);
		if (cur != null) {
			profileName = cur.getColName();
			cur.close();
		}
		// Example: with profile "Work", a message "Work meeting" becomes " meeting".
		if (!Util.isEmpty(profileName)) {
			msg = msg.replace(profileName, "");
		}
		bundle.putLong("profile_id", profileId);
		bundle.putString("name", name);
		bundle.putString("msg", msg);
		bundle.putBoolean("safeAlarm", false);
		Util.setPower(context, true);
		Long id = App.mDb.createSystemAlarm(bundle);
		if (id >= 0) {
            Util.displayAlarmTime(context, App.mDb.getAlarmTime(id, false));
    		scheduleNextAlarmKeepOngoing(context);
			return true;
		} else {
			ToastManager.displayToastLong(context, R.string.msg_alarm_disabled, true);
			return false;
		}
	}
	
    /**
     * Accepts only a non-zero time within 30 minutes either side of now; anything else is logged
     * and rejected.
     */
    public boolean alarmTimeIsCurrent() {
        boolean valid = (mTime != 0 && mTime > System.currentTimeMillis() - 30*60*1000 && mTime < System.currentTimeMillis() + 30*60*1000);
        if (!valid) {
            Log.e(getClass(), null, new RuntimeException("alarm time " + Util.getLogMilliTimeStr(mTime) + " rejected, now " + Util.getLogMilliTimeStr(System.currentTimeMillis())));
        }
        return valid;
    }

    /**
     * Broadcasts three display lines for the widget: name, date and time for any real alarm type,
     * or two fixed no-alarm lines with an empty third for NONE.
     */
    public static void sendAlarmInfoToWidget(Context context, AlarmType alarmType, long alarmTime, String alarmName) {
		String line1 = "-";
		String line2 = "";
		String line3 = "";
		Log.d(Alarm.class, "sending com.solvinex.android.gentlealarm.ALARM_INFO");
		switch (alarmType) {
		case PRE_ALARM:
		case BATTERY_ALARM:
		case MAIN_ALARM:
		case SNOOZE:
		case SAFE_ALARM:
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(alarmTime);
			line1 = alarmName;
			line2 = App.mDateFormat.getWidgetDate(cal);
			line3 = App.mDateFormat.getTimeWithAmPm(cal);
			break;
		case NONE:
			line1 = context.getString(R.string.widget_no_alarm_scheduled_line_1);
			line2 = context.getString(R.string.widget_no_alarm_scheduled_line_2);
			break;
		}
		Intent intent = new Intent("com.solvinex.android.gentlealarm.ALARM_INFO");
		intent.putExtra("package", context.getPackageName());
		intent.putExtra("time", alarmTime);
		intent.putExtra("color", Preferences.getPrefWidgetColor(context));
		intent.putExtra("bg", Preferences.getPrefWidgetBgColor(context));
		intent.putExtra("line1", line1);
		intent.putExtra("line2", line2);
		intent.putExtra("line3", line3);
		context.sendBroadcast(intent);
	}
		
	/**
	 * Sound settings for one playback: sound id, type, checksum string, URI, shuffle flag and
	 * volume, which setSafeAlarm sets to 50 or 100.
	 */
	private class MediaDetails {
		long id;
		Media.SoundType type;
		String chk;
		String uri;
		boolean shuffle;
		int volume;
		MediaDetails(long id, Media.SoundType type, String chk, String uri, boolean shuffle, int volume) {
			this.id = id;
			this.type = type; 
			this.chk = chk;
			this.uri = uri;
			this.shuffle = shuffle;
			this.volume = volume;
		}
	}
}
