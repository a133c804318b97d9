/*
 * Checks that the trial's expiry date has passed and that licensing stays refused: the days-left
 * count from the encryption helper must match the date in App.DEATH and be zero or less, and with
 * no key server setPermissions returns the server error and stores no permissions.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * The trial's licence and expiry rules (G-death, G-licence).
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

	@Test
	public void buildIsExpiredAndCannotBeLicensed() {
		Application app = RuntimeEnvironment.getApplication();
		// App.DEATH is parsed as yyyyMMdd, and the day count from today to it is what getDeath
		// must report, so a past date gives a negative number.
		long expected = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(App.DEATH, DateTimeFormatter.BASIC_ISO_DATE));
		assertEquals(expected, App.mEncryption.getDeath());
		assertTrue(App.mEncryption.getDeath() <= 0);
		assertFalse(App.mEncryption.isLicensed());

		// no key server: setPermissions refuses with a message and licenses nothing
		assertEquals(Integer.valueOf(R.string.error_license_server), App.mEncryption.setPermissions(app, "user@mail.example"));
		assertEquals("", Preferences.getVSPermissions(app));
		App.mEncryption.init(app);
		assertFalse(App.mEncryption.isLicensed());
	}
}
