/*
 * Offers the sound kinds as clickable choices and turns the chosen one into a result for the
 * caller. Vibration only, default sound and collection finish at once through returnSound.
 * Ringtone and music open system pickers whose answers are converted here. Every other choice
 * opens an in-app list whose result intent is passed back unchanged. The id, type, uri and volume
 * read in onCreate decide which entry each picker starts on, and the volume is carried into every
 * result.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

/**
 * Lets the user choose the kind of sound and hands on to its picker, whose result is relayed to the
 * caller; the kinds without a picker are answered at once. Extras in: "id", "type" (SoundType
 * ordinal), "uri", "volume"; result: "id", "type", "chk", "uri", "volume".
 */
public class Activity_DialogSoundType extends Activity
{
	/**
	 * The in-app pickers share ACTIVITY_PICKER because their results are relayed as they are. The
	 * two system pickers need their own codes so their answers can be converted.
	 */
	private static final int ACTIVITY_PICKER = 0;
	private static final int ACTIVITY_RINGTONE = 1;
	private static final int ACTIVITY_MUSIC = 2;

	private long mId;
	private Media.SoundType mType;
	private String mUri;
	private int mVolume;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(getClass(), "onCreate");
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		setContentView(R.layout.dialog_sound_type);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
		setTitle(R.string.title_select_sound_type);

		Intent intent = getIntent();
		mId = intent.getLongExtra("id", -1);
		// The type extra is an ordinal: a missing extra falls back to the first constant, and a
		// value outside the enum throws here.
		mType = Media.SoundType.values()[intent.getIntExtra("type", 0)];
		mUri = intent.getStringExtra("uri");
		mVolume = intent.getIntExtra("volume", 0);

		initChoice(R.id.vibration_only);
		initChoice(R.id.ringtone);
		initChoice(R.id.internal);
		initChoice(R.id.music);
		initChoice(R.id.internet);
		initChoice(R.id.defaultSound);
		initChoice(R.id.folder);
		initChoice(R.id.album);
		initChoice(R.id.artist);
		initChoice(R.id.genre);
		initChoice(R.id.playlist);
		initChoice(R.id.collection);
	}

	/**
	 * The listener captures the view id, so a single onSelected switch handles every choice.
	 */
	private void initChoice(final int id)
	{
		findViewById(id).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSelected(id);
			}
		});
	}

	private void onSelected(int id)
	{
		Intent i;
		switch (id)
		{
			case R.id.vibration_only:
				returnSound(0, Media.SoundType.VIBRATION_ONLY, null, null);
				return;
			case R.id.defaultSound:
				// a ringtone with id -1 plays the app's own alarm sound, as new profiles do
				returnSound(-1, Media.SoundType.RINGTONE, null, null);
				return;
			case R.id.collection:
				returnSound(0, Media.SoundType.COLLECTION, null, null);
				return;
			case R.id.ringtone:
				i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				// The current ringtone is preselected only for a chosen ringtone, because id -1
				// marks the default sound, which is returned with a null uri.
				if (mType == Media.SoundType.RINGTONE && mId != -1)
					i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mUri));
				startActivityForResult(i, ACTIVITY_RINGTONE);
				return;
			case R.id.music:
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), ACTIVITY_MUSIC);
				return;
			case R.id.internal:
				i = new Intent(this, Activity_DialogSoundPicker.class);
				// the picker starts at its default sound for -1
				i.putExtra("id", (mType == Media.SoundType.GA_SOUNDS) ? mId : -1);
				break;
			case R.id.internet:
				i = new Intent(this, Activity_DialogInternetStream.class);
				// "" makes the picker offer its default stream
				i.putExtra("uri", (mType == Media.SoundType.STREAM) ? mUri : "");
				break;
			case R.id.folder:
				i = new Intent(this, Activity_ListMediaFolder.class);
				// A folder sound starts at its stored folder; any other kind starts at the
				// external storage root.
				i.putExtra("uri", (mType == Media.SoundType.FOLDER) ? mUri : Environment.getExternalStorageDirectory().getAbsolutePath());
				break;
			case R.id.album:
				i = new Intent(this, Activity_ListMediaAlbum.class);
				i.putExtra("id", (mType == Media.SoundType.ALBUM) ? mId : -1);
				// opens the artist of the current album
				i.putExtra("init", mType == Media.SoundType.ALBUM);
				break;
			default:
				// Artist, genre and playlist share one list activity and are told apart by the
				// type ordinal. The previous id is passed only when it belongs to the same type,
				// otherwise -1 is passed.
				Media.SoundType type = (id == R.id.artist) ? Media.SoundType.ARTIST : (id == R.id.genre) ? Media.SoundType.GENRE : Media.SoundType.PLAYLIST;
				i = new Intent(this, Activity_ListMedia.class);
				i.putExtra("id", (mType == type) ? mId : -1);
				i.putExtra("type", type.ordinal());
				break;
		}
		// Only the cases that break reach this point; the others have already started a system
		// picker or finished.
		i.putExtra("volume", mVolume);
		startActivityForResult(i, ACTIVITY_PICKER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// a cancelled picker leaves this choice open
		if (resultCode != RESULT_OK) return;

		switch (requestCode)
		{
			case ACTIVITY_RINGTONE:
				// The ringtone picker answers with the ringtone's uri. The label built from that
				// uri goes into chk, and the uri itself becomes the sound's uri.
				String uri = ((Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)).toString();
				// any id but -1 marks a chosen ringtone, which is played from its uri
				returnSound(0, Media.SoundType.RINGTONE, MediaSupport.getSoundLabel(this, 0, Media.SoundType.RINGTONE, null, uri, ": ", false), uri);
				break;
			case ACTIVITY_MUSIC:
				// The music picker answers with a content uri ending in the track id, which
				// parseId extracts. getSoundLabel is then called with last argument false to fill
				// chk and with true to fill uri.
				long id = ContentUris.parseId(intent.getData());
				returnSound(id, Media.SoundType.MUSIC, MediaSupport.getSoundLabel(this, id, Media.SoundType.MUSIC, null, null, ": ", false),
						MediaSupport.getSoundLabel(this, id, Media.SoundType.MUSIC, null, null, ": ", true));
				break;
			default:
				Log.d(getClass(), "relaying " + intent.getIntExtra("type", 0) + " " + intent.getLongExtra("id", -1));
				// The picker's intent is handed back unchanged, so it must already carry the
				// result extras the caller reads.
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	/**
	 * Fills the same extras the relayed pickers return and always passes on the incoming volume,
	 * then closes the dialog.
	 */
	private void returnSound(long id, Media.SoundType type, String chk, String uri)
	{
		Log.d(getClass(), "selected " + type + " " + id);
		Intent result = new Intent();
		result.putExtra("id", id);
		result.putExtra("type", type.ordinal());
		result.putExtra("chk", chk);
		result.putExtra("uri", uri);
		result.putExtra("volume", mVolume);
		setResult(RESULT_OK, result);
		finish();
	}
}
