/*
 * Lets the user browse the file system from a starting directory, preview a clicked file, and
 * return the directory currently shown as the chosen folder. browseTo replaces the entry list and
 * builds a new adapter for each directory. In onListItemClick, "..", subdirectories and files lead
 * to going up, going down and playing the file through mMedia. Confirm returns the current
 * directory with the last volume, while back and cancel set mCurrentDirectory to null so
 * setReturnInfo reports RESULT_CANCELED.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_ListMediaFolder extends ListActivity {

	/**
	 * Rows of the current directory; list positions index straight into this list, which browseTo
	 * replaces as a whole.
	 */
	private List<IconFile> mDirectoryEntries = new ArrayList<IconFile>();
	private DisplayValuePanel mValuePanel;
	/**
	 * Preview volume, 50 unless the caller passes "volume"; updateVolume overwrites it while
	 * playing, and it is the value returned.
	 */
	private int mVolume;
	/**
	 * The directory currently listed; null is the cancel signal read by setReturnInfo.
	 */
	private File mCurrentDirectory = new File("/");
	private Handler mHandler;
	private IconFileListAdapter mAdapter;
	private Media mMedia;

	// BEGIN info dialogs .................................................
	private final int DIALOG_INFO = 0;

	/**
	 * Only DIALOG_INFO builds a dialog, and createDialog returns null when the music info section
	 * is turned off.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_INFO:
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
	 * removeDialog on dismiss forces a rebuild on the next show, so a change to the section's
	 * setting takes effect.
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
	public void onCreate(Bundle state) {
		super.onCreate(state);
		App.updateConfigLang(this);
		setContentView(R.layout.list_media_folder);
		setRequestedOrientation(Activity_DialogOrientation
				.getOrientation(Preferences.getPrefOrientation(this,
						App.getCurrentActivity())));

		Intent intent = getIntent();
		// A path from "uri" that is not an existing directory falls back to the root "/".
		if (intent.hasExtra("uri")) {
			mCurrentDirectory = new File(intent.getStringExtra("uri"));
			if (mCurrentDirectory == null || !mCurrentDirectory.isDirectory())
				mCurrentDirectory = new File("/");
		} else {
			mCurrentDirectory = new File("/");
		}
		mVolume = intent.getIntExtra("volume", 50);

		mHandler = new Handler();
		mValuePanel = new DisplayValuePanel(this, mHandler, true);
		mValuePanel.setMode(DisplayValuePanel.ValuePanelMode.VOLUME);
		mMedia = new Media(this, Media.MediaID.SELECT,
				Media.getPreferredAudioStream(this), false);

		browseTo(mCurrentDirectory, false);

		View bConfirm = findViewById(R.id.buttonConfirm);
		bConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// set results and "finish"
				finishUp();
			}
		});
		View bCancel = findViewById(R.id.buttonCancel);
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// set cancel type for return data parsing
				mCurrentDirectory = null;
				// set results and "finish"
				finishUp();
			}
		});
	}

	// END lifecycle ..................................................
	// =====================================================================

	private void upOneLevel() {
		// getParent is null at the root, so going up from "/" does nothing.
		if (mCurrentDirectory.getParent() != null)
			browseTo(mCurrentDirectory.getParentFile(), false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only triggers a redraw; the position itself is not stored.
		mAdapter.setSelectedPosition(position);

		// The ".." row is recognised by its text, not by its file.
		if (mDirectoryEntries.get(position).getText().equals("..")) {
			upOneLevel();
		} else {
			File clickedFile = mDirectoryEntries.get(position).getFile();
			if (clickedFile != null) {
				if (clickedFile.isDirectory())
					browseTo(clickedFile, false);
				else {
					// A file is previewed by its absolute path with id 0 and type FOLDER; the
					// directory, not this file, is what gets returned.
					String uri = clickedFile.getAbsolutePath();
					Log.d(this.getClass(), "onListItemClick " + uri);
					mMedia.start(0, 0, mVolume, 0L,
							Media.SoundType.FOLDER, null, uri, true, true, null);
					if (Dialog_Info.willBeShown(this, Dialog_Info.Info.music))
						Util.showMyDialog(this, this.DIALOG_INFO);
					updateVolume(mVolume);
				}
			}
		}
	}

	/**
	 * A non-directory argument is ignored. Otherwise the title, the current directory, the entries
	 * and a brand-new adapter are all replaced together, so the list always matches
	 * mCurrentDirectory.
	 */
	private void browseTo(final File aDirectory, boolean sortOrderDate) {
		if (aDirectory.isDirectory()) {
			this.setTitle(aDirectory.getAbsolutePath() + " :: "
					+ this.getString(R.string.app_gentlealarmtrial));
			mCurrentDirectory = aDirectory;
			mDirectoryEntries = IconFile.extractDirectory(this,
					mCurrentDirectory);
			mAdapter = new IconFileListAdapter(this);
			mAdapter.setListItem(mDirectoryEntries);
			setListAdapter(mAdapter);
		}
	}

	@Override
	protected void onPause() {
		Log.v(this.getClass(), "onPause");
		super.onPause();
		// Stops the preview whenever the activity leaves the foreground.
		mMedia.stop(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// set cancel type for return data parsing
			mCurrentDirectory = null;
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

	/**
	 * Stores the value only while playing. For example, starting at 50 and pressing volume up
	 * saves mMedia's new volume into mVolume, which is then returned on confirm.
	 */
	private void updateVolume(int volume) {
		if (mMedia.isPlaying()) {
			mValuePanel.setValue(volume);
			mVolume = volume;
		}
	}

	private void updateVolume() {
		updateVolume(mMedia.getVolume());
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

	/**
	 * On success the id is always 0 and "uri" holds the absolute path of the listed directory; the
	 * extras are only added when mCurrentDirectory is not null.
	 */
	private void setReturnInfo() {
		Intent intent = new Intent();
		if (mCurrentDirectory != null) {
			intent.putExtra("id", (long) 0);
			intent.putExtra("type", Media.SoundType.FOLDER.ordinal());
			intent.putExtra("uri", mCurrentDirectory.getAbsolutePath());
			intent.putExtra("volume", mVolume);
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED, intent);
		}
	}

	// =====================================================================
	private class IconFileListAdapter extends BaseAdapter {
		private List<IconFile> mItems = new ArrayList<IconFile>();
		private Context mContext;

		public IconFileListAdapter(Context aContext) {
			mContext = aContext;
		}

		public void setListItem(List<IconFile> files) {
			// Keeps the caller's list reference, so mItems and mDirectoryEntries are the same list
			// after browseTo.
			mItems = files;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public void setSelectedPosition(int pos) {
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			// Row ids are just positions, because the entries have no stable ids.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			IconFileView view;
			// A new IconFileView is built from the entry; a recycled view is reset with the new
			// entry's text and icon so it does not keep the old row's content.
			if (convertView == null) { // if it's not recycled, instantiate and
				// initialize
				view = new IconFileView(mContext, mItems.get(position));
			} else { // Otherwise re-use the converted view
				view = (IconFileView) convertView;
				view.setText(mItems.get(position).getText());
				view.setIcon(mItems.get(position).getIcon());
			}
			return view;
		}

	}
}
