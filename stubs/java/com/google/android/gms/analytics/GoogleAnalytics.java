// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics SDK, not rebuilt): sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance = null;
	private final Logger mLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		return mLogger;
	}

	/**
	 * Ignores the config resource, unlike the SDK, which reads the tracker settings from that XML.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
