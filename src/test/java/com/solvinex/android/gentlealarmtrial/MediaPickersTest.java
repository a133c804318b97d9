/*
 * Runs the three media pickers and checks the result intent each returns on confirm: the folder
 * browser, the internet-stream dialog with its Try button, and the playlist and album lists over
 * the media store. Robolectric's shadow media player only plays sources registered through
 * playable. Registering a path or leaving it out therefore decides whether a choice counts as
 * playing. The media store is replaced by FakeMediaStore, a one-row provider, and stream playlists
 * are fetched from the stub DownloadServer.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.DownloadServer;

/**
 * Picking a folder, an internet stream, or a playlist or album of the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickersTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Preferences.setVSEula(app);
		// Storage permissions are granted and storage is mounted so the pickers can list files
		// under external storage.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Folder: open the subfolder, preview its song, confirm: the folder being viewed is returned. */
	@Test
	public void folderPickerReturnsOpenedFolder() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		File morning = new File(music, "Morning");
		// Builds Music/Morning/birds.mp3 as an empty file; the picker only needs it listed, and
		// playable lets the shadow player accept its path.
		morning.mkdirs();
		File song = new File(morning, "birds.mp3");
		assertTrue(song.createNewFile());
		playable(song.getAbsolutePath());

		Activity_ListMediaFolder picker = Robolectric.buildActivity(Activity_ListMediaFolder.class,
				new Intent(app, Activity_ListMediaFolder.class).putExtra("uri", music.getAbsolutePath())).setup().get();
		tap(picker.getListView(), "Morning");
		tap(picker.getListView(), "birds.mp3");
		idle();
		picker.findViewById(R.id.buttonConfirm).performClick();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Media.SoundType.FOLDER.ordinal(), result.getIntExtra("type", -1));
		// The folder returned is the one open at confirm, Morning, not the start folder and not
		// the song.
		assertEquals(morning.getAbsolutePath(), result.getStringExtra("uri"));
	}

	/**
	 * Stream: "Try" plays the default stream (the volume keys then set its volume) and OK returns it;
	 * an .m3u address plays its first http entry, fetched from the server, and is returned as typed.
	 */
	@Test
	public void streamTriedAndReturned() throws Exception {
		String radio = app.getString(R.string.radio_stream);
		playable(radio);
		// An empty address makes the dialog try the default radio_stream resource.
		Intent result = tryStreamAndOk("");
		assertEquals(Media.SoundType.STREAM.ordinal(), result.getIntExtra("type", -1));
		assertEquals(radio, result.getStringExtra("uri"));
		// one step of 40 up from 50 %: only taken while the stream plays
		assertEquals(52, result.getIntExtra("volume", 0));

		String m3u = "http://downloads.example/radio.m3u";
		playable("http://radio.example/live.mp3");
		DownloadServer.start();
		try {
			// The stub server runs only while the playlist is fetched; finally stops it even if
			// the dialog fails.
			result = tryStreamAndOk(m3u);
		} finally {
			DownloadServer.stop();
		}
		assertEquals(Media.SoundType.STREAM.ordinal(), result.getIntExtra("type", -1));
		// The typed playlist address comes back, not the entry that actually played.
		assertEquals(m3u, result.getStringExtra("uri"));
		assertEquals(52, result.getIntExtra("volume", 0));
	}

	/** A tapped playlist or album is returned at confirm only while it still plays. */
	@Test
	public void mediaStoreChoiceReturnedWhilePlaying() {
		// Registered under the media store authority so the pickers' queries reach the fake.
		// songPath is read on each query, so it can be set after setup.
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		store.songPath = "/storage/Music/birds.mp3";

		// the playlist's song can't be played: nothing is returned
		Activity_ListMedia list = Robolectric.buildActivity(Activity_ListMedia.class, new Intent(app, Activity_ListMedia.class)
				.putExtra("type", Media.SoundType.PLAYLIST.ordinal()).putExtra("volume", 50)).setup().get();
		// Item 0 is the fake's only row; tapping it starts a preview of songPath.
		shadowOf(list.getListView()).performItemClick(0);
		idle();
		list.findViewById(R.id.buttonConfirm).performClick();
		assertTrue(list.isFinishing());
		// The path is not yet registered, so the preview fails and confirm returns
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

		playable(store.songPath);
		// The same steps, now with the path playable.
		list = Robolectric.buildActivity(Activity_ListMedia.class, new Intent(app, Activity_ListMedia.class)
				.putExtra("type", Media.SoundType.PLAYLIST.ordinal()).putExtra("volume", 50)).setup().get();
		shadowOf(list.getListView()).performItemClick(0);
		idle();
		list.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(FakeMediaStore.ID, result.getLongExtra("id", -1));
		assertEquals(Media.SoundType.PLAYLIST.ordinal(), result.getIntExtra("type", -1));
		// "chk" carries the row's name column, which the fake fills with NAME.
		assertEquals(FakeMediaStore.NAME, result.getStringExtra("chk"));

		Activity_ListMediaAlbum albums = Robolectric.buildActivity(Activity_ListMediaAlbum.class,
				new Intent(app, Activity_ListMediaAlbum.class).putExtra("volume", 50)).setup().get();
		// The group must be expanded before its child appears in the flat list; position 1 is then
		// the first child, under the group header at 0.
		albums.getExpandableListView().expandGroup(0);
		idle();
		shadowOf(albums.getExpandableListView()).performItemClick(1);
		idle();
		albums.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		result = shadowOf(albums).getResultIntent();
		assertEquals(FakeMediaStore.ID, result.getLongExtra("id", -1));
		assertEquals(Media.SoundType.ALBUM.ordinal(), result.getIntExtra("type", -1));
	}

	/** Opens the stream dialog with the given address, taps "Try", waits for the player, raises the volume, taps OK. */
	private Intent tryStreamAndOk(String uri) throws InterruptedException {
		Activity_DialogInternetStream dialog = Robolectric.buildActivity(Activity_DialogInternetStream.class,
				new Intent(app, Activity_DialogInternetStream.class).putExtra("uri", uri).putExtra("volume", 50)).setup().get();
		dialog.findViewById(R.id.btn_try).performClick();
		View progress = dialog.findViewById(R.id.progress);
		idle();
		// The progress view is expected to hide once trying is done; the loop waits up to 500 × 10
		// ms, about five seconds, idling the main looper each time.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(View.INVISIBLE, progress.getVisibility());
		// One volume-up key press while the stream plays raises the volume to 52, as both callers
		// assert.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return shadowOf(dialog).getResultIntent();
	}

	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are IconFile entries matched by their shown text; a name that is not listed
			// fails the test.
			if (((IconFile) list.getAdapter().getItem(i)).getText().equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static void playable(String path) {
		// A duration of 60000 ms with zero preparation delay, so prepare completes as soon as the
		// looper idles.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The media store with one entry of each kind: id 7, named "Morning", its song at songPath. */
	public static class FakeMediaStore extends ContentProvider {
		static final long ID = 7;
		static final String NAME = "Morning";
		/**
		 * Path returned for the DATA column; it is null until a test sets it.
		 */
		String songPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Columns follow the caller's projection, so one fake serves playlist, member, album
			// and song queries alike.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				// ID goes to the media and playlist-member id columns, songPath to DATA, and NAME
				// to every other column, numeric or not.
				row[i] = column.equals(MediaStore.Audio.Media._ID) || column.equals(MediaStore.Audio.Playlists.Members.AUDIO_ID) ? ID
						: column.equals(MediaStore.Audio.Media.DATA) ? songPath : NAME;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
