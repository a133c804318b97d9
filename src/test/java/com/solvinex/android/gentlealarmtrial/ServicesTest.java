/*
 * Covers three outward paths: Service_TTS speaking text through the shadow TextToSpeech engine,
 * the ALARM_INFO broadcast a companion widget reads, and the pause requests sent to other players
 * and to a lock-screen package. Service_TTS's static helpers only record a service start.
 * startService() then builds the service from that intent, and the test drives the engine's init
 * and synthesis results by hand. Playback completion and the 15 s timeout run on looper time,
 * while the pause grant window runs on real time, so that test sleeps. setUp mounts storage and
 * grants write permission, which a test may withdraw.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Calendar;

/**
 * Spoken messages through Service_TTS, the companion widget feed and the
 * pause mediator / WidgetLocker requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * These action strings must match the sent ones exactly. The two TTS actions lack the
	 * ".android" segment the other actions have.
	 */
	private static final String TTS_STARTED = "com.solvinex.gentlealarmtrial.TTS_STARTED";
	private static final String TTS_COMPLETED = "com.solvinex.gentlealarmtrial.TTS_COMPLETED";
	private static final String ALARM_INFO = "com.solvinex.android.gentlealarm.ALARM_INFO";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Write permission and mounted storage let the synthesis file be written. The last part of
		// the first test revokes the permission to make synthesis fail.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** SPEAK: synthesized to SD/tts.wav, played, TTS_STARTED/COMPLETED, service stops; FORMAT_ALARM fills the codes; a timeout or a failed synthesis still stops the service. */
	@Test
	public void speakFormatAndEngineFailures() {
		// The TTS preference is switched on first. TTS_speak only records a service start, which
		// startService() turns into a running Service_TTS.
		Preferences.setPrefBool(app, Preferences.XML_BOOL_TTS, true);
		Service_TTS.TTS_speak(app, "Good morning", 70, false);
		ShadowService service = startService();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The synthesis result is set before onInit, since synthesis is requested once init
		// reports SUCCESS.
		engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Good morning", engine.getLastSynthesizeToFileText());
		assertEquals(FileData.appFile(app, TTS.TTS_FILE), engine.getLastSynthesizeToFile());
		// Idling starts playback, which sends TTS_STARTED. COMPLETED only follows once playback
		// time passes, here two seconds of looper time.
		idle();
		assertTrue(TestSupport.sent(app, TTS_STARTED));
		assertFalse(TestSupport.sent(app, TTS_COMPLETED));
		idleFor(2);
		assertTrue(TestSupport.sent(app, TTS_COMPLETED));
		assertTrue(service.isStoppedBySelf());
		assertTrue(engine.isShutdown());

		// the engine accepts the text but never finishes: given up after 15 s
		shadowOf(app).clearBroadcastIntents();
		// %name, %msg, %h and %mm are filled from "Wake", "up now." and the current time. The
		// period comes out with a space before it, as "up now .".
		Service_TTS.TTS_speakFormatAlarm(app, "%name: %msg at %h %mm", null, "Wake", "up now.", 0, 70, false);
		service = startService();
		engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The time is read both before and after init, so crossing a minute boundary during the
		// test still matches one of them.
		String before = spokenTime();
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String text = engine.getLastSynthesizeToFileText();
		assertTrue(text, text.equals("Wake: up now . at " + before) || text.equals("Wake: up now . at " + spokenTime()));
		// No synthesis result is set, so nothing plays. After 15 s of looper time the service
		// gives up, sends COMPLETED and stops itself.
		idleFor(15);
		assertTrue(TestSupport.sent(app, TTS_COMPLETED));
		assertTrue(service.isStoppedBySelf());

		// no storage for SD/tts.wav: synthesis fails
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Service_TTS.TTS_speak(app, "Good night", 70, true);
		service = startService();
		engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		// A null text shows synthesizeToFile was never called, yet the service still reports
		// completion and stops.
		assertNull(engine.getLastSynthesizeToFileText());
		assertTrue(TestSupport.sent(app, TTS_COMPLETED));
		assertTrue(service.isStoppedBySelf());
	}

	/** A schedule change sends ALARM_INFO with the alarm's lines and widget colours; REQUEST_INFO re-sends it (expired build: "no alarm"). */
	@Test
	public void widgetFeed() {
		// Both colours must come back unchanged in the "color" and "bg" extras.
		Preferences.setPrefWidgetColor(app, Color.RED);
		Preferences.setPrefWidgetBgColor(app, Color.BLUE);
		Bundle b = new Bundle();
		b.putBoolean("enabled", true);
		b.putString("weekdays", "1111111");
		b.putString("date", "");
		b.putString("time", "073000");
		// "1111111" marks every weekday and the empty date leaves the alarm repeating; profile 1
		// is "Day off" from the bundled database.
		b.putLong("profile_id", 1L);
		b.putString("msg", "");
		b.putString("name", "Widget");
		long id = App.mDb.createAlarm(b);
		long at = System.currentTimeMillis() + 3 * 3600 * 1000L;
		// Scheduling the alarm is what sends ALARM_INFO; lastSent returns the newest matching
		// broadcast.
		assertTrue(Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, at, false));
		Intent info = TestSupport.lastSent(app, ALARM_INFO);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(at);
		assertEquals(app.getPackageName(), info.getStringExtra("package"));
		assertEquals(at, info.getLongExtra("time", 0));
		assertEquals(Color.RED, info.getIntExtra("color", 0));
		assertEquals(Color.BLUE, info.getIntExtra("bg", 0));
		assertEquals("Widget", info.getStringExtra("line1"));
		assertEquals(App.mDateFormat.getWidgetDate(cal), info.getStringExtra("line2"));
		assertEquals(App.mDateFormat.getTimeWithAmPm(cal), info.getStringExtra("line3"));

		shadowOf(app).clearBroadcastIntents();
		// Although an alarm was scheduled above, the re-sent feed reports none: time 0, the two
		// no-alarm strings and an empty line3.
		app.sendBroadcast(new Intent("com.solvinex.android.gentlealarmwidget.REQUEST_INFO"));
		idle();
		info = TestSupport.lastSent(app, ALARM_INFO);
		assertEquals(0, info.getLongExtra("time", -1));
		assertEquals(app.getString(R.string.widget_no_alarm_scheduled_line_1), info.getStringExtra("line1"));
		assertEquals(app.getString(R.string.widget_no_alarm_scheduled_line_2), info.getStringExtra("line2"));
		assertEquals("", info.getStringExtra("line3"));
	}

	/** Pause is ref-counted: one pause_request and WidgetLocker SUSPEND; a grant within 5 s gets a targeted pause, a later one none; the last resume sends resume and RESUME. */
	@Test
	public void pauseOtherPlayers() throws InterruptedException {
		// Cleared so the next started service read below can only be one the pause calls started.
		shadowOf(app).clearStartedServices();
		App.mWakeLock.pauseMediatorPause(app);
		// The second pause only raises the count, so exactly one pause_request broadcast and one
		// SUSPEND start are expected.
		App.mWakeLock.pauseMediatorPause(app);
		assertEquals(1, count("com.bellator.pausemediator.pause_request"));
		assertEquals(app.getPackageName(), TestSupport.lastSent(app, "com.bellator.pausemediator.pause_request").getStringExtra("PackageExtra"));
		Intent suspend = shadowOf(app).getNextStartedService();
		assertEquals("com.teslacoilsw.widgetlocker.SUSPEND", suspend.getAction());
		assertEquals("com.teslacoilsw.widgetlocker", suspend.getPackage());
		// A null here shows the second pause started no second service.
		assertNull(shadowOf(app).getNextStartedService());

		// A grant inside the window is answered with a pause broadcast aimed at the granting
		// package. It echoes SecretExtra 42 and carries this app's package name and label.
		grant();
		Intent pause = TestSupport.lastSent(app, "com.bellator.pausemediator.pause");
		assertEquals("com.other.player", pause.getPackage());
		assertEquals(app.getPackageName(), pause.getStringExtra("PackageExtra"));
		assertEquals(42, pause.getIntExtra("SecretExtra", 0));
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), pause.getStringExtra("LabelExtra"));

		// the grant window is real time
		shadowOf(app).clearBroadcastIntents();
		// Sleeping 100 ms past the 5 s window makes the next grant arrive too late, so no pause is
		// sent.
		Thread.sleep(5100);
		grant();
		assertNull(TestSupport.lastSent(app, "com.bellator.pausemediator.pause"));

		// The first resume only lowers the count from two to one, so no resume broadcast is sent
		// yet.
		App.mWakeLock.pauseMediatorResume(app);
		assertNull(TestSupport.lastSent(app, "com.bellator.pausemediator.resume"));
		App.mWakeLock.pauseMediatorResume(app);
		// The count reaches zero, so both the resume broadcast and the RESUME service start
		// appear.
		assertEquals(app.getPackageName(), TestSupport.lastSent(app, "com.bellator.pausemediator.resume").getStringExtra("PackageExtra"));
		Intent resume = shadowOf(app).getNextStartedService();
		assertEquals("com.teslacoilsw.widgetlocker.RESUME", resume.getAction());
		assertEquals("com.teslacoilsw.widgetlocker", resume.getPackage());
	}

	/** Starts Service_TTS with the intent the caller sent. */
	private ShadowService startService() {
		// Takes the next recorded start intent, so each call pairs with the TTS request just
		// before it. startCommand(0, 1) delivers it with flags 0 and start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		return shadowOf(Robolectric.buildService(Service_TTS.class, intent).create().startCommand(0, 1).get());
	}

	/** Now as %h %mm are spoken. */
	private static String spokenTime() {
		Calendar now = Calendar.getInstance();
		int min = now.get(Calendar.MINUTE);
		// Minutes below ten are spoken as "0 " followed by the digit: 9:05 gives "9 0 5", while
		// 9:30 gives "9 30".
		return now.get(Calendar.HOUR_OF_DAY) + " " + (min > 9 ? "" + min : "0 " + min);
	}

	/** Another player grants the pause. */
	private void grant() {
		// Sent as if from another player; idling makes the app's receiver handle it before the
		// caller checks.
		app.sendBroadcast(new Intent("com.bellator.pausemediator.pause_granted")
				.putExtra("PackageExtra", "com.other.player").putExtra("SecretExtra", 42));
		idle();
	}

	private int count(String action) {
		int n = 0;
		// Counts every recorded broadcast with the action, so a duplicate pause_request would give
		// 2.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
