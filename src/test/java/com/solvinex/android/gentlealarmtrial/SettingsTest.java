/*
 * Opens the settings screen and the dialogs it starts under Robolectric, then checks what ends up
 * in Preferences or in the intents started. click() performs a preference's click against the
 * preference screen and returns the next activity the application recorded as started; tests then
 * build that activity themselves to drive the dialog. The help tests wait on work that finishes
 * later by sleeping 50 ms and idling the main looper in turn, for at most 100 rounds, about five
 * seconds. A send-log run ends in a chooser wrapping an ACTION_SEND mail, with or without an
 * attached file depending on storage access.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings screen, its TTS format dialog, the help hub and Send log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test reads the application
	 * afresh.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity_Preferences openSettings() {
		return Robolectric.buildActivity(Activity_Preferences.class).setup().get();
	}

	/**
	 * Returns null when the click starts nothing; getNextStartedActivity also consumes the intent,
	 * so each start is read only once.
	 */
	private Intent click(Activity_Preferences a, String key) {
		a.findPreference(key).performClick(a.getPreferenceScreen());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void settingsFindEveryPreferenceAndStartDialogs() {
		Activity_Preferences a = openSettings();
		// The key is passed as the assertion message, so a failure names the missing preference.
		for (String key : new String[] {"eula", "dock", "db_backup", "db_restore", "locale", "nd_screen",
				"tts_nightdisplay", "tts_alarm", "tts_dismiss", "widget_date", "widget_launchmode", "yield_ringermode",
				"widget_color", "widget_bg_color", "tts_info", "screen_dismiss", "screen_other", "captcha_show_speed",
				"captcha_path_length", "math_diff", "math_cnt", "math_time"})
			assertNotNull(key, a.findPreference(key));
		// From API 23 on, the interruptions override and (API 21+) the notification category are taken out.
		assertNull(a.findPreference("override_no_interruptions"));
		assertNull(a.findPreference("categ_notif"));
		// The "notify" preference is expected to be absent as well.
		assertNull(a.findPreference("notify"));

		Intent i = click(a, "dock");
		assertEquals(Activity_DialogLaunchMode.class.getName(), i.getComponent().getClassName());
		// The launch-mode dialog learns which setting it edits from the "trigger" extra.
		assertEquals("dock", i.getStringExtra("trigger"));
		i = click(a, "yield_ringermode");
		assertEquals(Activity_DialogRingerMode.class.getName(), i.getComponent().getClassName());
	}

	/** Launch-mode dialog, for the dock and the widget: the choice a label names is the one stored. */
	@Test
	public void launchModeDialogStoresTheLabelledChoice() {
		Activity_Preferences a = openSettings();
		// Each pair holds the start of a button label and the LaunchMode constant it should store;
		// the stored int is compared to that constant's ordinal.
		String[][] labels = {{"Main screen", "MAIN"}, {"Night display from 8 PM", "NIGHT_FROM_20_TO_6"}};
		for (String key : new String[] {"dock", "widget_launchmode"}) {
			for (String[] label : labels) {
				Activity_DialogLaunchMode d = Robolectric.buildActivity(Activity_DialogLaunchMode.class, click(a, key)).setup().get();
				RadioGroup group = (RadioGroup) d.findViewById(R.id.mode);
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton b = (RadioButton) group.getChildAt(i);
					// Buttons are matched by label prefix, so any text after the label does not
					// matter.
					if (b.getText().toString().startsWith(label[0])) b.performClick();
				}
				d.findViewById(R.id.btn_ok).performClick();
				// dock and widget_launchmode are stored in separate preferences.
				int stored = "dock".equals(key) ? Preferences.getPrefDock(app) : Preferences.getPrefWidgetLaunchmode(app);
				assertEquals(key + ": " + label[0], Preferences.LaunchMode.valueOf(label[1]).ordinal(), stored);
			}
		}
	}

	/** Volume calibration: min and max are stored and the steps between them rise up to the max. */
	@Test
	public void volumeCalibrationRampsFromMinToMax() {
		Activity_VolumeCalibration a = Robolectric.buildActivity(Activity_VolumeCalibration.class).setup().get();
		((SeekBar) a.findViewById(R.id.min)).setProgress(100);
		a.findViewById(R.id.btnMin).performClick();
		((SeekBar) a.findViewById(R.id.max)).setProgress(0);
		a.findViewById(R.id.btnMax).performClick();
		// A new AudioPlayerMP picks up the stored calibration; only entries 1 to 40 are checked,
		// index 0 is not.
		float[] scale = new AudioPlayerMP(app).getVolScale();
		assertEquals(0.01f, scale[1], 1e-6f);
		for (int i = 2; i <= 40; i++)
			assertTrue(i + ": " + scale[i], scale[i] > scale[i - 1]);
		assertEquals(0.1f, scale[40], 1e-6f);
	}

	@Test
	public void ttsFormatStoresTemplateForEachMode() {
		Activity_Preferences a = openSettings();
		for (String key : new String[] {"tts_nightdisplay", "tts_alarm", "tts_dismiss"}) {
			Intent i = click(a, key);
			assertEquals(Activity_DialogTtsFormat.class.getName(), i.getComponent().getClassName());
			Activity_DialogTtsFormat d = Robolectric.buildActivity(Activity_DialogTtsFormat.class, i).setup().get();
			// The night display message is off until its box is ticked.
			((CheckBox) d.findViewById(R.id.enable)).setChecked(true);
			((EditText) d.findViewById(R.id.format)).setText("%h " + key);
			// OK stores the template and finishes the dialog, checked on the next line.
			d.findViewById(R.id.btn_ok).performClick();
			assertTrue(d.isFinishing());
		}
		assertEquals("%h tts_nightdisplay", Preferences.getPrefTtsMsgNightdisplay(app));
		assertEquals("%h tts_alarm", Preferences.getPrefTtsMsgAlarm(app));
		assertEquals("%h tts_dismiss", Preferences.getPrefTtsMsgDismiss(app));

		// An emptied alarm template falls back to the default text.
		Activity_DialogTtsFormat d = Robolectric.buildActivity(Activity_DialogTtsFormat.class, click(a, "tts_alarm")).setup().get();
		((EditText) d.findViewById(R.id.format)).setText("");
		d.findViewById(R.id.btn_ok).performClick();
		// An empty field stores the tts_alarm_default text, not an empty template.
		assertEquals(app.getString(R.string.tts_alarm_default), Preferences.getPrefTtsMsgAlarm(app));
	}

	@Test
	public void helpSendsLogWithAndWithoutFile() throws Exception {
		// Mounted storage plus the write permission let the log be written to a file and attached.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent send = sendLogFromHelp();
		// The attachment is the file URI of debug_short.log under FileData.appFile.
		assertEquals(Uri.fromFile(FileData.appFile(app, "debug_short.log")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// No storage: the log goes into the body and the mail still goes out, without attachment.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		send = sendLogFromHelp();
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The body carries the write-failure text instead of an attachment.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Failed to write to SD card"));
	}

	/** The help hub's long press on the installed widget's update fetches the package over HTTPS only. */
	@Test
	public void helpFetchesWidgetUpdateOverHttps() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers a package under the widget's name with versionCode 9, so help finds the widget
		// installed.
		PackageInfo widget = new PackageInfo();
		widget.packageName = "com.solvinex.android.gentlealarmwidget";
		widget.versionCode = 9;
		shadowOf(app.getPackageManager()).installPackage(widget);
		Activity_DialogHelp help = Robolectric.buildActivity(Activity_DialogHelp.class).setup().get();
		// The fetch completes later; the loop polls until any toast appears or the rounds run out.
		help.findViewById(R.id.updateWidget).performLongClick();
		for (int n = 0; n < 100 && ShadowToast.getLatestToast() == null; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String fetched = null;
		// The last log line containing "download http" is kept, and it must name the HTTPS
		// download address.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.LOGTAG))
			if (item.msg.contains("download http"))
				fetched = item.msg;
		assertTrue(fetched, fetched.contains("download https://www.alarmapp.example/downloads/GentleAlarmWidget.apk"));
	}

	private Intent sendLogFromHelp() throws InterruptedException {
		Activity_DialogHelp help = Robolectric.buildActivity(Activity_DialogHelp.class).setup().get();
		help.findViewById(R.id.sendLog).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_SendLog.class.getName(), i.getComponent().getClassName());
		Activity_SendLog log = Robolectric.buildActivity(Activity_SendLog.class, i).setup().get();
		// Activity_SendLog first shows a dialog; its positive button starts sending.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sending finishes later, so the loop polls until the activity is finishing or about five
		// seconds pass.
		for (int n = 0; n < 100 && !log.isFinishing(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(log.isFinishing());
		// The mail is offered through a chooser wrapping an ACTION_SEND intent, whose first
		// recipient must be the support address.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		return send;
	}
}
