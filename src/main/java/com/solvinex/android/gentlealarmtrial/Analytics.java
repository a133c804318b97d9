/*
 * Sends named events to the app's analytics tracker and does nothing when there is no tracker. The
 * licence helpers report only whether login or signup worked, or else the reason they failed.
 */
package com.solvinex.android.gentlealarmtrial;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * Sends events through the app's analytics tracker, if there is one.
 */
public class Analytics {

	public enum Category { USER, LICENSE }
	public enum Event { ALARM, LOGIN, SIGNUP }

	public static void reportEvent(Category category, Event event, String label) {
		// Exceptions thrown while sending are logged and swallowed, so they never reach the
		// caller.
		try {
			final Tracker tracker = App.getTracker();
			if (tracker != null) {
				// Locale.US keeps the lower-casing independent of the device language, so USER
				// always becomes "user" and ALARM becomes "alarm".
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category.name().toLowerCase(Locale.US))
						.setAction(event.name().toLowerCase(Locale.US))
						.setLabel(label)
						.build());
			}
		} catch (Exception e) {
			Log.e(Analytics.class, "reportEvent", e);
		}
	}

	// the e-mail is not sent
	public static void reportEventLicenseLogin(String email, boolean ok, String reason) {
		reportEvent(Category.LICENSE, Event.LOGIN, ok ? "ok" : reason);
	}

	public static void reportEventLicenseSignup(String email, boolean ok, String reason) {
		reportEvent(Category.LICENSE, Event.SIGNUP, ok ? "ok" : reason);
	}
}
