/*
 * Static helpers used across the app. They cover reading intent extras with defaults and logging,
 * formatting durations and times, checking device state, posting and clearing the missed-alarm
 * notification, loading fonts and measuring font metrics, and small UI tasks. The only shared
 * state is the font cache: getFont fills it, and the metric helpers only read it, so metrics
 * follow the font getFont has loaded for that path. Some helpers are reached from logging code and
 * therefore neither log nor touch files themselves.
 */
package com.solvinex.android.gentlealarmtrial;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the whole app.
 */
public final class Util {

	/**
	 * A dialog that can be torn down from outside.
	 */
	public interface KillableDialog {
		void onKill();
	}

	// Typefaces by asset path; createFromAsset leaks memory on older Android when called repeatedly.
	private static final HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();

	/**
	 * No instances; every member is static.
	 */
	private Util() { }

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Shows a managed dialog; the activity may already be finishing when called after background work.
	 */
	@SuppressWarnings("deprecation")
	public static void showMyDialog(Activity a, int id) {
		// Any exception from showDialog is logged and dropped, so the caller carries on and the
		// dialog simply does not appear.
		try {
			a.showDialog(id);
		} catch (Exception e) {
			Log.e(Util.class, "showMyDialog " + id, e);
		}
	}

	public static String toString(boolean b) {
		return String.valueOf(b);
	}

	public static String getLogTimeStr(long millis) {
		// A fresh SimpleDateFormat on each call means no formatter instance is shared between
		// threads; the English locale keeps the output form fixed whatever the device language.
		return new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
	}

	// Called from Log.logFile: must neither log nor touch files.
	public static String getLogMilliTimeStr(long millis) {
		// Same pattern as getLogTimeStr with milliseconds added after a dot.
		return new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(millis));
	}

	/**
	 * The string resource with its line breaks replaced by spaces, e.g. for dialog titles.
	 */
	public static String getSingleLineResource(Context c, int resId) {
		// Only '\n' is replaced, so "Snooze\nlength" becomes "Snooze length" while any '\r' stays.
		return c.getString(resId).replace('\n', ' ');
	}

	public static int getExtra(Bundle b, String key, int def) {
		// A null bundle gives def; a missing key, or one stored with another type, also gives def
		// through getInt.
		int v = b == null ? def : b.getInt(key, def);
		Log.d(Util.class, "extra " + key + "=" + v);
		return v;
	}

	public static String getExtra(Bundle b, String key, String def) {
		String v = b == null ? null : b.getString(key);
		// getString gives null for a missing key, so def replaces both absence and an explicit
		// null; an empty string is kept as is.
		if (v == null) v = def;
		Log.d(Util.class, "extra " + key + "=" + v);
		return v;
	}

	/**
	 * Extras of broadcasts from other apps may come typed or as text ("7", "true"), so they are
	 * read as text and parsed.
	 */
	@SuppressWarnings("deprecation")
	public static String getReceiverStringExtra(Intent i, String key, String def) {
		Bundle b = i == null ? null : i.getExtras();
		// Bundle.get returns the raw object of any type, and toString turns 7 into "7" and
		// Boolean.TRUE into "true"; a null intent, missing extras or a missing key all give def.
		Object o = b == null ? null : b.get(key);
		String v = o == null ? def : o.toString();
		Log.i(Util.class, "receiver extra " + key + "=" + v);
		return v;
	}

	public static int getReceiverIntExtra(Intent i, String key, int def) {
		// The string variant is read with null as its default so that a missing extra can be told
		// apart from a present one.
		String s = getReceiverStringExtra(i, key, null);
		try {
			// Whitespace is trimmed first, so " 7 " gives 7; "7.5" or "abc" end in the catch and
			// give def.
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			Log.w(Util.class, "receiver extra " + key + " is not a number");
			return def;
		}
	}

	public static boolean getReceiverBooleanExtra(Intent i, String key, boolean def) {
		String s = getReceiverStringExtra(i, key, null);
		// parseBoolean gives true only for "true" in any case, so a present but different value
		// such as "yes" gives false rather than def.
		return s == null ? def : Boolean.parseBoolean(s.trim());
	}

	/**
	 * Brings up the main screen; with exit it closes itself at once (Activity_Main.checkForExit).
	 */
	public static void launchMainOrExit(Activity a, boolean exit) {
		Log.i(Util.class, "launchMainOrExit " + toString(exit));
		Intent i = new Intent(a, Activity_Main.class);
		// NEW_TASK lets the start work as a new task root, and CLEAR_TOP removes activities above
		// an existing Activity_Main so that one comes to the front.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (exit) {
			// Both extras go only with exit; without it the intent just brings up Activity_Main.
			i.putExtra("exit", true);
			i.putExtra("time", System.currentTimeMillis());
		}
		a.startActivity(i);
	}

	/**
	 * Seconds as minutes, "5" or "1:30", plus unit; textNone for 0.
	 */
	public static String timeToStringMin(int seconds, String textNone, String unit) {
		if (seconds == 0) return textNone;
		// Examples: 90 with unit "min" gives "1:30 min", 300 gives "5 min"; an empty unit leaves
		// no trailing space.
		String s = seconds % 60 == 0 ? String.valueOf(seconds / 60) : String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
		return "".equals(unit) ? s : s + " " + unit;
	}

	/**
	 * Seconds as "1 min 30 sec", leaving out a zero part; textNone (if given) for 0.
	 */
	public static String timeToStringMinSec(int seconds, String textNone, String minLabel, String secLabel) {
		// With textNone null, 0 falls through and gives "0 sec", because the seconds part is also
		// added when seconds is 0.
		if (seconds == 0 && textNone != null) return textNone;
		String t = seconds >= 60 ? (seconds / 60) + " " + minLabel : "";
		// Examples: 90 gives "1 min 30 sec", 120 gives "2 min" (no zero seconds), 45 gives "45
		// sec".
		if (seconds % 60 != 0 || seconds == 0) {
			t += (t.length() > 0 ? " " : "") + (seconds % 60) + " " + secLabel;
		}
		return t;
	}

	/**
	 * Duration in seconds as "m:ss" or "h:mm:ss".
	 */
	public static String timeToString(int duration) {
		if (duration >= 3600) {
			// Example: 3725 gives "1:02:05"; the minutes wrap at 60 only in this branch.
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
		}
		// Below an hour the minutes are not padded: 65 gives "1:05" and 3599 gives "59:59".
		return String.format(Locale.ENGLISH, "%d:%02d", duration / 60, duration % 60);
	}

	/**
	 * Master alarm switch. Does not schedule: callers schedule or cancel afterwards.
	 */
	public static void setPower(Context c, boolean on) {
		Log.i(Util.class, "setPower " + toString(on));
		Preferences.setVSPower(c, on);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The first maxLen characters of s; with ellipsis a cut string ends in "…".
	 */
	public static String left(String s, int maxLen, boolean ellipsis) {
		if (s == null) return "";
		// Example: left("alarm", 3, true) gives "ala…", so with ellipsis the result can be maxLen
		// + 1 characters; a negative maxLen makes substring throw.
		return s.length() <= maxLen ? s : s.substring(0, maxLen) + (ellipsis ? "\u2026" : "");
	}

	public static int range(int value, int min, int max) {
		// Clamps value into [min, max], e.g. range(15, 0, 10) gives 10; if min > max the result is
		// always min, because min is applied last.
		return Math.max(min, Math.min(max, value));
	}

	// Reached from Log.setContext through FileData: must not log.
	public static boolean hasStoragePermission(Context c) {
		// below M the manifest grants all permissions
		return getSDKVersion() < Build.VERSION_CODES.M
			|| c.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Uses the older NetworkInfo API; no active network gives false instead of a null dereference.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Ringer silent; vibrate mode does not count as silent.
	 */
	public static boolean isSilentMode(Context c) {
		return ((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	public static boolean isDocked(Context c) {
		// Masking keeps only the type bits of uiMode, so night-mode bits do not affect the
		// comparison with the desk type.
		return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK;
	}

	public static boolean isInstalledOnExternal(Context c) {
		return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	public static boolean is20To6() {
		// The local hour is used, and the window wraps past midnight: 20 through 23 and 0 through
		// 5 count, so 5 gives true and 6 gives false.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return h >= 20 || h < 6;
	}

	/**
	 * Toast with the time left until the alarm; null means the alarm is disabled.
	 */
	public static void displayAlarmTime(Context c, Long alarmTime) {
		if (alarmTime == null) {
			ToastManager.displayToastLong(c, R.string.msg_alarm_disabled, true);
		} else {
			ToastManager.displayToastLong(c, String.format(c.getString(R.string.msg_alarmtime), getDurationUntilText(c, alarmTime)), true);
		}
	}

	/**
	 * Time left until time as "1 day 2 hours 5 minutes", rounded up to whole minutes (at least 1,
	 * as in the night display); "" for a past time.
	 */
	public static String getDurationUntilText(Context c, long time) {
		// Adding 59 s before the integer division rounds up to whole minutes, except for a
		// remainder under 1 s: 61 s ahead gives 2 and 30 s ahead gives 1. Division truncates
		// toward zero, so a time up to 119 s in the past still gives 0, which is then raised to 1;
		// diff only turns negative from about 119 s back.
		int diff = (int) ((60000 - 1000 + time - System.currentTimeMillis()) / 60000);
		if (diff < 0) return "";
		diff = Math.max(1, diff);
		// Example: 1505 minutes gives 1 day, 1505/60 % 24 = 1 hour and 5 minutes; a part that is 1
		// uses the singular resource, and zero parts are left out.
		int days = diff / 1440, hours = diff / 60 % 24, minutes = diff % 60;
		String t = "";
		if (days > 0) t += days + " " + c.getString(days == 1 ? R.string.msg_day : R.string.msg_days) + " ";
		if (hours > 0) t += hours + " " + c.getString(hours == 1 ? R.string.msg_hour : R.string.msg_hours) + " ";
		if (minutes > 0) t += minutes + " " + c.getString(minutes == 1 ? R.string.msg_minute : R.string.msg_minutes);
		// trim removes the trailing space left when minutes is 0, as in "2 hours ".
		return t.trim();
	}

	/**
	 * Tells the Sleep Meter app the bed or wake time (extraKey App.SLEEPMETER_BEDTIME or _WAKETIME).
	 */
	public static void sleepmeter(Context c, String extraKey) {
		Log.i(Util.class, "sleepmeter " + extraKey);
		// The extra carries the current time in milliseconds; the intent names no package or
		// component, only the App.SLEEPMETER action.
		c.sendBroadcast(new Intent(App.SLEEPMETER).putExtra(extraKey, System.currentTimeMillis()));
	}

	/**
	 * The font of the font id; alphanumeric asks for a font with letters, so digit-only fonts
	 * give way to font 0.
	 */
	public static Typeface getFont(Context c, int fontId, boolean alphanumeric) {
		// A digit-only font is swapped for font 0 when letters are needed; the resulting asset
		// path, not the id, is the cache key.
		String path = Preferences.getPrefFont(alphanumeric && !Preferences.isPrefFontAlphanumeric(fontId) ? 0 : fontId);
		Typeface tf = sFonts.get(path);
		if (tf == null) {
			try {
				// A font that fails to load is cached as Typeface.DEFAULT as well, so that asset
				// is not tried again on later calls.
				tf = Typeface.createFromAsset(c.getAssets(), path);
			} catch (Exception e) {
				Log.e(Util.class, "getFont " + path, e);
				tf = Typeface.DEFAULT;
			}
			sFonts.put(path, tf);
		}
		return tf;
	}

	// Paint of the font getFont gives (default font before getFont loaded it) at textSize.
	private static Paint getFontPaint(int fontId, float textSize, boolean alphanumeric) {
		Paint p = new Paint();
		// Uses the same font-id mapping as getFont so both reach the same cache key; a null from
		// the cache leaves the paint's default typeface in place.
		p.setTypeface(sFonts.get(Preferences.getPrefFont(alphanumeric && !Preferences.isPrefFontAlphanumeric(fontId) ? 0 : fontId)));
		p.setTextSize(textSize);
		return p;
	}

	/**
	 * Top padding that brings a top-aligned marker of a third of textSize (ClockView's AM) to the
	 * top of the digits: the space above the digits in a line of textSize less that in the marker's line.
	 */
	public static int getFontTopOffset(int fontId, float textSize, boolean alphanumeric) {
		Paint p = getFontPaint(fontId, textSize, alphanumeric);
		Rect r = new Rect();
		// r.top is the digit's top above the baseline (negative) and fontMetrics.top the font's
		// highest reach, so their difference is the gap above the digits. A marker at a third of
		// the size has a third of that gap, leaving two thirds as padding, e.g. top -30 and r.top
		// -22 give a gap of 8 and padding 5.
		p.getTextBounds("0", 0, 1, r);
		return (int) ((r.top - p.getFontMetrics().top) * 2 / 3);
	}

	/**
	 * Bottom padding that puts a bottom-aligned marker of a third of textSize (ClockView's PM) on
	 * the baseline of the digits: the space below the baseline of a line of textSize less that of the marker.
	 */
	public static int getFontBottomOffset(int fontId, float textSize, boolean alphanumeric) {
		// bottom scales with text size, so the marker's bottom is a third of it and the difference
		// is two thirds, e.g. a bottom of 9 px gives 6.
		return (int) (getFontPaint(fontId, textSize, alphanumeric).getFontMetrics().bottom * 2 / 3);
	}

	/**
	 * The font's extra space between two lines, in px.
	 */
	public static int getFontLinePadding(int fontId, float textSize, boolean alphanumeric) {
		// The float is truncated toward zero, e.g. 2.7 px gives 2.
		return (int) getFontPaint(fontId, textSize, alphanumeric).getFontMetrics().leading;
	}

	/**
	 * Appends text as is to the alarm log on the media card; nothing happens without card or permission.
	 */
	public static void writeToAlarmLog(Context c, String text) {
		FileData.writeToFile(FileData.appFile(c, App.LOG_SDCARD_ALARM), text, true);
	}

	/**
	 * Notification of a missed alarm; opening it leads through Activity_Switchboard, which cancels it.
	 */
	public static void setNotificationMissedAlarm(Context c, String alarmName, long alarmTime) {
		Log.i(Util.class, "setNotificationMissedAlarm " + alarmName + " " + getLogTimeStr(alarmTime));
		// The missed alarm is logged even when these notifications are switched off, because the
		// preference is only checked after the log line.
		if (!Preferences.getPrefNotifMissedAlarm(c)) return;
		Intent intent = new Intent(c, Activity_Switchboard.class);
		// The ordinal tells Activity_Switchboard where the launch came from, so reordering
		// IntentSource changes the value it receives.
		intent.putExtra("source", Activity_Switchboard.IntentSource.NOTIFICATION.ordinal());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(alarmTime);
		// setWhen takes the alarm time rather than now, so the notification shows when the alarm
		// was due; auto-cancel removes it once tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c)
			.setSmallIcon(R.drawable.stat_notify_error)
			.setContentTitle(c.getString(R.string.msg_alarm_missed))
			.setContentText(alarmName + ": " + App.mDateFormat.getTimeWithAmPm(cal))
			.setWhen(alarmTime)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(c, 0, intent, 0));
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(App.NOTIFICATION_MISSED_ALARM, builder.build());
	}

	/**
	 * Uses the same id as setNotificationMissedAlarm, so it clears whatever that one posted.
	 */
	public static void cancelNotificationMissedAlarm(Context c) {
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(App.NOTIFICATION_MISSED_ALARM);
	}

	/**
	 * Mail to the developer (same address and subject as Activity_SendLog, without the log).
	 */
	public static void sendEmail(Context c) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.message_subject) + " " + VersionInfo.getVersionApp(c, true));
		// The message/rfc822 type limits the chooser to apps that handle mail messages.
		intent.setType("message/rfc822");
		Intent chooser = Intent.createChooser(intent, c.getString(R.string.chooser_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	// c need not be an Activity
		c.startActivity(chooser);
	}

	/**
	 * Platform wallpaper theme; from Honeycomb one with action bar.
	 */
	public static int getWallpaperTheme() {
		// Theme_Holo_Wallpaper exists only from API 11, so older devices get Theme_Wallpaper.
		return getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Wallpaper : android.R.style.Theme_Wallpaper;
	}

	public static Cursor mediaQuery(Context c, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			// Any exception from the resolver is logged and turned into null, so callers must
			// handle null, which query may also return on its own.
			return c.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			Log.e(Util.class, "mediaQuery " + uri, e);
			return null;
		}
	}

	/**
	 * The translator credit of the current language, null if there is none.
	 */
	public static String getTranslationCredits(Context c) {
		String s = c.getString(R.string.translation_credits);
		// A blank or whitespace-only string counts as no credit; a non-blank one is returned
		// untrimmed.
		return s.trim().length() == 0 ? null : s;
	}

	/**
	 * Fills the table with data: one row per line ending in "\n", columns separated by "\t".
	 */
	public static void fillTable(Context c, TableLayout table, String data) {
		// split drops trailing empty strings and the length check skips blank lines in between, so
		// "a\tb\n\nc\n" gives two rows.
		for (String line : data.split("\n")) {
			if (line.length() == 0) continue;
			TableRow row = new TableRow(c);
			for (String cell : line.split("\t")) {
				TextView tv = new TextView(c);
				tv.setText(cell);
				// The 10 px right padding separates the columns; the last cell gets it too.
				tv.setPadding(0, 0, 10, 0);
				row.addView(tv);
			}
			table.addView(row);
		}
	}

	/**
	 * Turns the key backlight off.
	 */
	public static void disableSoftkeys(Window w) {
		WindowManager.LayoutParams lp = w.getAttributes();
		// The override lasts only while this window's attributes hold it, and setAttributes is
		// needed for the changed copy to take effect.
		lp.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
		w.setAttributes(lp);
	}
}
