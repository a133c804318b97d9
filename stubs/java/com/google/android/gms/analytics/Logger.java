// Stand-in for com.google.android.gms.analytics.Logger (Google Analytics SDK, not rebuilt): logs nothing.
package com.google.android.gms.analytics;

public class Logger {
	public void setLogLevel(int level) {
	}
}
