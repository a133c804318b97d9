/*
 * Reads global device settings through Settings.Global for API 17 and only lets airplane-mode
 * changes go ahead on rooted devices; everything else comes from the Honeycomb variant it extends.
 */
package com.solvinex.android.gentlealarmtrial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Implementation of VersionedCode to be used on Android 4.2 devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class VersionedCode_JellyBeanMR1 extends VersionedCode_Honeycomb {
								
	@Override
	public int getSettingsGlobalInt(Context c, String settingsName, int defaultValue) {
		return Settings.Global.getInt(c.getContentResolver(), settingsName, defaultValue);
	}

	@Override
	@SuppressLint({ "NewApi", "InlinedApi" })
	public boolean getAirplaneMode(Context c) {
		String key = Settings.Global.AIRPLANE_MODE_ON;
		// Airplane mode counts as on only when the stored value is exactly 1; a missing key gives
		// the default 0, so off.
		boolean isFlightmode = Settings.Global.getInt(c.getContentResolver(), key, 0) == 1;
        Log.d(Util.class, "isFlightmode=" + isFlightmode);
		return isFlightmode;
	}

	@Override
	public void setAirplaneMode(Context c, boolean isOn) {
		// only delegate to the inherited implementation when root is available
		String msg = App.isDeviceRooted() ? "You are ROOT; I will try "+ (isOn ? "enabling" : "disabling") +" airplane mode" : "You are not ROOT; I can not "+ (isOn ? "enable" : "disable") +" airplane mode";
		Log.w(getClass(), msg);
		// Without root nothing is attempted, and the warning logged above is the only effect.
		if (App.isDeviceRooted()) super.setAirplaneMode(c, isOn);
	}
	
	
}
