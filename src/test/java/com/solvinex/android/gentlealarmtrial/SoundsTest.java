/*
 * Robolectric tests of the sound-type dialog handing on to the sound picker, of downloading the
 * nature sound pack, and of GA_SOUNDS playback with and without that pack. installSoundPack copies
 * the snd_N.ogg files straight from DownloadServer.FOLDER, while downloadSoundPack fetches the
 * same files through the local server and compares their sizes with that folder. The main looper
 * is paused, so idle or idleFor must run before anything posted there can be asserted.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubs.DownloadServer;

/**
 * Choosing the sound type, the built-in nature sounds and downloading their pack.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Preferences.setVSEula(app);
		// Grants both storage permissions and reports external storage as mounted, as on a device
		// where the pack files can be read and written.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Internal sounds hand on to the sound picker and its result is relayed; vibration only answers at once. */
	@Test
	public void soundTypeRelaysPickerOrAnswers() {
		// The dialog starts from soundTypeIntent: sound id 3, type GA_SOUNDS, volume 70.
		Activity_DialogSoundType type = Robolectric.buildActivity(Activity_DialogSoundType.class, soundTypeIntent()).setup().get();
		type.findViewById(R.id.internal).performClick();
		ShadowActivity sType = shadowOf(type);
		// Takes the picker intent off the started-activity queue and keeps it, because
		// receiveResult later needs this same intent to match the request.
		Intent toPicker = sType.getNextStartedActivity();
		assertEquals(Activity_DialogSoundPicker.class.getName(), toPicker.getComponent().getClassName());
		assertEquals(3, toPicker.getLongExtra("id", -1));
		// Id and volume are handed on unchanged.
		assertEquals(70, toPicker.getIntExtra("volume", 0));

		// The pack is copied in before the picker is built, so it is there from the picker's first
		// setup.
		installSoundPack();
		Activity_DialogSoundPicker picker = Robolectric.buildActivity(Activity_DialogSoundPicker.class, toPicker).setup().get();
		idle();
		// Another sound on show, then "Alternative looping" ticked: that sound plays on and is returned.
		((Gallery) picker.findViewById(R.id.gallery)).setSelection(5);
		// Advances the paused main looper's clock by 300 ms, running work posted with a delay up
		// to then before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		((CheckBox) picker.findViewById(R.id.chk_altLooping)).toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		picker.findViewById(R.id.btn_ok).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Delivers the picker's result to the type dialog as the answer to toPicker, after which
		// the dialog finishes with its own result.
		sType.receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(type.isFinishing());
		assertEquals(Activity.RESULT_OK, sType.getResultCode());
		Intent result = sType.getResultIntent();
		// Id 5 is the gallery position selected above; type GA_SOUNDS and volume 70 come back
		// unchanged.
		assertEquals(5, result.getLongExtra("id", -1));
		assertEquals(Media.SoundType.GA_SOUNDS.ordinal(), result.getIntExtra("type", -1));
		assertEquals(70, result.getIntExtra("volume", 0));

		type = Robolectric.buildActivity(Activity_DialogSoundType.class, soundTypeIntent()).setup().get();
		type.findViewById(R.id.vibration_only).performClick();
		assertTrue(type.isFinishing());
		// Vibration only starts no picker, so nothing is queued.
		assertNull(shadowOf(type).getNextStartedActivity());
		result = shadowOf(type).getResultIntent();
		assertEquals(Media.SoundType.VIBRATION_ONLY.ordinal(), result.getIntExtra("type", -1));
		assertEquals(70, result.getIntExtra("volume", 0));
	}

	/** The pack download: without the server it ends with the network error; with it, snd_0..11 arrive. */
	@Test
	public void downloadSoundPack() throws Exception {
		assertFalse(DownloadManager.areSoundsLocal(app));
		// Stopped first so the service's connection fails and its notification carries the network
		// error.
		DownloadServer.stop();
		assertEquals(app.getString(R.string.download_error_network), runDownload());
		assertFalse(DownloadManager.areSoundsLocal(app));

		DownloadServer.start();
		try {
			assertEquals(app.getString(R.string.download_done), runDownload());
		} finally {
			DownloadServer.stop();
		}
		assertTrue(DownloadManager.areSoundsLocal(app));
		for (int i = 0; i < App.NUM_NATURE_SOUNDS; i++) {
			String name = "snd_" + i + ".ogg";
			// The file name is the assertion message, so a mismatch names the file; only lengths
			// are compared.
			assertEquals(name, new File(DownloadServer.FOLDER, name).length(), FileData.appFile(app, name).length());
		}
	}

	/** GA_SOUNDS play the bundled alarm without the pack; with it, shuffle plays one of snd_0..11. */
	@Test
	public void gaSoundsShuffleAndFallback() throws Exception {
		// A one-slot array, because the lambda can capture only an effectively final variable but
		// must record each data source.
		final DataSource[] last = new DataSource[1];
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			last[0] = ds;
			// Every data source reports a 5000 ms duration and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		AudioPlayer ap = play(3, false);
		// Without the pack, id 3 plays as RINGTONE, the bundled alarm.
		assertEquals(Media.SoundType.RINGTONE, ap.mType);
		assertTrue(ap.mDoMedia);
		ap.stop();

		installSoundPack();
		// the shuffle is seeded with the time: one draw a millisecond
		for (int n = 0; n < 100; n++) {
			ap = play(3, true);
			assertTrue("shuffled " + ap.mId, ap.mId >= 0 && ap.mId < App.NUM_NATURE_SOUNDS);
			assertEquals(Media.SoundType.GA_SOUNDS, ap.mType);
			// The last data source handed to a MediaPlayer is the pack file of the drawn id.
			assertEquals(DataSource.toDataSource(FileData.appFile(app, "snd_" + ap.mId + ".ogg").getAbsolutePath()), last[0]);
			assertTrue(ap.mDoMedia);
			ap.stop();
			Thread.sleep(1);
		}
	}

	private AudioPlayer play(long id, boolean shuffle) {
		AudioPlayer ap = AudioPlayer.createAudioPlayer(app, Media.MediaID.ALARM, AudioManager.STREAM_ALARM, id, Media.SoundType.GA_SOUNDS,
				null, null, shuffle, false, true, null, null);
		// Idled after start so whatever start posts to the main looper has run before the caller
		// reads the fields.
		ap.start();
		idle();
		return ap;
	}

	private Intent soundTypeIntent() {
		// The id is put as 3L, since getLongExtra returns the default for an int extra.
		return new Intent(app, Activity_DialogSoundType.class)
				.putExtra("id", 3L).putExtra("type", Media.SoundType.GA_SOUNDS.ordinal()).putExtra("volume", 70);
	}

	/** Starts the service as Main's "Sounds" menu does; waits until it stops itself; returns the result text. */
	private String runDownload() throws InterruptedException {
		// Built, created, then started with flags 0 and start id 1.
		Service_Download service = Robolectric.buildService(Service_Download.class, new Intent(app, Service_Download.class))
				.create().startCommand(0, 1).get();
		// Polls up to 300 times at 50 ms, about 15 s; the sleep gives work on other threads time,
		// and idle runs what it posts back.
		for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(App.NOTIFICATION_DOWNLOAD);
		// The text of the notification last posted under App.NOTIFICATION_DOWNLOAD.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void installSoundPack() {
		for (int i = 0; i < App.NUM_NATURE_SOUNDS; i++) {
			String name = "snd_" + i + ".ogg";
			// Each copy must report success.
			assertTrue(FileData.copyFile(new File(DownloadServer.FOLDER, name), FileData.appFile(app, name), true));
		}
	}

	private static void idle() {
		// Runs what is due now on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
