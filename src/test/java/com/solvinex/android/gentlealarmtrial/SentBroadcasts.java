package com.solvinex.android.gentlealarmtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

/** The broadcasts the app sent, as the tests read them. */
final class SentBroadcasts {

	/** The last broadcast of the action, null if none was sent. */
	static Intent last(Application app, String action) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}
}
