/*
 * Stores and reads the app's settings in Android's default SharedPreferences through typed static
 * getters and setters, each a thin wrapper over a small set of generic get and set helpers keyed
 * by the string constants below. Getters supply a default when a key is absent, and some force a
 * fixed result on Lollipop and later whatever is stored. The generic setters skip null values, so
 * passing null leaves the stored value as it was. savePreferences gathers the values the getters
 * return, with defaults and clamps already applied, into a JSON object tagged with the app version
 * code and writes it to backup.json. loadPreferences parses that file and pushes each value back
 * through the setters, so keys missing from the file are skipped rather than reset. EULA
 * acceptance lives in a separate preference file named "eula" that the backup does not touch.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keys, defaults and accessors for the app's SharedPreferences,
 * plus backup and restore of the settings as a JSON file.
 */
public class Preferences {

  /**
   * VOLATILE SETTINGS
   */
  public static final String PREFERENCES_EULA = "eula";
  /**
   * Key inside the separate "eula" preference file, not the default store, so it is never part of
   * the JSON backup.
   */
  public static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
  public static final String PREFERENCE_EULA_DATE = "eula.date";

  /**
   * Private keys reached only through the getVS and setVS methods below; several share their
   * string with public DB_ constants ("email", "power", "version", "ver_check", "last_init" and
   * others), so both names read and write the same entry.
   */
  private static final String _VS_ID = "id";
  private static final String _VS_TYPE = "type";
  private static final String _VS_TIME = "time";
  private static final String _VS_LAST_ALARM_TIME = "lastalarmtime";
  private static final String _VS_DISPLAY_TIME = "displaytime";
  private static final String _VS_PLAY_AS_TEST = "test";

  private static final String _VS_EMAIL = "email";
  private static final String _VS_LOCALE = "locale";
  private static final String _VS_POWER = "power";
  private static final String _VS_USERGUIDE_SHOWN = "userguide";

  private static final String _VS_ALARM_CNT_SNOOZES = "cntSnoozes";
  private static final String _VS_ALARM_TIME_BEGIN = "timeBegin";
  private static final String _VS_INFO_PANEL = "info";
  private static final String _VS_INFO_PUSH = "info_push";
  private static final String _VS_LAST_RECEIVER_INIT = "last_init";
  private static final String _VS_LAST_VERSION_CHECK = "ver_check";
  private static final String _VS_OLD_VERSION = "version";
  private static final String _VS_ONLINE_VERSION = "online_ver";
  private static final String _VS_PERMISSIONS = "permissions";


  /**
   * Returns -1 when no id has been stored; because getPrefLong returns a primitive, the boxed
   * result is never null.
   */
  public static Long getVSId(Context c) {
    return getPrefLong(c, _VS_ID, -1L);
  }
  public static Alarm.AlarmType getVSType(Context c) {
    // The type is stored as its enum ordinal and turned back by indexing values(), so reordering
    // AlarmType constants remaps saved types, and a stored number outside the ordinal range throws
    // ArrayIndexOutOfBoundsException. With nothing stored, NONE is returned.
    return Alarm.AlarmType.values()[getPrefInt(c, _VS_TYPE, Alarm.AlarmType.NONE.ordinal())];
  }
  public static Long getVSTime(Context c) {
    return getPrefLong(c, _VS_TIME, -1L);
  }
  public static Long getVSLastAlarmTime(Context c) {
    // Returns -1 when no last alarm time has been stored.
    return getPrefLong(c, _VS_LAST_ALARM_TIME, -1L);
  }
  public static Long getVSDisplayTime(Context c) {
    // Returns -1 when no display time has been stored.
    return getPrefLong(c, _VS_DISPLAY_TIME, -1L);
  }
  public static boolean getVSPlayAsTest(Context c) {
    return getPrefBool(c, _VS_PLAY_AS_TEST, false);
  }
  public static void setVSId(Context c, Long val) {
    // A null id leaves the previously stored id in place instead of clearing it; the same null
    // rule holds for every VS setter below.
    if (val !=null) setPrefLong(c, _VS_ID, val);
  }
  public static void setVSType(Context c, Alarm.AlarmType val) {
    // Writes the ordinal that getVSType indexes back into AlarmType.values().
    if (val !=null) setPrefInt(c, _VS_TYPE, val.ordinal());
  }
  public static void setVSTime(Context c, Long val) {
    if (val !=null) setPrefLong(c, _VS_TIME, val);
  }
  public static void setVSLastAlarmTime(Context c, Long val) {
    if (val !=null) setPrefLong(c, _VS_LAST_ALARM_TIME, val);
  }
  public static void setVSDisplayTime(Context c, Long val) {
    if (val !=null) setPrefLong(c, _VS_DISPLAY_TIME, val);
  }
  public static void setVSPlayAsTest(Context c, Boolean val) {
    if (val !=null) setPrefBool(c, _VS_PLAY_AS_TEST, val);
  }

  public static String getVSEmail(Context c) {
    // Empty string when unset; getOrigPrefEmail reads this same "email" key and only then falls
    // back to an older preference file.
    return getPrefStr(c, _VS_EMAIL, "");
  }
  public static String getVSLocale(Context c) {
    // Returns the literal "system" when no locale has been stored.
    return getPrefStr(c, _VS_LOCALE, "system");
  }
  public static boolean getVSPower(Context c) {
    // Defaults to true when unset; getOrigPrefPower reads the same "power" key with the same
    // default, so both return the same value.
    return getPrefBool(c, _VS_POWER, true);
  }
  public static boolean getVSUserguideShown(Context c) {
    return getPrefBool(c, _VS_USERGUIDE_SHOWN, false);
  }
  public static void setVSEmail(Context c, String val) {
    if (val !=null) setPrefStr(c, _VS_EMAIL, val);
  }
  public static void setVSLocale(Context c, String val) {
    if (val !=null) setPrefStr(c, _VS_LOCALE, val);
  }
  public static void setVSPower(Context c, Boolean val) {
    if (val !=null) setPrefBool(c, _VS_POWER, val);
  }
  public static void setVSUserguideShown(Context c, Boolean val) {
    if (val !=null) setPrefBool(c, _VS_USERGUIDE_SHOWN, val);
  }

  public static int getVSAlarmCntSnoozes(Context c) {
    // Snooze count starts at 0 when unset.
    return getPrefInt(c, _VS_ALARM_CNT_SNOOZES, 0);
  }
  public static long getVSAlarmTimeBegin(Context c) {
    return getPrefLong(c, _VS_ALARM_TIME_BEGIN, 0);
  }
  public static int getVSInfoPanel(Context c) {
    // With nothing stored, the result is 65535, which is 0xFFFF with all sixteen low bits set.
    return getPrefInt(c, _VS_INFO_PANEL, 65535);
  }
  public static int getVSInfoPush(Context c) {
    return getPrefInt(c, _VS_INFO_PUSH, 0);
  }
  public static long getVSLastReceiverInit(Context c) {
    return getPrefLong(c, _VS_LAST_RECEIVER_INIT, 0);
  }
  public static long getVSLastVersionCheck(Context c) {
    return getPrefLong(c, _VS_LAST_VERSION_CHECK, 0);
  }
  public static int getVSOldVersion(Context c) {
    return getPrefInt(c, _VS_OLD_VERSION, 0);
  }
  public static String getVSOnlineVersion(Context c) {
    return getPrefStr(c, _VS_ONLINE_VERSION, "");
  }
  public static String getVSPermissions(Context c) {
    return getPrefStr(c, _VS_PERMISSIONS, "");
  }
  public static void setVSAlarmCntSnoozes(Context c, Integer val) {
    if(val != null) setPrefInt(c, _VS_ALARM_CNT_SNOOZES, val);
  }
  public static void setVSAlarmTimeBegin(Context c, Long val) {
    if(val != null) setPrefLong(c, _VS_ALARM_TIME_BEGIN, val);
  }
  public static void setVSInfoPanel(Context c, Integer val) {
    if(val != null) setPrefInt(c, _VS_INFO_PANEL, val);
  }
  public static void setVSInfoPush(Context c, Integer val) {
    if(val != null) setPrefInt(c, _VS_INFO_PUSH, val);
  }
  public static void setVSLastReceiverInit(Context c, Long val) {
    if(val != null) setPrefLong(c, _VS_LAST_RECEIVER_INIT, val);
  }
  public static void setVSLastVersionCheck(Context c, Long val) {
    if(val != null) setPrefLong(c, _VS_LAST_VERSION_CHECK, val);
  }
  public static void setVSOldVersion(Context c, Integer val) {
    if(val != null) setPrefInt(c, _VS_OLD_VERSION, val);
  }
  public static void setVSOnlineVersion(Context c, String val) {
    if(val != null) setPrefStr(c, _VS_ONLINE_VERSION, val);
  }
  public static void setVSPermissions(Context c, String val) {
    if(val != null) setPrefStr(c, _VS_PERMISSIONS, val);
  }

  public static boolean getVSEula(Context c) {
    // Reads from the private "eula" file rather than the default store, and reports false until
    // setVSEula has run.
    return c.getSharedPreferences(PREFERENCES_EULA,Context.MODE_PRIVATE).getBoolean(PREFERENCE_EULA_ACCEPTED, false);
  }
  public static void setVSEula (Context c) {
    // Opens the same private "eula" file that getVSEula reads.
    SharedPreferences pref = c.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
    // Two separate synchronous commits: the accepted flag is written first, then the acceptance
    // time in milliseconds since the epoch from System.currentTimeMillis.
    pref.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
    pref.edit().putLong(PREFERENCE_EULA_DATE, System.currentTimeMillis()).commit();
  }


  /**
   * XML PREFERENCES
   */
  public static final String XML_STR_DEBUGCHOICE = "debugchoice";
  /**
   * These XML_ keys belong to the default store too: the getXMLPref getters read them with
   * getPrefBool or getPrefStr, and loadPreferences writes them with setXMLPref*, all on the same
   * SharedPreferences file.
   */
  public static final String XML_BOOL_ALARM_STREAM = "alarm_stream";
  public static final String XML_BOOL_BATTERY_25_DISPLAY = "battery_25_display";
  public static final String XML_BOOL_BATTERY_25_FLIGHTMODE = "battery_25_flightmode";
  public static final String XML_BOOL_BATTERY_10 = "battery_10";
  public static final String XML_BOOL_CONFIRM_ON_DISMISS = "confirm_on_dismiss";
  public static final String XML_BOOL_DEBUG = "debug";
  public static final String XML_BOOL_DISMISS_ALARM_KILLS_NIGHTDISPLAY = "dismissing_alarm_kills_nd";
  public static final String XML_BOOL_FLIGHTMODE = "flightmode";
  public static final String XML_BOOL_FLIP_SNOOZE = "flip_snooze";
  public static final String XML_BOOL_MUTE_NOTIFICATIONS = "mute_notifications";
  public static final String XML_BOOL_LIGHTSENSOR = "light_snsr";
  public static final String XML_BOOL_NIGHTDISPLAY_STATUS = "nightdisplay_status";
  public static final String XML_BOOL_NIGHTDISPLAY_TRIGGERS_SLEEPBOT = "nd_triggers_sb";
  public static final String XML_BOOL_NIGHTDISPLAY_PRIORITY = "priority";
  public static final String XML_BOOL_NIGHTDISPLAY_ALARMSONLY = "alarmsonly";
  public static final String XML_BOOL_OVERRIDE_NO_INTERRUPTIONS = "override_no_interruptions";
  public static final String XML_BOOL_RADIOLINE_CONT = "rl_cont";
  public static final String XML_BOOL_SHAKE_DISMISS = "shake_dismiss";
  public static final String XML_BOOL_SHOW_STATUS = "show_status";
  public static final String XML_BOOL_SLEEPBOT = "sb";
  public static final String XML_BOOL_SNOOZE_VIBRATE = "snooze_vibrate";
  public static final String XML_BOOL_TTS = "tts";
  public static final String XML_BOOL_TTS_SNOOZE = "tts_snooze";
  public static final String XML_BOOL_VISUALLY_IMPAIRED = "visually_impaired";
  /**
   * Puzzle keys hold their numbers as strings, which the getters parse with Integer.parseInt, so a
   * stored value that is not numeric throws NumberFormatException.
   */
  public static final String XML_STR_PUZZLE_DOTS_PATH_LENGTH = "captcha_path_length";
  public static final String XML_STR_PUZZLE_DOTS_SHOW_SPEED = "captcha_show_speed";
  public static final String XML_STR_PUZZLE_MATH_CNT = "math_cnt";
  public static final String XML_STR_PUZZLE_MATH_TIME = "math_time";
  public static final String XML_STR_PUZZLE_MATH_DIFFICULTY = "math_diff";
  /**
   * Holds a long read with a default of 0 by getPrefLastReceiverAlarmChanged.
   */
  public static final String LAST_RECEIVER_ALARM_CHANGED = "alrm_changed";
  public static final String LONG_GRACE_PERIOD = "grace";
  public static final String LONG_BATTERY_ALARM_LAST = "bat_alrm_l";
  public static final String LONG_BATTERY_ALARM_NEXT = "bat_alrm_n";


  // SHARED PREFERENCES
  public static final String DOCK = "dock"; // int
  /**
   * Several constants in this block alias the same key string as later ones: DOCK and INT_DOCK are
   * both "dock", YIELD_RINGERMODE and INT_YIELD_RINGERMODE, ND_RINGERMODE and INT_ND_RINGERMODE,
   * TTS_ALARM and STR_TTS_ALARM, WIDGET_DATE and STR_WIDGET_DATE, WIDGET_LAUNCHMODE and
   * INT_WIDGET_LAUNCHMODE. Changing one string without the other splits a single setting into two
   * entries.
   */
  public static final String YIELD_RINGERMODE = "yield_ringermode"; // int
  public static final String ND_RINGERMODE = "nd_ringermode"; // int
  public static final String ND_SCREEN = "nd_screen"; // int

  /**
   * "notify" is a different key from INT_NOTIF ("notif"), which the notification getters and
   * setters use.
   */
  public static final String NOTIFICATION = "notify"; // int
  public static final String WIDGET_DATE = "widget_date"; // string
  public static final String WIDGET_LAUNCHMODE = "widget_launchmode"; // int
  public static final String TTS_ALARM = "tts_alarm"; // string
  public static final String TTS_DISMISS = "tts_dismiss"; // string
  public static final String TTS_NIGHTIDISPLAY = "tts_nightdisplay"; // string
  public static final String TTS_INFO = "tts_info"; // string

  public static final String INT_NM_DISPLAY = "nm_display";
  /**
   * Constants ending in an underscore are prefixes: callers append "land" or "port", a launcher
   * index, or a DisplayID ordinal to form the real key, as in "nm_textsize_land" or "bg_0".
   */
  public static final String INT_NM_TEXTSIZE_ = "nm_textsize_";
  public static final String INT_NM_VOLUME = "nm_volume";
  /**
   * Despite the INT_ prefix, the min and max volume keys are read and written as floats through
   * getPrefFloat and setPrefFloat.
   */
  public static final String INT_MIN_VOL = "min_vol";
  public static final String INT_MAX_VOL = "max_vol";
  public static final String INT_TTS_VOL_DISMISS = "tts_vol_dismiss";
  public static final String INT_UIINT = "ui_int";
  public static final String INT_TIMEPICKER_MODE = "timepicker";
  public static final String INT_BGINT_ = "bgint_";
  public static final String STR_BG_ = "bg_";
  public static final String STR_DATE = "date";
  public static final String STR_TIME = "timeformat";
  public static final String INT_TIME_COLOR_ = "time_color_";
  public static final String INT_ORIENT_ = "orient_";
  public static final String BOOL_QUICKALARM_MODE_TIME = "qa_mode_time";
  public static final String BOOL_QUICKALARM_SAFEALARM = "quickalarm_sa";
  public static final String INT_QUICKALARM_VALUE = "quickalarm_value";
  public static final String LONG_QUICKALARM_PROFILE = "quickalarm_profile"; // long
  public static final String INT_FONT = "font";
  /**
   * The storage flag is read and written only through getPrefStorageFlag and setPrefStorageFlag,
   * and savePreferences does not include it.
   */
  public static final String BOOL_STORAGE_FLAG = "storage_flag"; // internal flag
  public static final String BOOL_ALTERNATIVE_LOOPING = "alt_loop";
  public static final String BOOL_NOTIF_MISSED_ALARM = "notif_missed";
  public static final String BOOL_NOTIF_LOCKSCREEN = "notif_lockscreen";
  public static final String STR_ND_LAUNCHER_ = "nd_launch_";
  public static final String BOOL_MAIN_SCREEN_KEEP_ON = "mainscr_on";
  public static final String STR_TTS_ALARM = "tts_alarm"; // String
  public static final String STR_TTS_DISMISS = "tts_dismiss"; // String
  public static final String STR_TTS_NIGHTDISPLAY = "tts_nightdisplay"; // String
  public static final String BOOL_CHARGER_DOCK = "charger_dock";

  public static final String BOOL_DOCK_OFF = "dock_off";
  public static final String BOOL_DOCK_FIRSTTIME = "dock_ft";
  public static final String INT_TTS_VOL_RINGING = "tts_vol_ringing";
  public static final String INT_AD_PROVIDER = "ad_cfg";
  public static final String BOOL_NM_NEXTALARM = "nm_nextalarm";
  public static final String INT_NOTIF_ICON = "notif_icon";
  public static final String INT_NOTIF_PRIO = "notif_prio";
  public static final String INT_NOTIF = "notif";
  public static final String INT_ND_RINGERMODE = "nd_ringermode";
  public static final String INT_YIELD_RINGERMODE = "yield_ringermode";
  public static final String INT_BRIGHTNESS = "brightness";
  public static final String LONG_DEFAULT_PROFILE = "default_profile";
  public static final String INT_DOCK = "dock";
  public static final String INT_WIDGET_BG_COLOR = "widget_bg_color";
  public static final String INT_WIDGET_COLOR = "widget_color";
  public static final String STR_WIDGET_DATE = "widget_date";
  public static final String INT_WIDGET_LAUNCHMODE = "widget_launchmode";
  public static final int MIN_TTS_RINGING = 30;

  /**
   * ENUMERATIONS
   */
  public enum NightDisplayMode {AFTER_DELAY, STAY_ON, TOUCH, STAY_ON_SCREENBURN, UNUSED, KEEP_ALIVE}
  /**
   * The ordinals of these enums are what gets persisted (display mode, dock, widget launch mode,
   * notification mode), so reordering or inserting constants changes the meaning of values already
   * stored and of older backups.
   */
  public enum LaunchMode {NEVER, NIGHT_FROM_20_TO_6, NIGHT, MAIN,}
  public enum NotificationMode {ALWAYS, ONLY24HR, RIGHT, NEVER, ONLY12HR}

  public static NightDisplayMode getPrefNightmodeDisplay(Context c) {
    // With nothing stored, STAY_ON is returned; a stored int outside 0 to 5 throws
    // ArrayIndexOutOfBoundsException from the values() lookup.
    NightDisplayMode val = NightDisplayMode.values()[getPrefInt(c, Preferences.INT_NM_DISPLAY, NightDisplayMode.STAY_ON.ordinal())];
    // A stored UNUSED (ordinal 4) comes back as STAY_ON_SCREENBURN (ordinal 3), and
    // savePreferences saves that mapped ordinal, so a backup never contains 4.
    if (val == NightDisplayMode.UNUSED) val = NightDisplayMode.STAY_ON_SCREENBURN;
    return val;
  }
  public static boolean getPrefNightmodeNextAlarm(Context c) {
    return getPrefBool(c, Preferences.BOOL_NM_NEXTALARM, true);
  }
  public static int getPrefNightmodeRingermode(Context c) {
    // Before Lollipop the stored ringer mode is used, normal by default; on Lollipop and later the
    // stored value is ignored and RINGER_MODE_NORMAL is always returned.
    if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) {
      return getPrefInt(c, Preferences.INT_ND_RINGERMODE, AudioManager.RINGER_MODE_NORMAL);
    } else {
      return AudioManager.RINGER_MODE_NORMAL;
    }
  }
  public static String getPrefNightmodeLauncher(Context c, int idx) {
    // Launcher slots are separate keys such as "nd_launch_0"; an unset slot returns an empty
    // string.
    return getPrefStr(c, Preferences.STR_ND_LAUNCHER_ + idx, "");
  }
  public static int getPrefNightmodeTextsize(Context c, int orientation) {
    // Any orientation other than ORIENTATION_LANDSCAPE, including undefined, maps to the "port"
    // key, so there are only two stored sizes; 0 is returned when unset.
    return getPrefInt(c, Preferences.INT_NM_TEXTSIZE_ + (orientation==Configuration.ORIENTATION_LANDSCAPE?"land":"port"), 0);
  }
  public static int getPrefNightmodeVolume(Context c) {
    return getPrefInt(c, Preferences.INT_NM_VOLUME, 50);
  }
  public static int getPrefNotifRaw(Context c) {
    // The raw value packs the mode in the low four bits and a snooze flag in bit 0x10. The default
    // is ALWAYS.ordinal() & 0x10, which is 0 & 16 = 0: mode ALWAYS with snooze off.
    return getPrefInt(c, Preferences.INT_NOTIF, NotificationMode.ALWAYS.ordinal() & 0x10);
  }
  public static int getPrefNotifMode(Context c) {
    // On Lollipop and later the mode is forced to NEVER (ordinal 3). Otherwise the snooze bit is
    // masked off, so raw 0x12 (18) gives mode 2, RIGHT.
    if (Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP) return NotificationMode.NEVER.ordinal();
    else return getPrefNotifRaw(c) & 0x0f;
  }
  public static int getPrefNotifIcon(Context c) {
    return getPrefInt(c, Preferences.INT_NOTIF_ICON, 0);
  }
  public static int getPrefNotifPrio(Context c) {
    return getPrefInt(c, Preferences.INT_NOTIF_PRIO, 0);
  }
  public static boolean getPrefNotifSnooze(Context c) {
    // Checks the raw value with >= 16 rather than masking bit 0x10, so any raw value of 16 or more
    // counts as snooze on, for example 18 from setPrefNotif(c, 2, true). Unlike the mode, this is
    // not forced by SDK level.
    return getPrefNotifRaw(c) >= 16;
  }
  public static boolean getPrefNotifLockscreen(Context c) {
    // Before Lollipop the stored flag is used, true by default; from Lollipop on it is always
    // true.
    if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) return getPrefBool(c, Preferences.BOOL_NOTIF_LOCKSCREEN, true);
    else return true;
  }
  public static boolean getPrefNotifMissedAlarm(Context c) {
    if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) return getPrefBool(c, Preferences.BOOL_NOTIF_MISSED_ALARM, true);
    else return true;
  }
  public static int getPrefOrientation(Context c, Display.DisplayID scr) {
    // Per-screen key built from the DisplayID ordinal, for example "orient_0"; 0 when unset.
    return getPrefInt(c, Preferences.INT_ORIENT_+scr.ordinal(), 0);
  }
  public static boolean getOrigPrefPower(Context c) {
    // Reads the same "power" key as getVSPower, since DB_BOOL_POWER and _VS_POWER are both
    // "power".
    return getPrefBool(c, Preferences.DB_BOOL_POWER,true);
  }

  public static boolean getPrefAlternativeLooping(Context c) {
    return getPrefBool(c, Preferences.BOOL_ALTERNATIVE_LOOPING, false);
  }
  public static boolean getPrefQuickAlarmModeTime(Context c) {
    return getPrefBool(c, Preferences.BOOL_QUICKALARM_MODE_TIME, true);
  }
  public static long getPrefQuickAlarmProfile(Context c) {
    // The default depends on another setting: when no default profile is stored (-1) the quick
    // alarm falls back to profile 1, otherwise to the default profile. For example, a default
    // profile of 5 with no quick-alarm profile stored gives 5.
    return getPrefLong(c, Preferences.LONG_QUICKALARM_PROFILE, getPrefDefaultProfile(c)==-1L?1L:getPrefDefaultProfile(c));
  }
  public static boolean getPrefQuickAlarmSafeAlarm(Context c) {
    return getPrefBool(c, Preferences.BOOL_QUICKALARM_SAFEALARM, true);
  }
  public static int getPrefQuickAlarmValue(Context c) {
    // 8*60 yields 480 when nothing is stored.
    return getPrefInt(c, Preferences.INT_QUICKALARM_VALUE, 8*60);
  }
  public static String getPrefTimeFormat(Context c) {
    return getPrefStr(c, Preferences.STR_TIME, "system");
  }
  public static int getPrefTimeColor(Context c, Display.DisplayID scr) {
    // The default colour depends on the screen: NIGHT takes R.color.night_display and every other
    // DisplayID takes R.color.white. The key is "time_color_" plus the ordinal.
    return getPrefInt(c, Preferences.INT_TIME_COLOR_+scr.ordinal(),
        scr==Display.DisplayID.NIGHT ? c.getResources().getColor(R.color.night_display) : c.getResources().getColor(R.color.white));
  }
  public static int getPrefTimePickerMode(Context c) {
    return getPrefInt(c, Preferences.INT_TIMEPICKER_MODE, 0);
  }
  public static String getPrefTtsMsgNightdisplay(Context c) {
    return getPrefStr(c, Preferences.STR_TTS_NIGHTDISPLAY, "");
  }
  public static String getPrefTtsMsgAlarm(Context c) {
    // The default comes from a string resource, so an unset message follows the app's current
    // resource language.
    return getPrefStr(c, Preferences.STR_TTS_ALARM, c.getString(R.string.tts_alarm_default));
  }
  public static String getPrefTtsMsgDismiss(Context c) {
    return getPrefStr(c, Preferences.STR_TTS_DISMISS, c.getString(R.string.tts_dismiss_default));
  }
  public static int getPrefTtsVolDismiss(Context c) {
    return getPrefInt(c, Preferences.INT_TTS_VOL_DISMISS, 100);
  }
  public static int getPrefUiIntensity(Context c) {
    return getPrefInt(c, Preferences.INT_UIINT, 10);
  }
  public static int getPrefWidgetColor(Context c) {
    return getPrefInt(c, Preferences.INT_WIDGET_COLOR, Color.BLACK);
  }
  public static int getPrefWidgetBgColor(Context c) {
    // Default background is a translucent colour with alpha 160 of 255 and RGB 204, 242, 255.
    return getPrefInt(c, Preferences.INT_WIDGET_BG_COLOR, Color.argb(160, 204, 242, 255));
  }
  public static String getPrefWidgetDateFormat(Context c) {
    return getPrefStr(c, Preferences.STR_WIDGET_DATE, c.getString(R.string.widget_dateformat_default));
  }
  public static int getPrefWidgetLaunchmode(Context c) {
    // Default is LaunchMode.NIGHT_FROM_20_TO_6, ordinal 1.
    return getPrefInt(c, Preferences.INT_WIDGET_LAUNCHMODE, LaunchMode.NIGHT_FROM_20_TO_6.ordinal());
  }
  public static int getPrefYieldRingermode(Context c) {
    // Unlike getPrefNightmodeRingermode, this getter uses the stored value on every SDK level.
    return getPrefInt(c, Preferences.INT_YIELD_RINGERMODE, AudioManager.RINGER_MODE_NORMAL);
  }

  /**
   * Maps a font id to an asset path. Ids 1 to 4 have their own files; 0 and any other id, negative
   * or too large, fall through to the Roboto file.
   */
  public static String getPrefFont(int fontId) {
    String result;

    switch(fontId) {
      case 1: result = "font/Ubuntu-Title.ttf"; break;
      case 2: result = "font/digital-7.ttf"; break;
      case 3: result = "font/Clockopia.ttf"; break;
      case 4: result = "font/AndroidClock.ttf"; break;
      case 0: default: result = "font/Roboto-Regular.ttf";
    }
    return result;
  }
  /**
   * Only ids 3 and 4 give false; the initial true is overwritten in every branch, and unknown ids
   * count as alphanumeric.
   */
  public static boolean isPrefFontAlphanumeric(int fontId) {
    boolean result = true;

    switch(fontId) {
      case 3: result = false; break;
      case 4: result = false; break;
      case 0: default: result = true;
    }
    return result;
  }
  public static boolean getPrefMainScreenKeepOn(Context c) {
    return getPrefBool(c, Preferences.BOOL_MAIN_SCREEN_KEEP_ON, false);
  }
  public static float getPrefMinVol(Context c) {
    // Clamped to the range 0 to 0.01 with a default of 0.0006. A stored 0.05 reads as 0.01 and a
    // stored -0.1 as 0.
    return Math.max(Math.min(getPrefFloat(c, Preferences.INT_MIN_VOL, 0.0006f), 0.01f),0f);
  }
  public static float getPrefMaxVol(Context c) {
    // Clamped to the range 0.1 to 1 with a default of 0.7. A stored 0.05 reads as 0.1 and 1.5 as
    // 1; savePreferences backs up these clamped values.
    return Math.max(Math.min(getPrefFloat(c, Preferences.INT_MAX_VOL, 0.7f), 1f),0.1f);
  }

  public static int getPrefTtsVolRinging(Context c) {
    // Defaults to 150, higher than the 100 default used for the dismiss volume.
    return getPrefInt(c, Preferences.INT_TTS_VOL_RINGING, 150);
  }
  public static boolean getPrefChargerInsteadOfDock(Context c) {
    return getPrefBool(c, Preferences.BOOL_CHARGER_DOCK,false);
  }
  public static boolean getPrefDockOff(Context c) {
    // Dock-off and dock-first-time both default to true when unset.
    return getPrefBool(c, Preferences.BOOL_DOCK_OFF,true);
  }
  public static boolean getPrefDockFirstTime(Context c) {
    return getPrefBool(c, Preferences.BOOL_DOCK_FIRSTTIME, true);
  }
  public static int getPrefFontId(Context c) {
    // The default id 3 resolves in getPrefFont to the Clockopia file, which isPrefFontAlphanumeric
    // reports as not alphanumeric.
    return getPrefInt(c, Preferences.INT_FONT, 3);
  }

  // falls back to the email stored in the older "alarm" preferences file
  public static String getOrigPrefEmail(Context c) {
    // DB_STR_EMAIL is the same "email" key as _VS_EMAIL, so this starts from the value getVSEmail
    // returns.
    String email = Preferences.getPrefStr(c,Preferences.DB_STR_EMAIL,"");
    // Only an empty or absent email triggers the fallback; the older "alarm" file is read but
    // never changed or removed here.
    if("".equals(email)) {
      SharedPreferences oldPrefs = c.getSharedPreferences("alarm",Context.MODE_PRIVATE);
      email = oldPrefs.getString("email", "");
    }
    return email;
  }

  /**
   * Setting GET and PUT methods for SharedPreferences
   */

  // access to preference stored in XML
  public static String getXMLPrefStr(Context c, String key, String defaultval){
    // The fully qualified PreferenceManager is the same android.preference class imported above,
    // so the XML and plain accessors share one default store. SharedPreferences throws
    // ClassCastException when a key holds a different type than the one requested.
    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getString(key,defaultval);
  }
  public static boolean getXMLPrefBool(Context c, String key, boolean defaultval) {
    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getBoolean(key,defaultval);
  }
  public static int getXMLPrefInt(Context c, String key, int defaultval){
    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getInt(key,defaultval);
  }
  public static long getXMLPrefLong(Context c, String key, long defaultval) {
    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getLong(key,defaultval);
  }
  public static float getXMLPrefFloat(Context c, String key, float defaultval) {
    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getFloat(key,defaultval);
  }
  // access to preference stored in normal SharedPreferences
  public static String getPrefStr(Context c, String key, String defaultval){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getString(key, defaultval);
  }
  public static boolean getPrefBool(Context c, String key, boolean defaultval){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getBoolean(key,defaultval);
  }
  public static int getPrefInt(Context c, String key, int defaultval){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getInt(key,defaultval);
  }
  public static long getPrefLong(Context c, String key, long defaultval){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getLong(key,defaultval);
  }
  public static float getPrefFloat(Context c, String key, float defaultval){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    return prefs.getFloat(key,defaultval);
  }

  // set preference stored in XML
  public static void setXMLPrefStr(Context c, String key, String val) {
    // A null value writes nothing; otherwise commit() writes synchronously and its boolean result
    // is not checked.
    if (val!=null) {
      SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putString(key,val).commit();
    }
  }
  public static void setXMLPrefBool(Context c, String key, Boolean val) {
    if (val!=null) {
      SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putBoolean(key,val).commit();
    }
  }
  public static void setXMLPrefInt(Context c, String key, Integer val) {
    if (val!=null) {
      SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putInt(key,val).commit();
    }
  }
  public static void setXMLPrefLong(Context c, String key, Long val) {
    if (val!=null) {
      SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putLong(key,val).commit();
    }
  }
  public static void setXMLPrefFloat(Context c, String key, Float val) {
    if (val!=null) {
      SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putFloat(key,val).commit();
    }
  }

  // set preference stored in normal SharedPreferences
  public static void setPrefStr(Context c, String key, String val) {
    // Each setter opens its own editor and commits one key, so a batch of N settings means N
    // separate disk writes.
    if (val!=null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putString(key,val).commit();
    }
  }
  public static void setPrefBool(Context c, String key, Boolean val) {
    if (val!=null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putBoolean(key,val).commit();
    }
  }
  public static void setPrefInt(Context c, String key, Integer val) {
    if (val!=null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putInt(key,val).commit();
    }
  }
  public static void setPrefLong(Context c, String key, Long val) {
    if (val!=null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putLong(key,val).commit();
    }
  }
  public static void setPrefFloat(Context c, String key, Float val) {
    if (val!=null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
      prefs.edit().putFloat(key,val).commit();
    }
  }


  /**
   * UTILITIES FOR READING SETTINGS from XML
   */
  public static boolean getXMLPrefAlarmStream(Context c) {
    // Despite the XML prefix, these getters read through getPrefBool and getPrefStr on the same
    // default store that setXMLPref* writes.
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_ALARM_STREAM, true);
  }
  public static boolean getXMLPrefBattery25Display(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_BATTERY_25_DISPLAY, false);
  }
  public static boolean getXMLPrefBattery25Flightmode(Context c) {
    // From Lollipop on, false is returned regardless of the stored flag, and savePreferences backs
    // up that false.
    if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP)
      return Preferences.getPrefBool(c, Preferences.XML_BOOL_BATTERY_25_FLIGHTMODE, false);
    else return false;
  }
  public static boolean getXMLPrefBattery10(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_BATTERY_10, false);
  }
  public static boolean getXMLPrefConfirmOnDismiss(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_CONFIRM_ON_DISMISS, true);
  }
  public static int getXMLPrefDebugchoice(Context c) {
    // List-style settings are stored as strings and parsed on every read; a non-numeric stored
    // value throws NumberFormatException to the caller.
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences.XML_STR_DEBUGCHOICE,"0"));
  }
  public static boolean getXMLPrefDismissingAlarmKillsNightdisplay(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_DISMISS_ALARM_KILLS_NIGHTDISPLAY, false);
  }
  public static boolean getXMLPrefFlightmode(Context c) {
    if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP)
      return Preferences.getPrefBool(c, Preferences.XML_BOOL_FLIGHTMODE, false);
    else return false;
  }
  public static boolean getXMLPrefFlipSnooze(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_FLIP_SNOOZE, false);
  }
  public static boolean getXMLPrefLightSensor(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_LIGHTSENSOR,false);
  }
  public static boolean getXMLPrefMuteNotifications(Context c) {
    // Stored value used only before Lollipop; later versions always report false.
    if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) return Preferences.getPrefBool(c, Preferences.XML_BOOL_MUTE_NOTIFICATIONS, false);
    else return false;
  }
  public static boolean getXMLPrefNightdisplayStatus(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_NIGHTDISPLAY_STATUS, false);
  }
  public static boolean getXMLPrefNightdisplayTriggersSleepbot(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_NIGHTDISPLAY_TRIGGERS_SLEEPBOT, true);
  }
  public static boolean getXMLPrefOverrideNoInterruptions(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_OVERRIDE_NO_INTERRUPTIONS, false);
  }
  public static boolean getXMLPrefNightdisplayPriority(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_NIGHTDISPLAY_PRIORITY, false);
  }
  public static boolean getXMLPrefNightdisplayAlarmsOnly(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_NIGHTDISPLAY_ALARMSONLY, false);
  }
  public static int getXMLPrefPuzzleDotsPathLength(Context c) {
    // Defaults are numeric strings: path length "3", show speed "800", math count "2", math time
    // "60", difficulty "1". savePreferences stores the parsed int, and loadPreferences reads it
    // back as a string.
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences.XML_STR_PUZZLE_DOTS_PATH_LENGTH,"3"));
  }
  public static int getXMLPrefPuzzleDotsShowSpeed(Context c) {
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences.XML_STR_PUZZLE_DOTS_SHOW_SPEED,"800"));
  }
  public static int getXMLPrefPuzzleMathCnt(Context c) {
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences.XML_STR_PUZZLE_MATH_CNT,"2"));
  }
  public static int getXMLPrefPuzzleMathTime(Context c) {
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences.XML_STR_PUZZLE_MATH_TIME,"60"));
  }
  public static int getXMLPrefPuzzleMathDifficulty(Context c) {
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences.XML_STR_PUZZLE_MATH_DIFFICULTY,"1"));
  }
  public static boolean getXMLPrefShakeDismiss(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_SHAKE_DISMISS,false);
  }
  public static boolean getXMLPrefShowStatus(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_SHOW_STATUS,false);
  }
  public static boolean getXMLPrefSleepbot(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_SLEEPBOT,false);
  }
  public static boolean getXMLPrefSnoozeVibrate(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_SNOOZE_VIBRATE,false);
  }
  public static boolean getXMLPrefTts(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_TTS,false);
  }
  public static boolean getXMLPrefTtsSnooze(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_TTS_SNOOZE,false);
  }
  public static boolean getXMLPrefDebug(Context c) {
    return Preferences.getPrefBool(c, Preferences.XML_BOOL_DEBUG,false);
  }
  public static boolean getXMLPrefVisuallyImpaired(Context c) {
    // Same default store and key scheme as the other XML-named getters, with false as the default.
    return getPrefBool(c,Preferences.XML_BOOL_VISUALLY_IMPAIRED,false);
  }
  public static boolean getPrefStorageFlag(Context c) {
    return getPrefBool(c, BOOL_STORAGE_FLAG, false);
  }
  public static long getPrefLastReceiverAlarmChanged(Context c) {
    return getPrefLong(c, LAST_RECEIVER_ALARM_CHANGED, 0L);
  }
  public static long getPrefGracePeriod(Context c) {
    return getPrefLong(c, LONG_GRACE_PERIOD, 0L);
  }
  public static long getPrefBatteryAlarmLast(Context c) {
    return getPrefLong(c, LONG_BATTERY_ALARM_LAST, 0L);
  }
  public static long getPrefBatteryAlarmNext(Context c) {
    return getPrefLong(c, LONG_BATTERY_ALARM_NEXT, 0L);
  }


  public static void setPrefStorageFlag(Context c, boolean val) {
    // The primitive argument is boxed, so the null check inside setPrefBool never skips this
    // write.
    setPrefBool(c, BOOL_STORAGE_FLAG, val);
  }
  public static void setPrefLastReceiverAlarmChanged(Context c, long val) {
    setPrefLong(c, LAST_RECEIVER_ALARM_CHANGED, val);
  }
  public static void setPrefGracePeriod(Context c, long val) {
    // Logs each new value through the app's Log wrapper before storing it.
    Log.w(Preferences.class, "GRACE " + val);
    setPrefLong(c, LONG_GRACE_PERIOD, val);
  }
  public static void setPrefBatteryAlarmLast(Context c, long val) {
    setPrefLong(c, LONG_BATTERY_ALARM_LAST, val);
  }
  public static boolean getXMLPrefRadiolineCont(Context c) {
    return getPrefBool(c, Preferences.XML_BOOL_RADIOLINE_CONT,false);
  }



  public static void setPrefAlternativeLooping(Context c, Boolean val) {
    if(val != null) setPrefBool(c, Preferences.BOOL_ALTERNATIVE_LOOPING, val);
  }
  public static String getPrefBg(Context c, Display.DisplayID scr) {
    // The default background differs by screen: MAIN defaults to "wallpaper", ALARM to "internal",
    // and every other DisplayID to "solid".
    String def;
    switch(scr) {
      case MAIN: def = "wallpaper"; break;
      case ALARM: def = "internal"; break;
      default: def = "solid"; break;
    }
    // Key is "bg_" plus the screen ordinal, so reordering DisplayID constants moves stored
    // backgrounds to other screens.
    return getPrefStr(c, Preferences.STR_BG_+scr.ordinal(), def);
  }
  public static int getPrefBgIntensity(Context c, Display.DisplayID scr) {
    // Background intensity defaults to 6 for every screen.
    return getPrefInt(c, Preferences.INT_BGINT_+scr.ordinal(), 6);
  }
  public static int getPrefBrightness(Context c) {
    return getPrefInt(c, Preferences.INT_BRIGHTNESS, 10);
  }
  public static String getPrefDateFormat(Context c) {
    return getPrefStr(c, Preferences.STR_DATE, "system");
  }
  public static long getPrefDefaultProfile(Context c) {
    return getPrefLong(c, Preferences.LONG_DEFAULT_PROFILE, -1L);
  }
  public static int getPrefDock(Context c) {
    // Default is LaunchMode.NIGHT, ordinal 2; savePreferences reads the same key through the DOCK
    // alias with that same default.
    return getPrefInt(c, Preferences.INT_DOCK, LaunchMode.NIGHT.ordinal());
  }
  public static void setPrefBg(Context c, Display.DisplayID scr, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_BG_+scr.ordinal(), val);
  }
  public static void setPrefBgIntensity(Context c, Display.DisplayID scr, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_BGINT_+scr.ordinal(), val);
  }
  public static void setPrefBrightness(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_BRIGHTNESS, val);
  }
  public static void setPrefDateFormat(Context c, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_DATE, val);
  }
  public static void setPrefDefaultProfile(Context c, Long val) {
    if (val != null) setPrefLong(c, Preferences.LONG_DEFAULT_PROFILE, val);
  }
  public static void setPrefDock(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_DOCK, val);
  }

  public static void setPrefDockOff(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_DOCK_OFF, val);
  }
  public static void setPrefDockFirstTime(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_DOCK_FIRSTTIME, val);
  }
  public static void setPrefChargerInsteadOfDock(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_CHARGER_DOCK, val);
  }
  public static void setPrefFontId(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_FONT, val);
  }
  public static void setPrefMainScreenKeepOn(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_MAIN_SCREEN_KEEP_ON, val);
  }
  public static void setPrefMinVol(Context c, Float val) {
    if (val != null) setPrefFloat(c, Preferences.INT_MIN_VOL, val);
  }
  public static void setPrefMaxVol(Context c, Float val) {
    if (val != null) setPrefFloat(c, Preferences.INT_MAX_VOL, val);
  }
  public static void setPrefNightmodeDisplay(Context c, Integer val) {
    // Stores the raw int unchecked; getPrefNightmodeDisplay indexes NightDisplayMode.values() with
    // it, so only 0 to 5 can be read back.
    if (val != null) setPrefInt(c, Preferences.INT_NM_DISPLAY, val);
  }
  public static void setPrefNightmodeNextAlarm(Context c, Boolean val) {
    if (val!=null) setPrefBool(c, Preferences.BOOL_NM_NEXTALARM, val);
  }
  public static void setPrefNightmodeRingermode(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_ND_RINGERMODE, val);
  }
  public static void setPrefNightmodeLauncher(Context c, int idx, String val) {
    if(val!=null) setPrefStr(c, Preferences.STR_ND_LAUNCHER_+idx, val);
  }
  public static void setPrefNightmodeTextsize(Context c, Integer orientation, Integer val) {
    // The Integer orientation is unboxed by the == comparison, so it must be non-null whenever val
    // is non-null; anything other than landscape goes to the "port" key.
    if(val!=null) setPrefInt(c, Preferences.INT_NM_TEXTSIZE_+(orientation==Configuration.ORIENTATION_LANDSCAPE?"land":"port"), val);
  }
  public static void setPrefNightmodeVolume(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_NM_VOLUME, val);
  }
  public static void setPrefNotifRaw(Context c, Integer val) {
    // Stores the packed value as given, snooze bit included; setPrefNotif builds the same layout
    // from its parts.
    if (val != null) setPrefInt(c, Preferences.INT_NOTIF, val);
  }
  public static void setPrefNotifIcon(Context c, Integer val) {
    if(val!=null) setPrefInt(c, Preferences.INT_NOTIF_ICON, val);
  }
  public static void setPrefNotifPrio(Context c, Integer val) {
    if(val!=null) setPrefInt(c, Preferences.INT_NOTIF_PRIO, val);
  }
  public static void setPrefNotifLockscreen(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_NOTIF_LOCKSCREEN, val);
  }
  public static void setPrefNotifMissedAlarm(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_NOTIF_MISSED_ALARM, val);
  }
  public static void setPrefOrientation(Context c, Display.DisplayID screen, Integer val) {
    // Same "orient_" plus ordinal key that getPrefOrientation reads.
    if (val!=null) setPrefInt(c, Preferences.INT_ORIENT_+screen.ordinal(), val);
  }
  public static void setPrefQuickAlarmModeTime(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_QUICKALARM_MODE_TIME, val);
  }
  public static void setPrefQuickAlarmProfile(Context c, Long val) {
    if (val!=null) setPrefLong(c, Preferences.LONG_QUICKALARM_PROFILE, val);
  }
  public static void setPrefQuickAlarmSafeAlarm(Context c, Boolean val) {
    if (val != null) setPrefBool(c, Preferences.BOOL_QUICKALARM_SAFEALARM, val);
  }
  public static void setPrefQuickAlarmValue(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_QUICKALARM_VALUE, val);
  }
  public static void setPrefTimeFormat(Context c, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_TIME, val);
  }
  public static void setPrefTimeColor(Context c, Display.DisplayID screen, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_TIME_COLOR_+screen.ordinal(), val);
  }
  public static void setPrefTimePickerMode(Context c, Integer val) {
    if (val != null) setPrefInt(c, INT_TIMEPICKER_MODE, val);
  }

  public static void setPrefTtsMsgNightdisplay(Context c, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_TTS_NIGHTDISPLAY, val);
  }
  public static void setPrefTtsMsgAlarm(Context c, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_TTS_ALARM, val);
  }
  public static void setPrefTtsMsgDismiss(Context c, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_TTS_DISMISS, val);
  }
  public static void setPrefTtsVolDismiss(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_TTS_VOL_DISMISS, val);
  }
  public static void setPrefTtsVolRinging(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_TTS_VOL_RINGING, val);
  }
  public static void setPrefUiIntensity(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_UIINT, val);
  }
  public static void setPrefWidgetColor(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_WIDGET_COLOR, val);
  }
  public static void setPrefWidgetBgColor(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_WIDGET_BG_COLOR, val);
  }
  public static void setPrefWidgetDateFormat(Context c, String val) {
    if (val != null) setPrefStr(c, Preferences.STR_WIDGET_DATE, val);
  }
  public static void setPrefWidgetLaunchmode(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_WIDGET_LAUNCHMODE, val);
  }
  public static void setPrefYieldRingermode(Context c, Integer val) {
    if (val != null) setPrefInt(c, Preferences.INT_YIELD_RINGERMODE, val);
  }
  // low nibble holds the notification mode, 0x10 flags snooze notifications
  public static void setPrefNotif(Context c, int mode, boolean snooze) {
    // Packs the snooze flag into bit 0x10 and ORs in the mode unmasked, so mode must be 0 to 15.
    // Example: mode RIGHT (2) with snooze gives 0x12 = 18, which getPrefNotifMode turns back into
    // 2 and getPrefNotifSnooze into true.
    setPrefInt(c, Preferences.INT_NOTIF, (snooze?0x10:0x00)|mode);
  }


  public static boolean _getPrefCaptchaOnDismiss(Context c) {
    // Reads a key whose constant is declared further down; static final String constants can be
    // referenced before their declaration.
    return Preferences.getPrefBool(c, Preferences._XML_BOOL_CAPTCHA_ON_DISMISS,false);
  }
  public static int _getPrefSnoozeMax(Context c) {
    // Stored as a string and parsed; "0" is the default, and non-numeric text throws
    // NumberFormatException.
    return Integer.parseInt(Preferences.getPrefStr(c, Preferences._XML_STR_SNOOZE_MAX,"0")) ;
  }
  public static final String _XML_BOOL_CAPTCHA_ON_DISMISS = "captcha_on_dismiss";
  public static final String _XML_STR_SNOOZE_MAX = "snooze_max";


  // Preferences in JSON File for backup
  private static final String JSON_VERSION = "VERSION";
  /**
   * These DB_ keys hold the same strings as several _VS_ keys ("version", "ver_check",
   * "last_init", "online_ver", "permissions", "cntSnoozes", "timeBegin", "info", "info_push",
   * "email", "locale", "power", "userguide"), so both sets name the same stored entries.
   */
  public static final String DB_INT_OLD_VERSION = "version";
  public static final String DB_LONG_LAST_VERSION_CHECK = "ver_check";
  public static final String DB_LONG_LAST_RECEIVER_INIT = "last_init";
  public static final String DB_STR_ONLINE_VERSION = "online_ver";
  public static final String DB_STR_PERMISSIONS = "permissions";
  public static final String DB_INT_ALARM_CNT_SNOOZES = "cntSnoozes";
  public static final String DB_LONG_ALARM_TIME_BEGIN = "timeBegin";
  public static final String DB_INT_INFO_PANEL = "info";
  public static final String DB_INT_INFO_PUSH = "info_push";
  public static final String DB_BOOL_INVALID_MEDIA = "invalid_media";
  public static final String DB_RESTORE = "db_restore";
  public static final String DB_BACKUP = "db_backup";
  public static final String DB_STR_EMAIL = "email";
  public static final String DB_STR_LOCALE = "locale";
  public static final String DB_BOOL_POWER = "power";
  public static final String DB_BOOL_USERGUIDE_SHOWN = "userguide";


  /**
   * Every value is read through its getter, so the file holds effective values rather than raw
   * ones: defaults for unset keys, clamped volumes, UNUSED mapped to STAY_ON_SCREENBURN, and
   * SDK-forced values such as flight mode false on Lollipop and later. A JSONException stops the
   * remaining puts, but the file is still written with whatever was gathered before it.
   */
  public static void savePreferences(Context c) {
    // Keys in this object match the preference keys, which is what lets loadPreferences write each
    // value back under the same name.
    JSONObject result = new JSONObject();
    try {
      // version tag
      result.put(JSON_VERSION, VersionInfo.getVersionCodeApp(c));

      // XML PREFERENCES
      result.put(XML_BOOL_ALARM_STREAM, Preferences.getXMLPrefAlarmStream(c));
      // The boolean XML settings are saved as JSON booleans; getJSONBoolean reads them back on
      // restore.
      result.put(XML_BOOL_BATTERY_25_DISPLAY, Preferences.getXMLPrefBattery25Display(c));
      result.put(XML_BOOL_BATTERY_25_FLIGHTMODE, Preferences.getXMLPrefBattery25Flightmode(c));
      result.put(XML_BOOL_BATTERY_10, Preferences.getXMLPrefBattery10(c));
      result.put(XML_BOOL_CONFIRM_ON_DISMISS, Preferences.getXMLPrefConfirmOnDismiss(c));
      result.put(XML_BOOL_DEBUG, Preferences.getXMLPrefDebug(c));
      result.put(XML_BOOL_DISMISS_ALARM_KILLS_NIGHTDISPLAY, Preferences.getXMLPrefDismissingAlarmKillsNightdisplay(c));
      result.put(XML_BOOL_FLIGHTMODE, Preferences.getXMLPrefFlightmode(c));
      result.put(XML_BOOL_FLIP_SNOOZE, Preferences.getXMLPrefFlipSnooze(c));
      result.put(XML_BOOL_LIGHTSENSOR, Preferences.getXMLPrefLightSensor(c));
      result.put(XML_BOOL_MUTE_NOTIFICATIONS, Preferences.getXMLPrefMuteNotifications(c));
      result.put(XML_BOOL_NIGHTDISPLAY_STATUS, Preferences.getXMLPrefNightdisplayStatus(c));
      result.put(XML_BOOL_NIGHTDISPLAY_TRIGGERS_SLEEPBOT, Preferences.getXMLPrefNightdisplayTriggersSleepbot(c));
      result.put(XML_BOOL_NIGHTDISPLAY_PRIORITY, Preferences.getXMLPrefNightdisplayPriority(c));
      result.put(XML_BOOL_NIGHTDISPLAY_ALARMSONLY, Preferences.getXMLPrefNightdisplayAlarmsOnly(c));
      result.put(XML_BOOL_OVERRIDE_NO_INTERRUPTIONS, Preferences.getXMLPrefOverrideNoInterruptions(c));
      // The puzzle settings are stored as strings but saved here as parsed ints, so a non-numeric
      // stored value throws NumberFormatException, which the JSONException catch does not handle.
      result.put(XML_STR_PUZZLE_DOTS_PATH_LENGTH, Preferences.getXMLPrefPuzzleDotsPathLength(c));
      result.put(XML_STR_PUZZLE_DOTS_SHOW_SPEED, Preferences.getXMLPrefPuzzleDotsShowSpeed(c));
      result.put(XML_STR_PUZZLE_MATH_CNT, Preferences.getXMLPrefPuzzleMathCnt(c));
      result.put(XML_STR_PUZZLE_MATH_TIME, Preferences.getXMLPrefPuzzleMathTime(c));
      result.put(XML_STR_PUZZLE_MATH_DIFFICULTY, Preferences.getXMLPrefPuzzleMathDifficulty(c));
      result.put(XML_BOOL_SHAKE_DISMISS, Preferences.getXMLPrefShakeDismiss(c));
      result.put(XML_BOOL_SHOW_STATUS, Preferences.getXMLPrefShowStatus(c));
      result.put(XML_BOOL_SLEEPBOT, Preferences.getXMLPrefSleepbot(c));
      result.put(XML_BOOL_SNOOZE_VIBRATE, Preferences.getXMLPrefSnoozeVibrate(c));
      result.put(XML_BOOL_TTS, Preferences.getXMLPrefTts(c));
      result.put(XML_BOOL_TTS_SNOOZE, Preferences.getXMLPrefTtsSnooze(c));
      result.put(XML_BOOL_VISUALLY_IMPAIRED, Preferences.getXMLPrefVisuallyImpaired(c));

      result.put(BOOL_ALTERNATIVE_LOOPING, Preferences.getPrefAlternativeLooping(c));
      result.put(INT_BRIGHTNESS, Preferences.getPrefBrightness(c));
      result.put(STR_DATE, Preferences.getPrefDateFormat(c));
      // A default profile of -1 (unset) is saved as -1 and restored as -1.
      result.put(LONG_DEFAULT_PROFILE, Preferences.getPrefDefaultProfile(c));
      // Reads the "dock" key through the DOCK alias with the same default as getPrefDock.
      result.put(DOCK, Preferences.getPrefInt(c, DOCK, LaunchMode.NIGHT.ordinal()));
      result.put(BOOL_DOCK_OFF, Preferences.getPrefBool(c, BOOL_DOCK_OFF, true));
      result.put(BOOL_DOCK_FIRSTTIME, Preferences.getPrefBool(c, BOOL_DOCK_FIRSTTIME, true));
      result.put(BOOL_CHARGER_DOCK, Preferences.getPrefBool(c, BOOL_CHARGER_DOCK, false));
      result.put(INT_FONT, Preferences.getPrefFontId(c));
      result.put(BOOL_MAIN_SCREEN_KEEP_ON, Preferences.getPrefMainScreenKeepOn(c));
      // The float is widened to a double for JSON, so 0.7f is written as about 0.699999988;
      // getJSONDouble narrows it back to exactly 0.7f on restore.
      result.put(INT_MIN_VOL, Preferences.getPrefMinVol(c));
      result.put(INT_MAX_VOL, Preferences.getPrefMaxVol(c));
      // Saves the ordinal after the UNUSED mapping, so a stored 4 is backed up as 3.
      result.put(INT_NM_DISPLAY, Preferences.getPrefNightmodeDisplay(c).ordinal());
      // On Lollipop and later this saves the forced RINGER_MODE_NORMAL, not the stored value.
      result.put(INT_ND_RINGERMODE, Preferences.getPrefNightmodeRingermode(c));
      // Both orientation-specific text sizes are saved under the keys getPrefNightmodeTextsize
      // builds, "nm_textsize_land" and "nm_textsize_port".
      result.put(INT_NM_TEXTSIZE_+"land", Preferences.getPrefNightmodeTextsize(c, Configuration.ORIENTATION_LANDSCAPE));
      result.put(INT_NM_TEXTSIZE_+"port", Preferences.getPrefNightmodeTextsize(c, Configuration.ORIENTATION_PORTRAIT));
      result.put(INT_NM_VOLUME, Preferences.getPrefNightmodeVolume(c));
      // The raw packed value is saved so both the mode and the snooze bit survive a restore; the
      // SDK-masked getPrefNotifMode is not used here.
      result.put(INT_NOTIF, Preferences.getPrefNotifRaw(c));
      result.put(INT_NOTIF_ICON, Preferences.getPrefNotifIcon(c));
      result.put(INT_NOTIF_PRIO, Preferences.getPrefNotifPrio(c));
      // On Lollipop and later the lockscreen and missed-alarm flags are saved as the forced true.
      result.put(BOOL_NOTIF_LOCKSCREEN, Preferences.getPrefNotifLockscreen(c));
      result.put(BOOL_NOTIF_MISSED_ALARM, Preferences.getPrefNotifMissedAlarm(c));
      result.put(BOOL_QUICKALARM_MODE_TIME, Preferences.getPrefQuickAlarmModeTime(c));
      // Saves the resolved profile, fallback included, so after a restore the key exists even if
      // it was never set before.
      result.put(LONG_QUICKALARM_PROFILE, Preferences.getPrefQuickAlarmProfile(c));
      result.put(BOOL_QUICKALARM_SAFEALARM, Preferences.getPrefQuickAlarmSafeAlarm(c));
      result.put(INT_QUICKALARM_VALUE, Preferences.getPrefQuickAlarmValue(c));
      result.put(STR_TIME, Preferences.getPrefTimeFormat(c));
      result.put(INT_TIMEPICKER_MODE, Preferences.getPrefTimePickerMode(c));
      result.put(STR_TTS_NIGHTDISPLAY, Preferences.getPrefTtsMsgNightdisplay(c));
      // Unset TTS messages are saved as the current resource default text, which a restore then
      // stores as an explicit value.
      result.put(STR_TTS_ALARM, Preferences.getPrefTtsMsgAlarm(c));
      result.put(STR_TTS_DISMISS, Preferences.getPrefTtsMsgDismiss(c));
      result.put(INT_TTS_VOL_DISMISS, Preferences.getPrefTtsVolDismiss(c));
      result.put(INT_TTS_VOL_RINGING, Preferences.getPrefTtsVolRinging(c));
      result.put(INT_UIINT, Preferences.getPrefUiIntensity(c));
      result.put(INT_WIDGET_COLOR, Preferences.getPrefWidgetColor(c));
      result.put(INT_WIDGET_BG_COLOR, Preferences.getPrefWidgetBgColor(c));
      result.put(STR_WIDGET_DATE, Preferences.getPrefWidgetDateFormat(c));
      result.put(INT_WIDGET_LAUNCHMODE, Preferences.getPrefWidgetLaunchmode(c));
      result.put(INT_YIELD_RINGERMODE, Preferences.getPrefYieldRingermode(c));
      // Night-display launcher slots are numbered 0 to 2, the same range restored in
      // loadPreferences.
      for (int i=0; i<3; i++) result.put(STR_ND_LAUNCHER_+i, Preferences.getPrefNightmodeLauncher(c,i));
      // per screen settings
      for (Display.DisplayID scr : Display.DisplayID.values()) {
        // Writes four keys per DisplayID, for example "bg_0", "bgint_0", "orient_0" and
        // "time_color_0"; a new DisplayID constant is picked up automatically by both backup and
        // restore.
        result.put(STR_BG_+scr.ordinal(), Preferences.getPrefBg(c, scr));
        result.put(INT_BGINT_+scr.ordinal(), Preferences.getPrefBgIntensity(c, scr));
        result.put(INT_ORIENT_+scr.ordinal(), Preferences.getPrefOrientation(c, scr));
        result.put(INT_TIME_COLOR_+scr.ordinal(), Preferences.getPrefTimeColor(c, scr));
      }

      // PREFERENCES TO BE BACKED UP (BUT ARE NOT SETTINGS)
      result.put(DB_STR_EMAIL, Preferences.getVSEmail(c));
      result.put(DB_STR_LOCALE, Preferences.getVSLocale(c));
      result.put(DB_BOOL_POWER, Preferences.getVSPower(c));
      result.put(DB_BOOL_USERGUIDE_SHOWN, Preferences.getVSUserguideShown(c));

    } catch (JSONException e) {
      // The exception is only logged; execution goes on to write the partly filled object.
      Log.e(Preferences.class, "savePreferences", e);
    }

    // write file
    File file = FileData.appFile(c,"backup.json");
    // When appFile returns null, nothing is written and no error is logged.
    if (file!=null) FileData.writeToFile(file, result.toString(), false);
  }
  /**
   * Reads backup.json and writes each value back through its setter. A key missing from the file
   * produces null, which the setter skips, so the current value remains. Each setter commits on
   * its own, so if an exception stops the restore partway, the keys already written stay changed.
   */
  public static void loadPreferences(Context c) {
    JSONObject json;
    String backupText;

    try {
      // Same file name savePreferences writes, resolved through FileData.appFile.
      File file = FileData.appFile(c,"backup.json");
      if (file!=null) {
        backupText = FileData.readFromFile(file);
        // A null file reference returns silently, while a null read result is logged as an error
        // with a new RuntimeException.
        if (backupText!=null) {
          // Parsing empty or malformed text throws JSONException; a valid top-level value that is
          // not an object throws ClassCastException from the cast. Both are caught below.
          json = (JSONObject) new JSONTokener(backupText).nextValue();
          Integer version = getJSONInt(json, JSON_VERSION);
          // Backups without a VERSION entry are treated as version 74.
          if (version==null) version = 74;

          // XML PREFERENCES
          Preferences.setXMLPrefBool(c, XML_BOOL_ALARM_STREAM, getJSONBoolean(json, XML_BOOL_ALARM_STREAM));
          // The setXMLPref setters write to the same default store that the getXMLPref getters
          // read.
          Preferences.setXMLPrefBool(c, XML_BOOL_BATTERY_25_DISPLAY, getJSONBoolean(json, XML_BOOL_BATTERY_25_DISPLAY));
          Preferences.setXMLPrefBool(c, XML_BOOL_BATTERY_25_FLIGHTMODE, getJSONBoolean(json, XML_BOOL_BATTERY_25_FLIGHTMODE));
          Preferences.setXMLPrefBool(c, XML_BOOL_BATTERY_10, getJSONBoolean(json, XML_BOOL_BATTERY_10));
          Preferences.setXMLPrefBool(c, XML_BOOL_CONFIRM_ON_DISMISS, getJSONBoolean(json, XML_BOOL_CONFIRM_ON_DISMISS));
          Preferences.setXMLPrefBool(c, XML_BOOL_DEBUG, getJSONBoolean(json, XML_BOOL_DEBUG));
          Preferences.setXMLPrefBool(c, XML_BOOL_DISMISS_ALARM_KILLS_NIGHTDISPLAY, getJSONBoolean(json, XML_BOOL_DISMISS_ALARM_KILLS_NIGHTDISPLAY));
          Preferences.setXMLPrefBool(c, XML_BOOL_FLIGHTMODE, getJSONBoolean(json, XML_BOOL_FLIGHTMODE));
          Preferences.setXMLPrefBool(c, XML_BOOL_FLIP_SNOOZE, getJSONBoolean(json, XML_BOOL_FLIP_SNOOZE));
          Preferences.setXMLPrefBool(c, XML_BOOL_LIGHTSENSOR, getJSONBoolean(json, XML_BOOL_LIGHTSENSOR));
          Preferences.setXMLPrefBool(c, XML_BOOL_MUTE_NOTIFICATIONS, getJSONBoolean(json, XML_BOOL_MUTE_NOTIFICATIONS));
          Preferences.setXMLPrefBool(c, XML_BOOL_NIGHTDISPLAY_STATUS, getJSONBoolean(json, XML_BOOL_NIGHTDISPLAY_STATUS));
          Preferences.setXMLPrefBool(c, XML_BOOL_NIGHTDISPLAY_TRIGGERS_SLEEPBOT, getJSONBoolean(json, XML_BOOL_NIGHTDISPLAY_TRIGGERS_SLEEPBOT));
          Preferences.setXMLPrefBool(c, XML_BOOL_NIGHTDISPLAY_PRIORITY, getJSONBoolean(json, XML_BOOL_NIGHTDISPLAY_PRIORITY));
          Preferences.setXMLPrefBool(c, XML_BOOL_NIGHTDISPLAY_ALARMSONLY, getJSONBoolean(json, XML_BOOL_NIGHTDISPLAY_ALARMSONLY));
          Preferences.setXMLPrefBool(c, XML_BOOL_OVERRIDE_NO_INTERRUPTIONS, getJSONBoolean(json, XML_BOOL_OVERRIDE_NO_INTERRUPTIONS));
          // getJSONString turns the saved int 3 back into the string "3", matching the string form
          // the Integer.parseInt getters expect.
          Preferences.setXMLPrefStr(c, XML_STR_PUZZLE_DOTS_PATH_LENGTH, getJSONString(json, XML_STR_PUZZLE_DOTS_PATH_LENGTH));
          Preferences.setXMLPrefStr(c, XML_STR_PUZZLE_DOTS_SHOW_SPEED, getJSONString(json, XML_STR_PUZZLE_DOTS_SHOW_SPEED));
          Preferences.setXMLPrefStr(c, XML_STR_PUZZLE_MATH_CNT, getJSONString(json, XML_STR_PUZZLE_MATH_CNT));
          Preferences.setXMLPrefStr(c, XML_STR_PUZZLE_MATH_TIME, getJSONString(json, XML_STR_PUZZLE_MATH_TIME));
          Preferences.setXMLPrefStr(c, XML_STR_PUZZLE_MATH_DIFFICULTY, getJSONString(json, XML_STR_PUZZLE_MATH_DIFFICULTY));
          Preferences.setXMLPrefBool(c, XML_BOOL_SHAKE_DISMISS, getJSONBoolean(json, XML_BOOL_SHAKE_DISMISS));
          Preferences.setXMLPrefBool(c, XML_BOOL_SHOW_STATUS, getJSONBoolean(json, XML_BOOL_SHOW_STATUS));
          Preferences.setXMLPrefBool(c, XML_BOOL_SLEEPBOT, getJSONBoolean(json, XML_BOOL_SLEEPBOT));
          Preferences.setXMLPrefBool(c, XML_BOOL_SNOOZE_VIBRATE, getJSONBoolean(json, XML_BOOL_SNOOZE_VIBRATE));
          Preferences.setXMLPrefBool(c, XML_BOOL_TTS, getJSONBoolean(json, XML_BOOL_TTS));
          Preferences.setXMLPrefBool(c, XML_BOOL_TTS_SNOOZE, getJSONBoolean(json, XML_BOOL_TTS_SNOOZE));
          Preferences.setXMLPrefBool(c, XML_BOOL_VISUALLY_IMPAIRED, getJSONBoolean(json, XML_BOOL_VISUALLY_IMPAIRED));

          // From here on, restores go through the typed setters, which drop null, so each missing
          // key is skipped.
          Preferences.setPrefAlternativeLooping(c, getJSONBoolean(json,BOOL_ALTERNATIVE_LOOPING));
          setPrefBrightness(c, getJSONInt(json, INT_BRIGHTNESS));
          setPrefDateFormat(c, getJSONString(json, STR_DATE));
          setPrefDefaultProfile(c, getJSONLong(json, LONG_DEFAULT_PROFILE));
          // The "dock" key is written through setPrefDock, which uses the INT_DOCK alias for the
          // same string.
          setPrefDock(c, getJSONInt(json, DOCK));
          setPrefDockOff(c, getJSONBoolean(json, BOOL_DOCK_OFF));
          setPrefDockFirstTime(c, getJSONBoolean(json, BOOL_DOCK_FIRSTTIME));
          setPrefChargerInsteadOfDock(c, getJSONBoolean(json, BOOL_CHARGER_DOCK));
          setPrefFontId(c, getJSONInt(json, INT_FONT));
          setPrefMainScreenKeepOn(c, getJSONBoolean(json, BOOL_MAIN_SCREEN_KEEP_ON));
          // getJSONDouble returns a Float, narrowing the saved double, so the value fits
          // setPrefMinVol; the clamp is applied only when the value is read.
          setPrefMinVol(c, getJSONDouble(json, INT_MIN_VOL));
          setPrefMaxVol(c, getJSONDouble(json, INT_MAX_VOL));
          // No range check here: the int goes straight to setPrefNightmodeDisplay, which stores it
          // unchecked.
          setPrefNightmodeDisplay(c, getJSONInt(json, INT_NM_DISPLAY));
          // Restored on every SDK level, although from Lollipop on getPrefNightmodeRingermode
          // ignores it.
          setPrefNightmodeRingermode(c, getJSONInt(json, INT_ND_RINGERMODE));
          setPrefNightmodeTextsize(c, Configuration.ORIENTATION_LANDSCAPE, getJSONInt(json, INT_NM_TEXTSIZE_+"land"));
          setPrefNightmodeTextsize(c, Configuration.ORIENTATION_PORTRAIT, getJSONInt(json, INT_NM_TEXTSIZE_+"port"));
          setPrefNightmodeVolume(c, getJSONInt(json, INT_NM_VOLUME));
          // Restores the raw packed value, mode nibble and snooze bit together.
          setPrefNotifRaw(c, getJSONInt(json, INT_NOTIF));
          setPrefNotifIcon(c, getJSONInt(json, INT_NOTIF_ICON));
          setPrefNotifPrio(c, getJSONInt(json, INT_NOTIF_PRIO));
          setPrefNotifLockscreen(c, getJSONBoolean(json, BOOL_NOTIF_LOCKSCREEN));
          setPrefNotifMissedAlarm(c, getJSONBoolean(json, BOOL_NOTIF_MISSED_ALARM));
          setPrefQuickAlarmModeTime(c, getJSONBoolean(json, BOOL_QUICKALARM_MODE_TIME));
          // Restores the resolved profile that savePreferences wrote, fallback included.
          setPrefQuickAlarmProfile(c, getJSONLong(json, LONG_QUICKALARM_PROFILE));
          setPrefQuickAlarmSafeAlarm(c, getJSONBoolean(json, BOOL_QUICKALARM_SAFEALARM));
          setPrefQuickAlarmValue(c, getJSONInt(json, INT_QUICKALARM_VALUE));
          setPrefTimeFormat(c, getJSONString(json, STR_TIME));
          setPrefTimePickerMode(c, getJSONInt(json, INT_TIMEPICKER_MODE));
          setPrefTtsMsgNightdisplay(c, getJSONString(json, STR_TTS_NIGHTDISPLAY));
          setPrefTtsMsgAlarm(c, getJSONString(json, STR_TTS_ALARM));
          setPrefTtsMsgDismiss(c, getJSONString(json, STR_TTS_DISMISS));
          setPrefTtsVolDismiss(c, getJSONInt(json, INT_TTS_VOL_DISMISS));
          setPrefTtsVolRinging(c, getJSONInt(json, INT_TTS_VOL_RINGING));
          setPrefUiIntensity(c, getJSONInt(json, INT_UIINT));
          setPrefWidgetColor(c, getJSONInt(json, INT_WIDGET_COLOR));
          setPrefWidgetBgColor(c, getJSONInt(json, INT_WIDGET_BG_COLOR));
          setPrefWidgetDateFormat(c, getJSONString(json, STR_WIDGET_DATE));
          setPrefWidgetLaunchmode(c, getJSONInt(json, INT_WIDGET_LAUNCHMODE));
          setPrefYieldRingermode(c, getJSONInt(json, INT_YIELD_RINGERMODE));
          // Covers launcher slots 0 to 2, the same range savePreferences wrote.
          for (int i=0; i<3; i++) setPrefNightmodeLauncher(c,i, getJSONString(json, STR_ND_LAUNCHER_+i));
          // per screen settings
          for (Display.DisplayID scr : Display.DisplayID.values()) {
            // Per-screen keys use the current DisplayID ordinals, so a backup made with different
            // enum ordering lands on different screens.
            setPrefBg(c, scr, getJSONString(json, STR_BG_+scr.ordinal()));
            setPrefBgIntensity(c, scr, getJSONInt(json, INT_BGINT_+scr.ordinal()));
            // Writes orientation and time colour through setPrefInt with the same keys
            // setPrefOrientation and setPrefTimeColor build.
            setPrefInt(c, Preferences.INT_ORIENT_+scr.ordinal(), getJSONInt(json, Preferences.INT_ORIENT_+scr.ordinal()));
            setPrefInt(c, Preferences.INT_TIME_COLOR_+scr.ordinal(), getJSONInt(json, Preferences.INT_TIME_COLOR_+scr.ordinal()));
          }

          Preferences.setVSEmail(c, getJSONString(json, DB_STR_EMAIL));
          // Reads the email back after the restore, so Crashlytics gets the current value under
          // the "email" key even when the backup had none.
          Crashlytics.setString("email", Preferences.getVSEmail(c));

          // Locale, power and user-guide flags follow the same rule: a missing entry leaves the
          // current value unchanged.
          Preferences.setVSLocale(c, getJSONString(json, DB_STR_LOCALE));

          Preferences.setVSPower(c, getJSONBoolean(json, DB_BOOL_POWER));
          Preferences.setVSUserguideShown(c, getJSONBoolean(json, DB_BOOL_USERGUIDE_SHOWN));

        } else Log.e(Preferences.class, null, new RuntimeException("loadPreferences no settings"));
      }
    } catch (ClassCastException e) {
      // Values committed before the exception stay stored; the error is only logged.
      Log.e(Preferences.class, "loadPreferences", e);
    } catch (JSONException e) {
      Log.e(Preferences.class, "loadPreferences", e);
    }
  }

  /**
   * Returns null when the key is missing or its value cannot be read as a boolean, which makes the
   * matching setter skip the key. org.json also accepts the strings "true" and "false".
   */
  private static Boolean getJSONBoolean(JSONObject json, String key) {
    Boolean result = null;
    try {
      result = json.getBoolean(key);
    } catch (JSONException e) {
    }
    return result;
  }
  /**
   * org.json's getString turns non-string values into text, so a saved int 3 comes back as "3";
   * null is returned only when the key is absent.
   */
  private static String getJSONString(JSONObject json, String key) {
    String result = null;
    try {
      result = json.getString(key);
    } catch (JSONException e) {
    }
    return result;
  }
  /**
   * Returns null when the key is missing or not numeric; org.json turns numeric values, and
   * strings holding numbers, into a long.
   */
  private static Long getJSONLong(JSONObject json, String key) {
    Long result = null;
    try {
      result = json.getLong(key);
    } catch (JSONException e) {
    }
    return result;
  }
  /**
   * Returns null when the key is missing or cannot be turned into an int, for example a
   * non-numeric string; a numeric string such as "3" becomes 3.
   */
  private static Integer getJSONInt(JSONObject json, String key) {
    Integer result = null;
    try {
      result = json.getInt(key);
    } catch (JSONException e) {
    }
    return result;
  }
  private static Float getJSONDouble(JSONObject json, String key) {
    Float result = null;
    try {
      // The double is narrowed to float, so 0.699999988 as written by savePreferences becomes 0.7f
      // again.
      result = (float) json.getDouble(key);
    } catch (JSONException e) {
    }
    return result;
  }
}
