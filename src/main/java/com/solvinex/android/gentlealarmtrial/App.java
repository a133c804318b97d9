/*
 * Holds process-wide settings and shared mutable state for the alarm app, and runs the startup
 * sequence when the process is created. onCreate sets things up in a fixed order: crash reporting,
 * data folders and logging, analytics, UI locale, version bookkeeping, then the database,
 * encryption, wake lock and display helpers. Other code reads and writes the public static fields
 * directly. The brightness helpers share mLastBrightness, so setBrightness reapplies a level only
 * when it differs from the last one. Locale, root status and the database handle are cached in
 * statics and rebuilt only by updateConfigLang, the first isDeviceRooted call, and reloadDb.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends Application {

	public static final boolean TRIAL_VERSION = true;
	public static final boolean SHOW_AMAZON_ADS = true;
	public static final boolean BETA_VERSION = false;
	public static final boolean USE_GOOGLE_ANALYTICS = true;
	public static final boolean USE_FABRIC = true;
	
	public static final String SLEEPMETER = "com.squalllinesoftware.android.applications.sleepmeter.action.RECORD";
	public static final String SLEEPMETER_WAKETIME = "sleepmeter.waketime";
	public static final String SLEEPMETER_BEDTIME = "sleepmeter.bedtime";
	public static final String LOCKSCREEN_SOUND = "lockscreen_sounds_enabled"; 
	public static final String AMAZON_ALL = "http://www.amazon.com/gp/mas/dl/android?s=examplevendor";
	
	public static final String INTENT_DISMISS = "com.solvinex.android.gentlealarmtrial.ACTION_DISMISS";
	public static final String INTENT_SNOOZE = "com.solvinex.android.gentlealarmtrial.ACTION_SNOOZE";
	public static final String INTENT_START_NIGHTDISPLAY = "com.solvinex.android.gentlealarmtrial.START_NIGHTDISPLAY";
	public static final String INTENT_END_NIGHTDISPLAY = "com.solvinex.android.gentlealarmtrial.END_NIGHTDISPLAY";
	public static final String EVENT_NIGHTDISPLAY_ON = "com.solvinex.android.gentlealarmtrial.EVENT_NIGHTDISPLAY_ON";
	public static final String EVENT_NIGHTDISPLAY_OFF = "com.solvinex.android.gentlealarmtrial.EVENT_NIGHTDISPLAY_OFF";

	public static final String ICON_ALERT = "com.solvinex.android.gentlealarmtrial.ICON_ALERT";
	public static final String ALARM_ALERT = "com.solvinex.android.gentlealarmtrial.ALARM_ALERT";
	public static final String ALARM_BEGIN = "com.solvinex.android.gentlealarm.ALARM_BEGIN";
	public static final String ALARM_DISMISSED = "com.solvinex.android.gentlealarm.ALARM_DISMISSED";
	public static final String ALARM_SNOOZED = "com.solvinex.android.gentlealarm.ALARM_SNOOZED";
	public static final String ALARM_INFO = "com.solvinex.android.gentlealarm.ALARM_INFO";
	public static final String ALARM_FINISHED = "com.solvinex.android.gentlealarmtrial.ALARM_FINISHED";
	
	public static final String ALARM_INTENT_EXTRA = "com.solvinex.android.gentlealarmtrial.EXTRA_ALARM";
	
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TIME = "time";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PROFILE = "profile";
	public static final String EXTRA_TEST = "test";
	public static final String EXTRA_LAST_ALARMTIME = "lastalarmtime";
	public static final String EXTRA_DISPLAYTIME = "displaytime";
	public static final String EXTRA_WAKELOCK = "wakelock";
	
	public static final String PACKAGE = "com.solvinex.android.gentlealarmtrial";
	public static final String PACKAGE_FULL = "com.solvinex.android.gentlealarm";
	public static final String PACKAGE_WIDGET = "com.solvinex.android.gentlealarmwidget";
	public static final String ANDROID_MARKET = "http://market.android.com/search?q=pub:examplevendor";
	public static final String ANDROID_MARKET_WIDGET = "http://market.android.com/details?id=com.solvinex.android.gentlealarmwidget";
	public static final String APP_DATA = "data/com.solvinex.android.gentlealarm";
	public static final String APP_DATA_OLD = "solvinex/gentlealarm";

	public static final String DEATH = "20260101";
	public static final String LOGFILE = "log_trial.txt";
	public static final String LOG_DEBUG_FULL = "debug_full.log";
	public static final String LOG_DEBUG_SHORT = "debug_short.log";
	public static final String LOG_SDCARD_ALARM = "gentlealarm.log";
	public static final String DB_BACKUP = "backup.db";
	public static final String APK_WIDGET = "widget.apk";
	public static final String BACKUP_SETTINGS = "backup.json";
	public static final String FORUM = "http://m.vendor.example/phpBB3/index.php";
	
	public static final String APK_UPDATE = "update.apk";
	/**
	 * DISTRO is a compile-time choice, and the feature flags below are derived from it, so
	 * changing this one line switches them together.
	 */
	public enum Distribution { GOOGLE, PAYPAL, AMAZON }
	public static final Distribution DISTRO = Distribution.GOOGLE;

	/**
	 * With DISTRO set to GOOGLE, all four of these flags evaluate to true.
	 */
	public static final boolean SHOW_FORUM = DISTRO == Distribution.GOOGLE || DISTRO == Distribution.PAYPAL;
	public static final boolean SHOW_SOLVINEX_ADS = DISTRO == Distribution.GOOGLE || DISTRO == Distribution.PAYPAL;
	public static final boolean SHOW_GOOGLE_ADS = DISTRO == Distribution.GOOGLE || DISTRO == Distribution.PAYPAL;
	public static final boolean SHOW_PAYPAL_ADS = DISTRO == Distribution.GOOGLE || DISTRO == Distribution.PAYPAL;

	public static final boolean USE_PAYPAL_KEY_SERVER = false; 
	/**
	 * True only for the PAYPAL distribution, so it is false with the current DISTRO.
	 */
	public static final boolean USE_UPDATE_SERVER_APP = DISTRO == Distribution.PAYPAL; 

	public static int NOTIFICATION_ALARM = 1;
	public static int NOTIFICATION_DOWNLOAD = 2;
	public static int NOTIFICATION_MISSED_ALARM = 3;
	public static int NOTIFICATION_ALARM_PLAYING = 4;
	
	public static final String URL_POOL = "http://vendor.example/downloads/pool_ga.txt";
	public static final String URL_UPDATE = "http://www.vendor.example/downloads/GentleAlarm_PP.apk";
	public static final String URL_WIDGET = "http://www.vendor.example/downloads/GentleAlarmWidget.apk";
	public static final String URL_SOUNDS = "http://www.vendor.example/downloads/sounds/";
	public static final String URL_CFG = "http://vendor.example/status/ga.cfg";
	public static final String URL_PUSH_MSG = "http://vendor.example/status/";
	public static final String URL_VERSION_CNT = "http://vendor.example/status/ver_ga2.txt";
	public static final String URL_VERSION_INFO = "http://vendor.example/status/verInfo_ga.txt";
	
	public static final int NUM_NATURE_SOUNDS = 12;

	public static long mAlarmSet = 0; // system time on the latest alarm set
	public static Locale mLocale = null;
	public static String mLocaleStr = null;
	public static DbAdapter mDb = null;
	/**
	 * Set from validateDb each time the database adapter is created, both in onCreate and in
	 * reloadDb.
	 */
	public static boolean mDbValid;
	public static Encryption mEncryption = null;
	public static UtilDateFormat mDateFormat = null;
	public static boolean mIsUpdate = false;
	public static boolean mIsNewInstall = false;
	public static boolean mAlarmLaunchedExternalApp = false;
	public static boolean mAlarmUIActive = false;
	public static boolean mMainScreenMustRestart = false;
	public static boolean mIsDeviceRooted = false;
	public static boolean mIsDeviceRootedInitialized = false;
	public static AlarmIntentInfo mAlarmIntentInfo = null;
	
	private static Tracker mTracker = null;
	private static Display.DisplayID mCurrentActivity = null;
	public static WakeLock mWakeLock = null;
	public static int mSnoozedForSeconds = 0;
	public static int mAmbientLight = 0;
	public static DownloadManager.Result mDownloadResult;

	public static boolean mNightdisplayActive = false;
	public static boolean mNightdisplayKeepChangesActive = false;
	public static boolean mNightdisplayFlightmodeActive = false;
	public static boolean mNightdisplayVolumeActive = false;
	public static boolean mNightdisplayRingermodeActive = false;
	public static boolean mNightdisplayRingermodeChanged = false;
	public static boolean mNightdisplayMuteNotifOrigFollowsRinger = false;
	public static int mNightdisplayMuteNotifOrigVolume;
	public static int mNightdisplayMuteNotifOrigVibrate;
	public static int mNightdisplayRingermodeOrig;
	public static int mNightdisplayKeyguardId;
	public static int mNightdisplayWakelockId;

	public static Display mDisplay = null;
	/**
	 * Both sizes stay 0 until setDisplayMetrics runs, and getDisplaySizeFactor then returns 0.7
	 * because 0 is at most 320.
	 */
	public static int mDisplayMaxSize = 0;
	public static int mDisplayMinSize = 0;
	public static final int MAX_DISPLAY_BRIGHTNESS = 20;
	public static boolean mLockScreenSound = false;
	public static int mMediaStreamVolumeBackup = 0;
	public static int mMediaStreamVolumeBackupCnt = 0;
	public static int mAlarmStreamVolumeBackup = 0;
	public static int mAlarmStreamVolumeBackupCnt = 0;
	/**
	 * -1 means no level has been applied yet, so the next setBrightness call always applies its
	 * level; darkenDisplay resets it to -1 for the same effect.
	 */
	public static int mLastBrightness = -1;
	
	public static final int LED_RADIUS = 10;
	public static final int WIDGET_VERSION = 9;

	@SuppressWarnings("unused")
	@Override
	public void onCreate() {
		super.onCreate();
		// Crash reporting is started before anything else in onCreate, so it is already active for
		// the remaining startup steps.
		if (USE_FABRIC) {
			Fabric.with(this, new Crashlytics());
		}
		// Any failure while loading the class is swallowed, so startup continues even if the
		// preload does nothing.
		try {
			// preload the AsyncTask class
			Class.forName("android.os.AsyncTask");
		} catch(Throwable t) {}
		// init data folders
		Log.setContext(this, true);
		// The directory tree update sits between two Log.setContext calls, one with true and one
		// with false, and the first log line of onCreate is written only after both have run.
		DownloadManager.updateDirectoryTree(this);
		Log.setContext(this, false);
		Log.i(getClass(), "onCreateStart");

		if (USE_GOOGLE_ANALYTICS) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.setDryRun(false);
			analytics.getLogger().setLogLevel(1); // info level
			// mTracker stays null when analytics is turned off, and getTracker then returns null.
			mTracker = analytics.newTracker(R.xml.analytics_app_tracker);
		}
		if (USE_FABRIC) {
			Crashlytics.setString("email", Preferences.getVSEmail(this));
			Crashlytics.setString("distro", VersionInfo.getVersionApp(this, false));
		}
		// set the configured language
		App.updateConfigLang(getBaseContext());
		// create the date format object
		mDateFormat = new UtilDateFormat(this);
		// A new install is detected only by the absence of the database file named GentleAlarm.
		mIsNewInstall = ! this.getDatabasePath("GentleAlarm").exists();
		// show the welcome info on a new install
		if (mIsNewInstall) {
			Log.i(getClass(), "new install");
			setWelcomeInfo(true, false);
		}
		// check the versions
		int oldVersion = Preferences.getVSOldVersion(this);
		int newVersion = VersionInfo.getVersionCodeApp(this);
		// The current version code is stored before update() runs, so the next start sees equal
		// versions and does not count as an update again.
		Preferences.setVSOldVersion(this, newVersion);
		// A stored version of 0 means no earlier version was recorded. For example, old 0 and new
		// 25 gives no update, while old 24 and new 25 gives mIsUpdate true and sets the update
		// welcome flag.
		if (oldVersion == 0) {
			mIsUpdate = false;
		} else {
			mIsUpdate = oldVersion != newVersion;
		}
		update(oldVersion, newVersion);
		if (mIsUpdate) {
			setWelcomeInfo(false, true);
		}
		// init database
		initDb(this);
		// Whatever validateDb returns is kept in mDbValid for other code to check; onCreate
		// continues either way.
		mDbValid = mDb.validateDb();
		mEncryption = new Encryption(this);
		mEncryption.init(this);
		mWakeLock = new WakeLock();
		mDisplay = new Display();
		// disable flightmode if no SU is granted
		if (Util.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (! isDeviceRooted()) {
				Preferences.setXMLPrefBool(this, "flightmode", false);
			}
		}
		// All night display state starts fresh in a new process, including the keep-changes flag,
		// which resetNightdisplaySettings itself does not clear.
		resetNightdisplaySettings();
		mNightdisplayKeepChangesActive = false;
		// set the main flag to false
		mMainScreenMustRestart = false;
		Log.i(getClass(), "onCreateEnd");
	}

	public static Tracker getTracker() {
		return mTracker;
	}

	public static void initDb(Context con) {
		mDb = new DbAdapter(con);
	}
	
	@Override
	public void onTerminate() {
		Log.i(getClass(), "onTerminate");
		// The adapter exists only after initDb, so the null check protects a termination that
		// happens before the database was opened.
		if (mDb != null) {
			mDb.close();
		}
		super.onTerminate();
	}

	/**
	 * Both retained info flags are written each time, so the install and update notices exclude
	 * each other for a single call.
	 */
	private void setWelcomeInfo(boolean isNew, boolean isUpdate) {
		Dialog_Info.setBoolInfoRetained(this, Dialog_Info.Info.install, isNew);
		Dialog_Info.setBoolInfoRetained(this, Dialog_Info.Info.update, isUpdate);
	}
	
	/**
	 * Normalises the stored grace period and clears stored permissions whenever the version code
	 * changes, including the first recorded version (old 0).
	 */
	private void update(int oldVersion, int newVersion) {
		Log.i(Util.class, "update " + oldVersion + " " + newVersion);
		long graceTime = Preferences.getPrefGracePeriod(this);
		long now = System.currentTimeMillis();
		// grace period is at most 8 days
		if (graceTime != 0L && (graceTime < now || graceTime > now + 691200000L)) {
			Preferences.setPrefGracePeriod(this, 0L);
		}
		// On an upgrade from a known version, if the key-server flag is on and permissions are
		// stored, an 8-day grace period starts before the permissions are wiped to an empty
		// string.
		if (newVersion != oldVersion) {
			if (oldVersion != 0) {
				if (USE_PAYPAL_KEY_SERVER) {
					if (! "".equals(Preferences.getVSPermissions(this))) {
						Preferences.setPrefGracePeriod(this, now + 691200000L);
					}
				}
			}
			// on any version change delete the app permissions
			Preferences.setVSPermissions(this, "");
		}
	}

	/**
	 * The root check runs at most once per process, and its result is cached in mIsDeviceRooted
	 * behind the initialized flag.
	 */
	public static boolean isDeviceRooted() {
		if (! mIsDeviceRootedInitialized) {
			// check once for root permissions
			Root root = new Root();
			mIsDeviceRooted = root.isDeviceRooted();
			mIsDeviceRootedInitialized = true;
		}
		return mIsDeviceRooted;
	}
	
	public static void setCurrentActivity(Display.DisplayID id) {
		mCurrentActivity = id;
	}

	/**
	 * Falls back to MAIN when no screen has registered itself yet.
	 */
	public static Display.DisplayID getCurrentActivity() {
		if (mCurrentActivity == null) {
			return Display.DisplayID.MAIN; // assume the main screen
		}
		return mCurrentActivity;
	}

	/**
	 * Closes any open adapter before replacing it, then revalidates, so mDb and mDbValid always
	 * describe the same adapter.
	 */
	public static void reloadDb(Context con) {
		if (mDb != null) {
			mDb.close();
		}
		initDb(con);
		mDbValid = mDb.validateDb();	
	}

	/**
	 * Stores the longer and the shorter screen side, so the values do not depend on orientation;
	 * for example, 1080×1920 gives max 1920 and min 1080.
	 */
	public static void setDisplayMetrics(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDisplayMaxSize = Math.max(metrics.heightPixels, metrics.widthPixels);
		mDisplayMinSize = Math.min(metrics.heightPixels, metrics.widthPixels);
	}

	/**
	 * The checks run in order and the later one wins: a shorter side of 720 gives 1.0, 480 gives
	 * 0.9, and 320 or less gives 0.7.
	 */
	public static float getDisplaySizeFactor() {
		float factor = 1.0f;
		if (mDisplayMinSize <= 480) {
			factor = 0.9f;
		}
		if (mDisplayMinSize <= 320) {
			factor = 0.7f;
		}
		return factor;
	}

	/**
	 * Sets the window to a fixed 0.1 brightness and forgets the last level, so the next
	 * setBrightness call reapplies its level even if it has not changed.
	 */
	public static void darkenDisplay(Window window) {
		Log.d(Util.class, "darkenDisplay");
		mLastBrightness = -1;
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = 0.1f;
		window.setAttributes(lp);
	}
	
	public static void setDisplayHardwareBrightness(int brightness, Window window) {
		if (brightness != mLastBrightness) {
			Log.i(App.class, "setDisplayHardwareBrightness " + brightness);
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		// Maps the 0–20 scale onto the window's 0.1–1.0 range. For example, 10 gives 0.5, 1 gives
		// 0.05 which is raised to 0.1, and 25 gives 1.25 which is capped at 1.0.
		lp.screenBrightness = Math.min(Math.max(0.1f, (float)brightness / App.MAX_DISPLAY_BRIGHTNESS), 1.0f);
		window.setAttributes(lp);
	}
	
	public static void setDisplayFilterBrightness(int brightness, View vRootBg, View vRootFg) {
		final int MAX_BRIGHTNESS = 200;
		// Builds a black overlay whose alpha falls as brightness rises, alpha = 200 − 10 ×
		// brightness. For example, 0 gives 200 (darkest), 5 gives 150, and 20 gives 0
		// (transparent).
		int col = Color.argb(MAX_BRIGHTNESS - (MAX_BRIGHTNESS * brightness / MAX_DISPLAY_BRIGHTNESS), 0, 0, 0);
		vRootBg.setBackgroundColor(col);
		vRootFg.setBackgroundColor(col);
		if (brightness != mLastBrightness) {
			Log.i(App.class, "setDisplayFilterBrightness " + brightness 
					+ ", " + String.format(Locale.ENGLISH, "%x", col));
		}
	}
	
	/**
	 * Applies the hardware level and the overlay together, but only when the adjusted level
	 * differs from the last one. Returns true when the level crosses the threshold of 10 in either
	 * direction.
	 */
	public static boolean setBrightness(int brightnessRaw, boolean useHardwareBrightness, Window window, View vRootBg, View vRootFg) {
		boolean changedMode = false;
		int brightness = getAdjustedBrightness(useHardwareBrightness, brightnessRaw);
		if (brightness != mLastBrightness) {
			Log.i(App.class, "brightness " + brightnessRaw);
			// set display hardware brightness
			App.setDisplayHardwareBrightness(brightness, window);
			// set display brightness using the adjusting layer
			App.setDisplayFilterBrightness(brightness, vRootBg, vRootFg);
			
			// Example: going from 8 to 12, or from 12 to 10, reports a mode change. Because
			// mLastBrightness starts at -1, the first level above 10 also reports one.
			if (brightness > 10 && mLastBrightness <= 10
					|| brightness <= 10 && mLastBrightness > 10) {
				changedMode = true;
			}
			String changedStr = (changedMode ? "!!" : "");
			Log.i(App.class, "adj raw " + brightnessRaw + ", brightness " + brightness  + ", old " + mLastBrightness + ", " + changedStr);
			mLastBrightness = brightness;
		}
		return changedMode;
	}

	public static int getAdjustedBrightness(boolean useHardwareBrightness, int brightness) {
		int adjustedBrightness = brightness;
		// In hardware mode, ambient light sets a lower limit; for example, ambient 8 and a
		// requested 3 gives 8. Otherwise the requested value is used unchanged.
		if (useHardwareBrightness) {
			adjustedBrightness = Math.max(App.mAmbientLight, brightness);
		}
		return adjustedBrightness;
	}
	
	public static void updateConfigLang(Context mContext) {
		String lang = Preferences.getVSLocale(mContext);
		Log.i(App.class, "updateConfigLang " + lang);
		try {
			// The locale is rebuilt only on the first call or when the stored language string
			// differs from the cached one; the resource configuration below is still updated on
			// every call.
			if (mLocaleStr == null
					|| ! "".equals(mLocaleStr) && ! mLocaleStr.equals(lang)) {
				// new locale string
				if ("system".equals(lang)) {
					// system language
					mLocale = Locale.getDefault();
				} else {
					// configured language
					if (lang.length() >= 5) {
						// Strings of five or more characters are split into a language and a
						// country. For example, "pt_BR" becomes language "pt" and country "br",
						// while shorter strings such as "de" are used as the language alone.
						mLocale = new Locale(lang.substring(0, 2), lang.substring(3, 5).toLowerCase(Locale.US));
					} else {
						mLocale = new Locale(lang);
					}
				}
				mLocaleStr = lang;
			}
			// Any exception from parsing or from updating resources is only logged, and the
			// previous locale stays in effect.
			Configuration config = mContext.getResources().getConfiguration();
			config.locale = mLocale;
			mContext.getResources().updateConfiguration(config, null);
			Log.i(App.class, "updateConfigLang " + mLocale.getLanguage());
		} catch(Exception ex) {
			Log.e(App.class, "updateConfigLang", ex);
		}
		if (USE_FABRIC) {
			Crashlytics.setString("lang", mLocaleStr);
		}
	}
	
	/**
	 * The two ids are reset to -1 and the saved ringer mode to normal, and all active and changed
	 * flags are cleared.
	 */
	public static void resetNightdisplaySettings() {
		mNightdisplayKeyguardId = -1;
		mNightdisplayWakelockId = -1;
		mNightdisplayRingermodeOrig = AudioManager.RINGER_MODE_NORMAL;
		mNightdisplayFlightmodeActive = false;
		mNightdisplayVolumeActive = false;
		mNightdisplayRingermodeActive = false;
		mNightdisplayRingermodeChanged = false;
	}
}
