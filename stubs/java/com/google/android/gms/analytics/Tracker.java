// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics SDK, not rebuilt): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void send(Map<String, String> params) {
	}
}
