/*
 * Static helpers shared by the tests: finding broadcasts in Robolectric's record of the
 * application, and writing or reading alarm rows through App.mDb.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

/** What several tests set up or read: alarm rows, and the broadcasts the app sent. */
final class TestSupport {

	/** The last broadcast of the action, null if none was sent. */
	static Intent lastSent(Application app, String action) {
		Intent last = null;
		// Scans all broadcasts in the order they were sent, so the latest match wins.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	static boolean sent(Application app, String action) {
		return lastSent(app, action) != null;
	}

	/** An enabled one-off alarm of the profile, due the given minutes from now, stored as Activity_ItemAlarm does. */
	static long createOneOffAlarm(long profileId, int minutes, boolean safeAlarm, String name) {
		Calendar c = Calendar.getInstance();
		// A negative count gives a time in the past.
		c.add(Calendar.MINUTE, minutes);
		Bundle b = new Bundle();
		b.putBoolean(DbAdapter.AlarmDetailCursor.ENABLED, true);
		b.putBoolean(DbAdapter.AlarmDetailCursor.SAFEALARM, safeAlarm);
		b.putString(DbAdapter.AlarmDetailCursor.WEEKDAYS, "0000000");
		// Year, month and day as digits without separators; %< reuses the same Calendar argument.
		b.putString(DbAdapter.AlarmDetailCursor.DATE, String.format("%tY%<tm%<td", c));
		// 24-hour time, so 7:05:09 in the evening becomes 190509.
		b.putString(DbAdapter.AlarmDetailCursor.TIME, String.format("%tH%<tM%<tS", c));
		b.putLong(DbAdapter.AlarmDetailCursor.PROFILE_ID, profileId);
		b.putString(DbAdapter.AlarmDetailCursor.MESSAGE, "");
		b.putString(DbAdapter.AlarmDetailCursor.NAME, name);
		return App.mDb.createAlarm(b);
	}

	static boolean isEnabled(long id) {
		DbAdapter.AlarmDetailCursor cur = App.mDb.getAlarmDetails(id);
		// The cursor is closed once the flag is read.
		boolean enabled = cur.getColEnabled();
		cur.close();
		return enabled;
	}
}
