/*
 * Lets the user pick an album from the device media store, shown as an expandable list of artists
 * whose children are that artist's albums, and returns the pick to the calling activity. The
 * artist cursor feeds SongExpandableListAdapter, which queries albums per artist on demand.
 * Clicking an album records its id in mId, redraws the rows so the selection shows red, and starts
 * a preview through mMedia. Confirm, cancel and back all go through finishUp, which writes the
 * result with setReturnInfo before stopping playback. While the list scrolls, a floating text view
 * added to the window shows the first letter of the top visible artist.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.IOException;

public class Activity_ListMediaAlbum extends ExpandableListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Plays the album preview; whether it is still playing also decides, in setReturnInfo, if a
	 * result is returned.
	 */
	private Media mMedia;
	private int mVolume;
	/**
	 * Selected album id; -1 means nothing chosen or cancelled, and bindChildView compares each
	 * row's _ID against it to colour the selection.
	 */
	private long mId;
	private Handler mHandler;
	private DisplayValuePanel mValuePanel;
	private int mDefaultColor;
	private Button mwConfirm;
	private Button mwCancel;
	private TextView mDialogText;
	/**
	 * Gates onScroll; true only after the overlay has been added and while resumed, false after
	 * pause or destroy.
	 */
	private boolean mReady;
	private WindowManager mWindowManager;

	private SongExpandableListAdapter mAdapter;
	private int mIdxGroupArtist;
	/**
	 * Artist whose group bindGroupView expands automatically; stays "-" unless the "init" extra
	 * finds the album's artist.
	 */
	private String mInitialArtist;
	/**
	 * Hides the letter overlay; onScroll re-posts it 1500 ms after each scroll event, so it
	 * disappears 1.5 s after scrolling stops.
	 */
	private final Runnable mRemoveWindow = new Runnable() {
		public void run() {
			if (mShowing) {
				mShowing = false;
				mDialogText.setVisibility(View.INVISIBLE);
			}
		}
	};
	/**
	 * Starts at Character.MIN_VALUE so the first real artist letter always differs and makes the
	 * overlay visible.
	 */
	private char mPrevLetter = Character.MIN_VALUE;
	private boolean mShowing;
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Opens the album art through the album-art content URI with the album id appended and decodes
	 * it; returns null when no descriptor is returned, on IOException, or when decoding yields no
	 * bitmap.
	 */
	private static Bitmap getArtworkFromFile(Context context, long albumid) {
		Bitmap bm = null;
		try {
			Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
			ParcelFileDescriptor pfd = context.getContentResolver()
					.openFileDescriptor(uri, "r");
			if (pfd != null) {
				FileDescriptor fd = pfd.getFileDescriptor();
				bm = BitmapFactory.decodeFileDescriptor(fd);
				pfd.close();
			}
		} catch (IOException ex) {
		}
		return bm;
	}

	// BEGIN info dialogs .................................................
	private final int DIALOG_MUSIC = 0;

	/**
	 * Only DIALOG_MUSIC builds a dialog; it comes back null when the user has turned that info
	 * section off.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_MUSIC:
			dialog = createDialog(
					new Dialog_Info(this, R.style.dialogInfo).setMsg(
							R.string.info_title_music, R.string.info_msg_music)
							.setSection(Dialog_Info.Info.music), id,
					Dialog_Info.Info.music);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Registering removeDialog on dismiss makes the activity rebuild the dialog on the next show
	 * instead of reusing a cached one, so a section disabled meanwhile is respected.
	 */
	private Dialog createDialog(Dialog dlg, final int id,
			Dialog_Info.Info section) {
		if (section != null)
			// if dialog is disabled, then cancel
			if (!Dialog_Info.willBeShown(this, section)) {
				dlg = null;
			}
		// register listener to remove on dismiss
		if (dlg != null)
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					removeDialog(id);
				}
			});
		return dlg;
	}

	// END dialogs ..................................................

	// BEGIN lifecycle ..................................................
	@Override
	public void onCreate(Bundle bundle) {
		// A NullPointerException during setup is logged rather than ending the activity; the
		// button listeners below are still attached afterwards.
		try {
			Log.v(this.getClass(), "onCreate");

			super.onCreate(bundle);
			App.updateConfigLang(this);

			setContentView(R.layout.list_media_music);
			setRequestedOrientation(Activity_DialogOrientation
					.getOrientation(Preferences.getPrefOrientation(this,
							App.getCurrentActivity())));

			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mMedia = new Media(this, Media.MediaID.SELECT,
					Media.getPreferredAudioStream(this), false);
			mHandler = new Handler();
			mValuePanel = new DisplayValuePanel(this, mHandler, true);
			mValuePanel
					.setMode(DisplayValuePanel.ValuePanelMode.VOLUME);

			Intent intent = getIntent();
			// Defaults to -1, so with no "id" extra no row is highlighted.
			mId = intent.getLongExtra("id", -1);
			mVolume = intent.getIntExtra("volume", 0);
			// The default text colour is kept so bindChildView can restore rows that are no longer
			// selected after one was painted red.
			mDefaultColor = ((TextView) findViewById(R.id.valueText))
					.getTextColors().getDefaultColor();
			mwConfirm = (Button) findViewById(R.id.buttonConfirm);
			mwCancel = (Button) findViewById(R.id.buttonCancel);

			ExpandableListView lv = getExpandableListView();
			lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			lv.setOnScrollListener(this);

			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because it is not part of the layout; the posted runnable
			// below adds it straight to the window.
			mDialogText = (TextView) factory.inflate(R.layout.list_position,
					null);
			mDialogText.setVisibility(View.INVISIBLE);

			// getArtistCursor can return null, in which case no adapter is set and mAdapter stays
			// null.
			Cursor groupCursor = getArtistCursor();
			if (groupCursor != null) {
				startManagingCursor(groupCursor);
				mIdxGroupArtist = groupCursor
						.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
				// The from/to arrays are empty because bindGroupView and bindChildView fill the
				// views themselves.
				mAdapter = new SongExpandableListAdapter(groupCursor, this,
						R.layout.list_artists_row, new String[] {}, new int[] {},
						R.layout.list_media_album_row, new String[] {}, new int[] {});
				setListAdapter(mAdapter);
			}
			mInitialArtist = "-";
			// With "init", the artist of the preselected album mId is looked up so bindGroupView
			// can expand that artist's group; an unknown id leaves mInitialArtist as "-".
			if (getIntent().getBooleanExtra("init", false)) {
				Cursor albumCursor = managedQuery(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Albums._ID,
								MediaStore.Audio.Albums.ARTIST },
						MediaStore.Audio.Albums._ID + "=?",
						new String[] { Long.toString(mId) }, null);
				if (albumCursor.getCount() > 0) {
					albumCursor.moveToFirst();
					mInitialArtist = albumCursor
							.getString(albumCursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
				}
			}

			// Posted so addView runs after onCreate has returned; the flags keep the overlay from
			// taking touches or focus from the list, and setting mReady here switches on onScroll.
			mHandler.post(new Runnable() {
				public void run() {
					mReady = true;
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
					mWindowManager.addView(mDialogText, lp);
				}
			});
		} catch (NullPointerException ne) {
			Log.e(this.getClass(), "onCreate", ne);
		}
		// set the buttons to set results and "finish"
		mwConfirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// set results and "finish"
				finishUp();
			}
		});
		mwCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// set cancel type for return data parsing
				mId = -1;
				// set results and "finish"
				finishUp();
			}
		});
	}

	/**
	 * Artists with a non-empty name, sorted by ARTIST_KEY; the empty-name filter keeps charAt(0)
	 * in onScroll from hitting an empty string.
	 */
	private Cursor getArtistCursor() {
		String[] cols = new String[] { MediaStore.Audio.Artists._ID,
				MediaStore.Audio.Artists.ARTIST };
		String select = MediaStore.Audio.Artists.ARTIST + " != ''";
		return Util.mediaQuery(this,
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols, select,
				null, MediaStore.Audio.Artists.ARTIST_KEY);
	}

	@Override
	protected void onPause() {
		Log.v(this.getClass(), "onPause");
		super.onPause();
		// Clearing mReady stops onScroll from showing the overlay, and the preview is stopped
		// whenever the activity leaves the foreground.
		mReady = false;
		mMedia.stop(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReady = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// removeView throws IllegalArgumentException when the overlay was never added, for
			// example if the activity is destroyed before the posted runnable ran.
			mWindowManager.removeView(mDialogText);
		} catch (IllegalArgumentException e) {
		}
		mReady = false;
	}

	// END lifecycle ..................................................

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The id is the child row id taken from the album cursor, so mId ends up as the album's
		// _ID; notifyDataSetChanged re-binds the rows so the new selection turns red.
		super.onChildClick(parent, v, groupPosition, childPosition, id);

		// get selected sound
		mId = id;

		mAdapter.notifyDataSetChanged();

		mMedia.start(0, 0, mVolume, id,
				Media.SoundType.ALBUM, null, null, false, true, null);
		// The info dialog is shown only after playback has started, and the volume panel then
		// shows the starting volume mVolume.
		if (Dialog_Info.willBeShown(this, Dialog_Info.Info.music))
			Util.showMyDialog(this, this.DIALOG_MUSIC);

		updateVolume(mVolume);

		return true;

	}

	/**
	 * Groups come from the artist cursor given to the constructor; each child cursor is a fresh
	 * album query made by getChildrenCursor for one artist.
	 */
	public class SongExpandableListAdapter extends SimpleCursorTreeAdapter {

		public SongExpandableListAdapter(Cursor cursor, Context context,
				int groupLayout, String[] groupFrom, int[] groupTo,
				int childLayout, String[] childrenFrom, int[] childrenTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo,
					childLayout, childrenFrom, childrenTo);
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			super.bindGroupView(view, context, cursor, isExpanded);
			TextView wArtist = (TextView) view.findViewById(R.id.artist);
			// MediaStore's unknown marker is shown as a localized label, but the match with
			// mInitialArtist below uses the raw cursor value, not the displayed text.
			String text = cursor.getString(mIdxGroupArtist);
			if (MediaStore.UNKNOWN_STRING.equals(text))
				text = context.getResources().getString(
						R.string.text_unknown_artist);
			wArtist.setText(text);
			if (mInitialArtist != null
					&& mInitialArtist.equals(cursor.getString(mIdxGroupArtist)))
				getExpandableListView().expandGroup(cursor.getPosition());
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			// An album with a null or unknown name gets the localized label and never shows
			// artwork.
			boolean isUnknown = false;
			String album = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
			if (album == null || MediaStore.UNKNOWN_STRING.equals(album))
				isUnknown = true;

			if (isUnknown)
				album = context.getResources().getString(
						R.string.text_unknown_album);

			ImageView wAlbum = (ImageView) view.findViewById(R.id.album);
			TextView wTitle = (TextView) view.findViewById(R.id.title);
			if (wTitle != null) {
				// check if this is selected, then display red
				int idxRowId = cursor
						.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
				// The row whose _ID equals mId is painted red; every other row gets the colour
				// saved in onCreate.
				wTitle
						.setTextColor(mId != cursor.getLong(idxRowId) ? mDefaultColor
								: Color.RED);
				wTitle.setText(album);
			}
			if (wAlbum != null) {
				// is there artwork?
				String albumArt = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
				// Artwork is loaded only when ALBUM_ART is non-empty; if the file cannot be
				// decoded the image view is hidden rather than left showing an old bitmap from a
				// recycled row.
				if (!isUnknown && albumArt != null && albumArt.length() != 0) {
					Bitmap bm = getArtworkFromFile(
							context,
							cursor.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
					if (bm == null) {
						wAlbum.setVisibility(View.GONE);
					} else {
						wAlbum.setVisibility(View.VISIBLE);
						wAlbum.setImageBitmap(bm);
					}
				} else {
					wAlbum.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Selects albums whose ARTIST equals the group's artist name, sorted by ALBUM_KEY; _ID
			// is included because bindChildView and the child row id both read it.
			String[] cols = new String[] { MediaStore.Audio.Albums._ID,
					MediaStore.Audio.AlbumColumns.ALBUM,
					MediaStore.Audio.AlbumColumns.ALBUM_ART };
			return Util.mediaQuery(
					Activity_ListMediaAlbum.this,
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					cols,
					MediaStore.Audio.AlbumColumns.ARTIST + "=?",
					new String[] { groupCursor
							.getString(mIdxGroupArtist) },
					MediaStore.Audio.Albums.ALBUM_KEY);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			// A toast tells the user when the expanded artist has no albums.
			if (getChildrenCount(groupPosition) == 0)
				ToastManager.displayToastShort(
						Activity_ListMediaAlbum.this,
						R.string.msg_no_albums, true);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// =====================================================================
	private void finishUp() {
		// set return params
		setReturnInfo();
		// stop playing any music
		mMedia.stop(0, 0);
		// set results and "finish"
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as cancel: mId = -1 makes setReturnInfo return RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// set cancel type for return data parsing
			mId = -1;
			// set results and "finish"
			finishUp();
			return true;
		} else if (mMedia != null && mMedia.isPlaying()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_LOWER, false);
				updateVolume();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_RAISE, false);
				updateVolume();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	private void updateVolume(int volume) {
		mValuePanel.setValue(volume);
	}

	private void updateVolume() {
		updateVolume(mMedia.getVolume());
	}

	/**
	 * RESULT_OK needs both a selection and a preview still playing, which is why finishUp calls
	 * this before stopping mMedia; the returned volume is read from mMedia so key adjustments are
	 * kept.
	 */
	private void setReturnInfo() {
		Intent intent = new Intent();
		if (mId != -1 && mMedia.isPlaying()) {
			intent.putExtra("id", mId);
			intent.putExtra("type", Media.SoundType.ALBUM.ordinal());
			intent.putExtra("chk", MediaSupport.getSoundLabel(this, mId,
					Media.SoundType.ALBUM, null, null, ": ", false));
			intent.putExtra("uri", MediaSupport.getSoundLabel(this, mId,
					Media.SoundType.ALBUM, null, null, ": ", true));
			intent.putExtra("volume", mMedia.getVolume());
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED, intent);
		}
	}

	/**
	 * Converts the flat first visible position to a packed position and then to its group index.
	 * For example, when an album row under "Beatles" is at the top, the group cursor gives
	 * "Beatles" and the letter is 'B'. Any exception, such as a null adapter, is swallowed.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		try {

			// firstVisibleItem: begins at 0 if at top of list

			if (!mReady)
				return;

			// possible group cursor has not been created.
			char firstLetter = mAdapter.getGroup(ExpandableListView
					.getPackedPositionGroup(getExpandableListView()
							.getExpandableListPosition(firstVisibleItem)))
					.getString(mIdxGroupArtist).charAt(0);

			// The overlay is made visible only when the letter changes; every call restarts the
			// 1500 ms hide timer, so it stays up while scrolling continues.
			if (!mShowing && firstLetter != mPrevLetter) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(String.valueOf(firstLetter));
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 1500);
			mPrevLetter = firstLetter;
		} catch (Throwable t) {
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
