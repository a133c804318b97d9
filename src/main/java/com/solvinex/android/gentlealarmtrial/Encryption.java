/*
 * Keeps the licence state and counts the days until the build's expiry date. init resets
 * mLicensed, which isLicensed reports to the rest of the app. setPermissions always answers with a
 * failure string id, and the grace period is read from the preferences on every call.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Licence and expiry state of the trial.
 */
public class Encryption {

	private boolean mLicensed = false;

	public Encryption(Context context) {
	}

	public void init(Context context) {
		// permissions are valid only as the key server's answer for the stored e-mail; this build
		// has no key server, so no stored permissions are verified
		mLicensed = false;
		Log.i(Encryption.class, "init licensed=" + mLicensed + " grace=" + isGracePeriod(context));
	}

	public boolean isLicensed() {
		return mLicensed;
	}

	public boolean isGracePeriod(Context context) {
		// Any stored grace value other than 0 counts as being in the grace period.
		return Preferences.getPrefGracePeriod(context) != 0L;
	}

	/**
	 * Asks the key server for the permissions of the e-mail.
	 * @return null when the server answered, else the string id of the failure
	 */
	public Integer setPermissions(Context context, String email) {
		// this build has no key server (App.USE_PAYPAL_KEY_SERVER is false)
		Log.w(Encryption.class, "setPermissions: no key server");
		return Integer.valueOf(R.string.error_license_server);
	}

	/**
	 * @return the days from today to App.DEATH; <= 0 once the build has expired
	 */
	public int getDeath() {
		try {
			// App.DEATH is parsed as a yyyyMMdd date at local midnight and today is cut to
			// midnight too, so whole days are compared.
			final long death = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(App.DEATH).getTime();
			final Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// Rounding rather than truncating absorbs the hour lost or gained across a
			// daylight-saving change. For example, an expiry ten days ahead gives 864000000 /
			// 86400000.0 = 10, and the expiry day itself gives 0.
			return (int) Math.round((death - today.getTimeInMillis()) / 86400000.0);
		} catch (ParseException e) {
			Log.e(Encryption.class, "getDeath", e);
			// An unparsable date yields 0, which by the rule above counts as expired.
			return 0;
		}
	}
}
