/*
 * Reads the app's activity list from the package manager and builds each activity through setup
 * with an explicit intent. The main looper is idled after each one so posted work also runs.
 * Failures are caught per activity and collected, so one broken screen does not hide the others,
 * and the final message names all of them.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest comes up with its layout and finds the views it looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityOfTheManifestStarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Accepting the EULA first means every screen starts in the accepted state.
		Preferences.setVSEula(app);
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		StringBuilder failed = new StringBuilder();
		for (ActivityInfo info : activities) {
			try {
				// asSubclass throws ClassCastException for a manifest entry that is not an
				// Activity; that is recorded like any other failure.
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				failed.append(info.name).append(": ").append(t).append('\n');
			}
		}
		// Comparing with the empty string puts every collected failure into the assertion message.
		assertEquals("", failed.toString());
	}
}
