/*
 * Checks the backup and restore entries in the settings screen end to end. A backup writes
 * backup.db and backup.json through FileData.appFile. The test then makes changes that a restore
 * must undo in both the preferences and the database. Restore runs on a background thread and
 * reports through a dialog, so confirmRestore polls the main looper until a success or failure
 * message shows. setUp mounts external storage and grants the write permission before the settings
 * activity is built.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Settings → db_backup / db_restore: SD/backup.db and backup.json, restored in a ThreadHandler. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity_Preferences mSettings;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mSettings = Robolectric.buildActivity(Activity_Preferences.class).setup().get();
	}

	private void click(String key) {
		// Passing the preference screen makes performClick run the preference's click handling as
		// a tap does. The idle lets the resulting dialog show.
		mSettings.findPreference(key).performClick(mSettings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String message() {
		// String.valueOf turns a missing message into "null", so comparisons with equals don't
		// throw.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Confirms the restore dialog and waits, bounded, for the background thread's result dialog. */
	private String confirmRestore() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String ok = app.getString(R.string.msg_restore_success), fail = app.getString(R.string.msg_restore_failure);
		// At most 100 rounds of 50 ms, about five seconds. Each round idles the main looper so the
		// thread's posted result dialog can appear. On timeout, whatever message is showing is
		// returned and the caller's assertion fails on it.
		for (int n = 0; n < 100 && !ok.equals(message()) && !fail.equals(message()); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return message();
	}

	@Test
	public void backupThenRestoreBringsBackPreferencesAndDb() throws Exception {
		// Three launcher slots and the TTS text get known values before the backup, so the restore
		// can be checked against them.
		for (int i = 0; i < 3; i++) Preferences.setPrefNightmodeLauncher(app, i, "app" + i);
		Preferences.setPrefTtsMsgAlarm(app, "before");
		int profiles = App.mDb.getProfileCount();

		click("db_backup");
		assertEquals(app.getString(R.string.msg_backup_success), message());
		assertTrue(FileData.appFile(app, "backup.db").length() > 0);
		JSONObject json = new JSONObject(FileData.readFromFile(FileData.appFile(app, "backup.json")));
		// backup.json records the app's version code under VERSION.
		assertEquals(VersionInfo.getVersionCodeApp(app), json.getInt("VERSION"));

		for (int i = 0; i < 3; i++) Preferences.setPrefNightmodeLauncher(app, i, "other");
		Preferences.setPrefTtsMsgAlarm(app, "after");
		DbAdapter.ProfileCursor cur = App.mDb.getProfiles();
		// A profile added after the backup must disappear on restore, bringing the count back to
		// its earlier value.
		App.mDb.duplicateProfile(cur.getColId(), "copy");
		cur.close();
		assertEquals(profiles + 1, App.mDb.getProfileCount());

		click("db_restore");
		assertEquals(app.getString(R.string.msg_restore_success), confirmRestore());
		for (int i = 0; i < 3; i++) assertEquals("app" + i, Preferences.getPrefNightmodeLauncher(app, i));
		assertEquals("before", Preferences.getPrefTtsMsgAlarm(app));
		assertEquals(profiles, App.mDb.getProfileCount());
	}

	/** A backup from database version 7 is upgraded on restore: a song chosen by its id is then kept by its file path. */
	@Test
	public void restoreUpgradesAnOldBackup() throws Exception {
		DbAdapter.ProfileCursor cur = App.mDb.getProfiles();
		long id = cur.getColId();
		Bundle prof = App.mDb.setBundleProfile(id, cur);
		cur.close();
		// Makes the profile's sound a music track referenced by id 5 before the backup.
		prof.putInt(DbAdapter.ProfileCursor.SOUNDTYPE, Media.SoundType.MUSIC.ordinal());
		prof.putLong(DbAdapter.ProfileCursor.SOUND, 5);
		App.mDb.updateProfile(prof);
		click("db_backup");
		SQLiteDatabase old = SQLiteDatabase.openDatabase(FileData.appFile(app, "backup.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Stamps the backup file as database version 7, so restoring it has to run the upgrade.
		old.setVersion(7);
		old.close();

		click("db_restore");
		assertEquals(app.getString(R.string.msg_restore_success), confirmRestore());
		cur = App.mDb.getProfiles(id);
		// After the upgrade, getColSound(false) reads -1 where the id 5 was.
		assertEquals(-1L, cur.getColSound(false));
		cur.close();
	}

	@Test
	public void restoreWithoutBackupOrFailedCopyFails() throws Exception {
		File backup = FileData.appFile(app, "backup.db");
		// Deleting first makes sure no backup is left from an earlier step or test.
		backup.delete();
		click("db_restore");
		assertEquals(app.getString(R.string.error_no_backup), message());
		// The error dialog is confirmed and dismissed so the next getLatestAlertDialog finds the
		// new prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The backup vanishes between the prompt and the copy: the failure dialog, prefs untouched.
		FileData.writeToFile(backup, "x", false);
		Preferences.setPrefTtsMsgAlarm(app, "kept");
		click("db_restore");
		// Removed after the prompt shows but before it is confirmed, so the copy on the background
		// thread finds nothing.
		backup.delete();
		assertEquals(app.getString(R.string.msg_restore_failure), confirmRestore());
		assertEquals("kept", Preferences.getPrefTtsMsgAlarm(app));
	}
}
