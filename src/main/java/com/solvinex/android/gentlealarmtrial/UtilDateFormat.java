/*
 * Turns the user's date and time preferences into formatting patterns and renders calendars with
 * them. Wherever the user chose "system", or a pattern fails, it falls back to the system's date
 * and time style. The constructor probes once whether SimpleDateFormat yields a readable weekday;
 * if not, every later call uses android.text.format.DateFormat instead. The constructor also
 * caches the system date format, the 24-hour flag and whether that date already shows the weekday.
 * User patterns are read from Preferences on the first getter call, main and widget separately,
 * and stay cached until loadUserFormatMain or loadUserFormatWidget runs again. Failures become an
 * empty string, the system form, "???" or "--:--", depending on the method.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UtilDateFormat
{
    private static final String EMPTY_STRING = "";
    private static final String SYSTEM_DEFAULT = "system";

    private Context     mContext;
    /**
     * Locale-aware system date format; it stays null if fetching it threw, and getSystemDate then
     * uses an empty date part.
     */
    private DateFormat  mSystemDateFormat;
    private boolean mSystemIs24;
    private boolean mSystemHasWeekdate;     // does date format already include weekday like "Mon"?
    /**
     * The load methods set these flags, and the lazy loaders check them so preferences are read
     * only once until reloaded.
     */
    private boolean mInitializedMain;
    private boolean mInitializedWidget;
    /**
     * Translated main date pattern, or "" to hide the date, or "system" to use the system date.
     */
    private String mUserDateFormatMain;
    private String mUserDateFormatWidget;
    /**
     * Null means the system time style is used; it is also nulled when a user pattern renders
     * empty, and that lasts until the next loadUserFormatMain.
     */
    private UserTimeFormat mUserTimeFormat;
    /**
     * True when the weekday probe came out as digits; it picks android.text.format.DateFormat over
     * SimpleDateFormat everywhere, and 'k' instead of 'H' in the system 24-hour patterns.
     */
    private boolean                     mUseAndroidFormat;

    /**
     * Splits a user time setting into a pattern with no am/pm part plus literal texts to append
     * for morning and afternoon; being an inner class, its constructor reads mUseAndroidFormat.
     */
    private class UserTimeFormat
    {
        public String mTimeFormatWithoutAmPm;
        public String mTimeFormatAm;
        public String mTimeFormatPm;
        public boolean mIs24;

        public UserTimeFormat(String format) {
            try {
                mTimeFormatWithoutAmPm = format;
                mTimeFormatAm = "";
                mTimeFormatPm = "";
                mIs24 = true;
                if (EMPTY_STRING != format)
                {
                    // check for ampm, use it if valid
                    // eg 'HH:mm{a|p}' would yield "HH:mm 'a' and 'p' ". It's easier to manually extract the a and p and use a plain time string
                    final int start = format.indexOf('{');
                    final int end = format.indexOf('}');
                    final int divider = format.indexOf('|');
                    // Any brace or bar means an am/pm block was meant, but only the order {am|pm}
                    // is accepted; any other arrangement empties the pattern, which makes the time
                    // getters fall back to the system time.
                    if (start != -1 || end != -1 || divider != -1) {
                        if (start != -1 && divider > start && end > divider) {
                            // Example: "k:m{ am| pm}" gives start 3, divider 7 and end 11, so the
                            // pattern becomes "k:m", the morning text " am" and the afternoon text
                            // " pm".
                            mTimeFormatWithoutAmPm = format.substring(0, start) + format.substring(end + 1, format.length());
                            mTimeFormatAm = format.substring(start + 1, divider);
                            mTimeFormatPm = format.substring(divider + 1, end);
                            mIs24 = false;
                        } else {
                            mTimeFormatWithoutAmPm = "";
                        }
                    }
                }
                // Apostrophes are doubled so they print literally, and each 'm' is widened to
                // 'mm', so "k:m" becomes "k:mm" and then, after the letter swap below, "h:mm".
                mTimeFormatWithoutAmPm = mTimeFormatWithoutAmPm.replace("'", "''").replace("m", "mm");

                // convert the user hour letters to a pattern: user 'h' becomes a 24-hour field, user 'k' a 12-hour field
                if (mUseAndroidFormat) {
                    // android: 24-hour field is 'k', 12-hour field is 'h'
                    mTimeFormatWithoutAmPm = mTimeFormatWithoutAmPm.replace('h', 'H').replace('k', 'h').replace('H', 'k');
                } else {
                    // SimpleDateFormat: 24-hour field is 'H', 12-hour field is 'h'
                    mTimeFormatWithoutAmPm = mTimeFormatWithoutAmPm.replace('h', 'H').replace('k', 'h');
                }
            } catch (Exception e) {}
        }

        /**
         * Chooses the literal suffix from the calendar's AM_PM field; both texts are "" for a
         * 24-hour setting, so appending is harmless then.
         */
        public String getTimeAmPm(Calendar timeOrDate) {
            return (Calendar.AM == timeOrDate.get(Calendar.AM_PM)) ? mTimeFormatAm : mTimeFormatPm;
        }
    }

    /**
     * Maps the user's letters to SimpleDateFormat letters by plain string replacement. Order
     * matters: 'M' becomes 'MM' before 'm' becomes 'M', and 'y' becomes 'yy' before 'Y' becomes
     * 'yyyy', so no output letter is widened twice. Example: "D.m.Y" becomes "dd.M.yyyy".
     */
    private static String translateUserDateFormat(String userDateFormat)
    {
        // translate user date format into SimpleDateFormat
        if ("".equals(userDateFormat) || SYSTEM_DEFAULT.equals(userDateFormat)) {
            // The empty string (hide the date) and "system" are markers, not patterns, and pass
            // through untouched for showDate and showSystemDate.
            return userDateFormat;
        }
        // convert to SimpleDateFormat pattern here
        String myDateFormat = userDateFormat;
        myDateFormat = myDateFormat.replace("'", "''");         // escape single apostrophes before converting
        myDateFormat = myDateFormat.replace("w", "E");
        myDateFormat = myDateFormat.replace("D", "dd");
        myDateFormat = myDateFormat.replace("M", "MM");
        myDateFormat = myDateFormat.replace("m", "M");
        myDateFormat = myDateFormat.replace("n", "MMM");
        myDateFormat = myDateFormat.replace("y", "yy");
        myDateFormat = myDateFormat.replace("Y", "yyyy");
        return myDateFormat;
    }

    /**
     * Does the one-time probing only; user preferences are read on first use, not here.
     */
    public UtilDateFormat(Context context)
    {
        mContext = context;
        mInitializedMain = false;
        mInitializedWidget = false;

        // check if passed date format patterns are supported by SimpleDateFormat, otherwise use android.text.format.DateFormat
        mUseAndroidFormat = false;
        try {
            // Formats today's weekday alone; a result starting with a digit means weekday names
            // are not available through SimpleDateFormat with App.mLocale.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", App.mLocale);   // only weekday
            final String weekdayText = dateFormat.format((new GregorianCalendar()).getTime());
            Log.i(this.getClass(), "SimpleDateFormat EEE='" + weekdayText + "'");
            if (weekdayText.length() >= 1 && Character.isDigit(weekdayText.charAt(0))) {
                // weekday name came out as digits
                Log.w(this.getClass(), "didn't work, now using android format '" + android.text.format.DateFormat.format("EEE", new GregorianCalendar()) + "'");
                final DateFormat androidDateFormat = android.text.format.DateFormat.getDateFormat(context);
                if (!EMPTY_STRING.equals(androidDateFormat)) {
                    mUseAndroidFormat = true;
                }
            }
            Log.i(this.getClass(), "simpledateformat: " + weekdayText + ", " + Util.toString(mUseAndroidFormat));
        } catch (Exception ex) {
            Log.e(this.getClass(), "failed getting simpledateformat", ex);
        }

        try {
            mSystemDateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        } catch (Exception ex) {
            Log.e(this.getClass(), "getPrefDateFormat", ex);
        }

        // system time
        try {
            mSystemIs24 = android.text.format.DateFormat.is24HourFormat(context);
        } catch (Exception ex) {
            Log.e(this.getClass(), "is24HourFormat", ex);
            mSystemIs24 = true;
        }

        // check if system date format also shows weekday
        if (null != mSystemDateFormat) {
            // The FieldPosition records where the weekday lands in the formatted output; its end
            // index stays 0 when the pattern has no weekday, and getSystemDate then prepends one
            // itself.
            final FieldPosition pos = new FieldPosition(DateFormat.DAY_OF_WEEK_FIELD);
            mSystemDateFormat.format(new Date(), new StringBuffer(""), pos);
            mSystemHasWeekdate = (0 != pos.getEndIndex());
            Log.i(this.getClass(), "hasWeekdate=" + Util.toString(mSystemHasWeekdate));
        }
    }

    /**
     * Re-reads the date and time preferences; call it after those preferences change, since the
     * getters otherwise keep the cached values. A time setting of "system" clears the user time
     * format.
     */
    public void loadUserFormatMain()
    {
        mUserDateFormatMain = translateUserDateFormat(Preferences.getPrefDateFormat(mContext));
        final String timeFormat = Preferences.getPrefTimeFormat(mContext);
        if (SYSTEM_DEFAULT.equals(timeFormat)) {
            mUserTimeFormat = null;
        } else {
            mUserTimeFormat = new UserTimeFormat(timeFormat);
        }
        mInitializedMain = true;
    }

    /**
     * Only the widget date is configurable separately; widget times use the main time setting.
     */
    public void loadUserFormatWidget()
    {
        mUserDateFormatWidget = translateUserDateFormat(Preferences.getPrefWidgetDateFormat(mContext));
        mInitializedWidget = true;
    }

    private void loadMainLazy()
    {
        if (!mInitializedMain)
            loadUserFormatMain();
    }

    private void loadWidgetLazy()
    {
        if (!mInitializedWidget)
            loadUserFormatWidget();
    }

    /**
     * False only when the user picked the empty date format, meaning no date is shown.
     */
    public boolean showDate()
    {
        loadMainLazy();
        return !EMPTY_STRING.equals(mUserDateFormatMain);
    }

    public boolean showSystemDate()
    {
        loadMainLazy();
        return SYSTEM_DEFAULT.equals(mUserDateFormatMain);
    }

    public boolean showSystemTime()
    {
        loadMainLazy();
        return (null == mUserTimeFormat);
    }

    // returns "" on error
    public String formatDateTimeOrEmpty(String format, Calendar cal) {
        // Uses whichever formatter the constructor chose; any exception, including a bad pattern,
        // is logged and leaves the result empty, which callers treat as an invalid format.
        String result = "";
        try {
            if (mUseAndroidFormat) {
                result = (String) android.text.format.DateFormat.format(format, cal);
            } else {
                result = (new SimpleDateFormat(format, App.mLocale)).format(cal.getTime());
            }
        } catch (Exception ex) {
            // invalid date format
            Log.e(UtilDateFormat.class, "formatDateTimeOrInvalid", ex);
        }
        return result;
    }

    // falls back to the system date on an invalid format
    public String formatDateOrSystem(String format, Calendar cal) {
        // Unlike formatDateTimeOrEmpty, this catches only IllegalArgumentException and substitutes
        // the system date; other exceptions reach getDate or getWidgetDate, which turn them into
        // "???".
        String result;
        try {
            if (mUseAndroidFormat) {
                result = (String) android.text.format.DateFormat.format(format, cal);
            } else {
                result = (new SimpleDateFormat(format, App.mLocale)).format(cal.getTime());
            }
        } catch (IllegalArgumentException ex) {
            Log.e(this.getClass(), "formatDateOrSystem", ex);
            result = getSystemDate(cal);
        }
        return result;
    }

    public String formatTimeOrEmpty(String format, Calendar cal)
    {
        // return "" on error
        String ret;
        // Same as formatDateTimeOrEmpty but catching only IllegalArgumentException; the time
        // getters take an empty result as the signal to drop the user time format.
        try {
            if (mUseAndroidFormat) {
                ret = (String) android.text.format.DateFormat.format(format, cal);
            } else {
                ret = (new SimpleDateFormat(format, App.mLocale)).format(cal.getTime());
            }
        } catch (IllegalArgumentException ex) {
            Log.e(this.getClass(), "formatTimeOrSystemWithAmPm", ex);
            ret = "";
        }
        return ret;
    }

    public String getSystemDate(Calendar cal)
    {
        // return system date format
        // if system date format has no weekday, prepend custom weekday

        String ret;
        try {
            // Without a cached system format the date part is empty, leaving only the weekday
            // prefix when one is added.
            final String systemDate = mSystemDateFormat != null ? mSystemDateFormat.format(cal.getTime()) : "";
            // When the system format lacks a weekday, the short weekday and a comma are prepended,
            // so the result reads like "Mon, " followed by the system date.
            ret = (mSystemHasWeekdate ? "" : formatDateTimeOrEmpty("EEE", cal) + ", ") + systemDate;
        } catch (IllegalArgumentException ex) {
            Log.e(this.getClass(), "getSystemDate", ex);
            ret = mContext.getString(R.string.date_invalid_format);
        }
        return ret;
    }

    // return system-configured time whether user-date-format is active or not
    // returns "" on error
    public String getSystemTimeSecWithAmPm(Calendar time)
    {
        loadMainLazy();
        final String format;

        // Seconds are shown only when non-zero: 7:05:00 renders as "7:05" and 7:05:09 as
        // "7:05:09".
        if (0 == time.get(Calendar.SECOND)) {
            if (mSystemIs24) {
                // The 24-hour letter differs between the two formatters, as in UserTimeFormat; the
                // 12-hour 'h' and 'a' are the same in both.
                if (mUseAndroidFormat) {
                    format = "k:mm";
                } else {
                    format = "H:mm";
                }
            } else {
                format = "h:mm a";
            }
        } else {
            if (mSystemIs24) {
                if (mUseAndroidFormat) {
                    format = "k:mm:ss";
                } else {
                    format = "H:mm:ss";
                }
            } else {
                format = "h:mm:ss a";
            }
        }
        return formatDateTimeOrEmpty(format, time);
    }

    public String getSystemTimeWithAmPm(Calendar time)
    {
        loadMainLazy();
        String ret;

        if (mSystemIs24) {
            if (mUseAndroidFormat) {
                ret = formatDateTimeOrEmpty("k:mm", time);
            } else {
                ret = formatDateTimeOrEmpty("H:mm", time);
            }
        } else {
            ret = formatDateTimeOrEmpty("h:mm a", time);
        }
        return ret;
    }

    /**
     * Like getSystemTimeWithAmPm, except that the 12-hour form drops the am/pm marker.
     */
    public String getSystemTimeWithoutAmPm(Calendar time)
    {
        loadMainLazy();
        String ret;

        if (mSystemIs24) {
            if (mUseAndroidFormat) {
                ret = formatDateTimeOrEmpty("k:mm", time);
            } else {
                ret = formatDateTimeOrEmpty("H:mm", time);
            }
        } else {
            ret = formatDateTimeOrEmpty("h:mm", time);
        }
        return ret;
    }

    // return user-date, or system-date if the user-date is set to system
    // on error return ???
    public String getDate(Calendar cal)
    {
        loadMainLazy();
        String result;
        try {
            // loadMainLazy has already run, so showSystemDate reads the cached value; an empty
            // user format reaches formatDateOrSystem as an empty pattern.
            result = showSystemDate() ? getSystemDate(cal) :
                    formatDateOrSystem(mUserDateFormatMain, cal);
        } catch (Exception ex) {
            Log.e(UtilDateFormat.class, "getDate", ex);
            result = "???";
        }
        return result;
    }

    // return user-date only
    // on error return ???
    public String getWidgetDate(Calendar cal)
    {
        loadWidgetLazy();
        String result;
        try {
            // There is no "system" check here; with SimpleDateFormat a "system" setting contains
            // letters that are not pattern letters, so it throws and formatDateOrSystem
            // substitutes the system date.
            result = formatDateOrSystem(mUserDateFormatWidget, cal);
        } catch (Exception ex) {
            Log.e(UtilDateFormat.class, "getWidgetDate", ex);
            result = "???";
        }
        return result;
    }

    // return user-time if set, system-time otherwise
    // on error return "--:--"
    public String getTimeSecWithAmPm(Calendar cal)
    {
        loadMainLazy();

        String result;
        try {
            if (showSystemTime()) {
                result = getSystemTimeSecWithAmPm(cal);
            } else {
                // The user pattern holds hours and minutes only; seconds and the am/pm text are
                // appended by hand below.
                String time = formatTimeOrEmpty(mUserTimeFormat.mTimeFormatWithoutAmPm, cal);
                if (EMPTY_STRING.equals(time)) {
                    // fall back to system, and disable to save future time
                    mUserTimeFormat = null;
                    result = getSystemTimeSecWithAmPm(cal);
                } else {
                    // with-ampm, with-sec
                    int sec = cal.get(Calendar.SECOND);
                    // Example with the setting "k:m{ am| pm}" at 14:05:09: the pattern "h:mm"
                    // gives "2:05", then ":09" and " pm" are appended, giving "2:05:09 pm"; at
                    // 14:05:00 the seconds are left out.
                    if (sec == 0) {
                        // hh:mm [a|p]m, seconds are zero so they are omitted
                        result = time + mUserTimeFormat.getTimeAmPm(cal);
                    } else {
                        // hh:mm:ss [a|p]m
                        result = time + ":" + String.format("%02d", sec) + mUserTimeFormat.getTimeAmPm(cal);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(UtilDateFormat.class, "getTime", ex);
            result = "--:--";
        }
        return result;
    }

    // return user-time if set, system-time otherwise
    // on error return "--:--"
    public String getTimeWithAmPm(Calendar cal)
    {
        loadMainLazy();

        String result;
        try {
            if (showSystemTime()) {
                result = getSystemTimeWithAmPm(cal);
            } else {
                // Same fallback as getTimeSecWithAmPm, but without seconds.
                String time = formatTimeOrEmpty(mUserTimeFormat.mTimeFormatWithoutAmPm, cal);
                if (EMPTY_STRING.equals(time)) {
                    // fall back to system, and disable to save future time
                    mUserTimeFormat = null;
                    result = getSystemTimeWithAmPm(cal);
                } else {
                    // with-ampm
                    result = time + mUserTimeFormat.getTimeAmPm(cal);
                }
            }
        } catch (Exception ex) {
            Log.e(UtilDateFormat.class, "getTime", ex);
            result = "--:--";
        }
        return result;
    }

    public String getTimeWithoutAmPm(Calendar cal)
    {
        loadMainLazy();

        String result;
        try {
            if (showSystemTime()) {
                result = getSystemTimeWithoutAmPm(cal);
            } else {
                // The pattern is trimmed because removing an am/pm block can leave a space: "k:m
                // {am|pm}" leaves "k:mm " after widening.
                result = formatTimeOrEmpty(mUserTimeFormat.mTimeFormatWithoutAmPm.trim(), cal);
                if (EMPTY_STRING.equals(result)) {
                    // fall back to system, and disable to save future time
                    mUserTimeFormat = null;
                    result = getSystemTimeWithoutAmPm(cal);
                }
            }
        } catch (Exception ex) {
            Log.e(UtilDateFormat.class, "getTime", ex);
            result = "--:--";
        }
        return result;
    }

    public String getTimeAmPm(Calendar cal)
    {
        loadMainLazy();

        // Returns null, not "", when the system time style is active, so callers must check for
        // null.
        return showSystemTime() ? null : (Calendar.AM == cal.get(Calendar.AM_PM)) ? mUserTimeFormat.mTimeFormatAm : mUserTimeFormat.mTimeFormatPm;
    }

    public String getTimeAmPm(boolean morning)
    {
        loadMainLazy();

        // Same as the calendar variant, but the half of the day comes from the flag.
        return showSystemTime() ? null : morning ? mUserTimeFormat.mTimeFormatAm : mUserTimeFormat.mTimeFormatPm;
    }

    // returns either system time format is 24 or user setting
    public boolean is24()
    {
        loadMainLazy();
        // Once a failed user pattern has nulled mUserTimeFormat, this reports the system setting.
        return (null == mUserTimeFormat) ? mSystemIs24 : mUserTimeFormat.mIs24;
    }

    public String formatCustomDate(String format, Calendar date)
    {
        // Renders any user date pattern, such as a setting being previewed; an empty result,
        // including the one from an empty pattern, becomes the invalid-format message.
        String result = formatDateTimeOrEmpty(translateUserDateFormat(format), date);
        if (EMPTY_STRING.equals(result)) {
            result = mContext.getString(R.string.date_invalid_format);
        }

        return result;
    }

    public String formatCustomTime(String format, Calendar time)
    {
        // Builds a throwaway UserTimeFormat, so the cached user time setting is left unchanged.
        return customTimeWithAmPm(mContext, new UserTimeFormat(format), time);
    }

    public String customTimeWithAmPm(Context context, UserTimeFormat userFormat, Calendar time)
    {
        // Here a failed pattern gives the invalid-format text rather than falling back to the
        // system time.
        String result = formatDateTimeOrEmpty(userFormat.mTimeFormatWithoutAmPm, time);
        if (EMPTY_STRING.equals(result)) {
            result = context.getString(R.string.date_invalid_format);
        } else {
            result += userFormat.getTimeAmPm(time);
        }
        return result;
    }

    // ------------ utility functions which don't involve the user date format

    public static Calendar dateStrToCalendar(String dateStr) {
        // Expects exactly eight digits in year, month, day order; the month is reduced by one
        // because Calendar months start at 0. Any other length gives a fixed fallback calendar,
        // and non-digits throw NumberFormatException.
        if (null != dateStr && 8 == dateStr.length()) {
            return new GregorianCalendar(
                    Integer.parseInt(dateStr.substring(0, 4)),
                    Integer.parseInt(dateStr.substring(4, 6)) - 1,
                    Integer.parseInt(dateStr.substring(6, 8)));
        } else {
            return new GregorianCalendar(2000, 1, 1);
        }
    }

    public static Calendar timeStrToCalendar(Calendar cal, String str) {
        // Works on a clone, so the caller's calendar is not changed; the first four characters are
        // hours and minutes, so "0730" sets 07:30.
        Calendar cal2 = (Calendar) cal.clone();
        cal2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str.substring(0, 2)));
        cal2.set(Calendar.MINUTE, Integer.parseInt(str.substring(2, 4)));
        // A four-character string keeps the seconds of the passed calendar; only a third two-digit
        // pair overrides them.
        if (str.length() >= 6) {
            cal2.set(Calendar.SECOND, Integer.parseInt(str.substring(4, 6)));
        }
        cal2.set(Calendar.MILLISECOND, 0);
        return cal2;
    }

    public static Calendar timeToCalendar(Calendar date, int hour, int minute, int second) {
        assert (null != date);
        // Same cloning rule as timeStrToCalendar, with hour, minute and second given as numbers.
        Calendar cal2 = (Calendar) date.clone();
        cal2.set(Calendar.HOUR_OF_DAY, hour);
        cal2.set(Calendar.MINUTE, minute);
        cal2.set(Calendar.SECOND, second);
        cal2.set(Calendar.MILLISECOND, 0);
        return cal2;
    }

    public static String millisToTimeString(long timeMillis) {
        // Drops seconds and milliseconds and prints hours and minutes as four digits: 27000000 ms
        // is 450 minutes, giving "0730". Hours are not wrapped, so spans over a day print hours
        // above 23.
        final long totalMinutes = timeMillis / 60000;
        return String.format("%02d%02d", totalMinutes / 60, totalMinutes % 60);
    }

    public static String millisToTimeString(Calendar cal) {
        // Reverses timeStrToCalendar for hour and minute only; the calendar's seconds are ignored.
        return millisToTimeString((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60000L);
    }
}
