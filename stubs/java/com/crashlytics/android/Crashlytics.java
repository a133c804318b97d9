// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics): sends
// nothing and needs no initialisation; log lines are only echoed to logcat, as Log expects.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static void setString(String key, String value) {
	}

	public static void log(int priority, String tag, String msg) {
		android.util.Log.println(priority, tag, msg);
	}

	/**
	 * Records nothing here, whereas Crashlytics sends such an exception as a non-fatal report.
	 */
	public static void logException(Throwable throwable) {
	}
}
