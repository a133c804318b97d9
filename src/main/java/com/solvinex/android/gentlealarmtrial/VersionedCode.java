/*
 * Gives callers one object for API-level-dependent calls. getInstance picks, once, the subtype
 * matching the running SDK level and caches it in a static, so later calls return the same
 * instance. This base class serves levels below HONEYCOMB and supplies the defaults: UI
 * visibility, action bar and permission calls do nothing, and global settings return the given
 * default. Alarms, muting and airplane mode use the plain platform calls directly.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

public class VersionedCode {
    private static VersionedCode code = null;

    public static VersionedCode getInstance() {
        if(code != null)
            return code;

        int v = Util.getSDKVersion();
        // Checks run from the newest level to the oldest, so the first level reached wins.
        if (v >= Build.VERSION_CODES.M) {
            code = new VersionedCode_M();
        } else if (v >= Build.VERSION_CODES.LOLLIPOP) {
            code = new VersionedCode_Lollipop();
        } else if (v >= Build.VERSION_CODES.KITKAT) {
            code = new VersionedCode_Kitkat();
        } else if (v >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            code = new VersionedCode_JellyBeanMR1();
        } else if (v >= Build.VERSION_CODES.HONEYCOMB) {
            code = new VersionedCode_Honeycomb();
        } else {
            code = new VersionedCode();
        }
        return code;
    }

    protected VersionedCode() { }

    public void setUIVisibility(View view, int flags) { }

    public void setOnUiVisibilityChangeListener(View view, OnUiVisibilityChangeListener callback) { }

    public boolean showActionBar(Activity activity, boolean show) {
        // return true if action bar is supported
        return false;
    }

    public boolean hasVibrator(Vibrator vibrator) {
        // The vibrator argument is ignored; only a Kindle Fire is reported as having none.
        return !VersionInfo.isKindleFire();
    }

    public int getSettingsGlobalInt(Context context, String settingName, int defaultValue) {
        return defaultValue;
    }

    public boolean getAirplaneMode(Context context) {
        // Reads the setting from Settings.System; a missing value counts as off.
        final boolean isFlightmode = 1 == Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

        Log.d(Util.class, "isFlightmode=" + isFlightmode);
        return isFlightmode;
    }

    public void setAirplaneMode(Context context, boolean onOff) {
        boolean error = false;
        Log.d(Util.class, "setFlightmode=" + Util.toString(onOff));

        try {
            // The write can be refused, and that error is remembered while the broadcast is still
            // attempted.
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, onOff ? 1 : 0);
        } catch (Exception ex) {
            Log.w(Util.class, "recovered from security exception");
            error = true;
        }

        try {
            // notify about the airplane mode change
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", onOff);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            Log.w(Util.class, "recovered from security exception");
            error = true;
        }

        // The toast is shown only when a step failed on a rooted device at JELLY_BEAN_MR2 or
        // later.
        if (error && (App.isDeviceRooted() && Util.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            ToastManager.displayToastLong(context, R.string.nightdisplay_flightmode_sdk18_error, true);
        }
    }

    public void AlarmManager_setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent intentSoundAlarm,
            PendingIntent intentEditAlarm) {
        // Wakes the device at the given wall-clock time; the edit intent is unused at this level.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, intentSoundAlarm);
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // versions < M enable all permissions just in the manifest
    }

    // returns true if stream has been muted
    public boolean muteStream(AudioManager audioManager, int streamType) {
        // Always reports success at this level.
        audioManager.setStreamMute(streamType, true);
        return true;
    }

    public void unmuteStream(AudioManager audioManager, int streamType) {
        audioManager.setStreamMute(streamType, false);
    }

    public interface OnUiVisibilityChangeListener {
        void onUiVisibilityChange(int visibility);
    }
}
