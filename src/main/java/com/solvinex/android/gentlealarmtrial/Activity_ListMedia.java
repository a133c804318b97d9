/*
 * Lets the user pick a playlist, artist or genre from the device's media store, playing a preview
 * while they choose. onCreate reads the id, sound type and volume from the launching intent,
 * queries the matching MediaStore table and binds it to a SelectableAdapter. If the incoming id is
 * found, that row is highlighted and played. Row clicks go through startMedia; confirm, cancel and
 * back go through finishUp. Both paths share mId, mVolume and the Media player. finishUp builds
 * the result before stopping playback, because setReturnInfo returns a selection only while mMedia
 * is still playing.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Activity_ListMedia extends ListActivity 
{
	/**
	 * Dialog id passed to Util.showMyDialog in startMedia and matched again in onCreateDialog.
	 */
	private final int DIALOG_INFO = 0;
	
	/**
	 * Column names are chosen per sound type in onCreate and must be set before the adapter is
	 * built, since its constructor looks up mColumnTitle.
	 */
	private String mColumnTitle;
	private String mColumnId;
    /**
     * Original color of the track counter, captured before it is recolored; the adapter uses it
     * for every row that is not selected.
     */
    private int mDefaultColor;
    private SelectableAdapter mAdapter;
    private Handler mHandler;
    private Button mwConfirm;
    private Button mwCancel;
    /**
     * Media-store id of the chosen row. The value -1 means nothing is chosen or the choice was
     * cancelled: setReturnInfo then returns RESULT_CANCELED and updateVolume(int) does nothing.
     */
    private long mId;
    private Media.SoundType mType;
    private int mVolume;
    private DisplayValuePanel mValuePanel;
    private TextView mwCntTracks;
    private Media mMedia;

    
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.v(getClass(), "onCreate");
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.list_media);
			setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity()))); 
	
			
			// init variables.
			mId 	= getIntent().getLongExtra("id", -1);     
			// The "type" extra is an ordinal into Media.SoundType; when the extra is absent the
			// first constant is used.
			mType 	= Media.SoundType.values()[getIntent().getIntExtra("type", 0)];
			mVolume = getIntent().getIntExtra("volume", 0);
        	mHandler = new Handler();
        	mValuePanel = new DisplayValuePanel(this, mHandler, true);
        	mValuePanel.setMode(DisplayValuePanel.ValuePanelMode.VOLUME);
		    
        	// get views.
        	mwCntTracks = ((TextView)findViewById(R.id.cntTracks));
        	mwConfirm = (Button)findViewById(R.id.buttonConfirm);
        	mwCancel = (Button)findViewById(R.id.buttonCancel);
		    

        	mMedia = new Media(this, Media.MediaID.SELECT, Media.getPreferredAudioStream(this), false);
		   
    		// This must run before the next line, otherwise the adapter would paint unselected
    		// rows in color1 instead of the default color.
    		mDefaultColor = mwCntTracks.getTextColors().getDefaultColor();
    		mwCntTracks.setTextColor(getResources().getColor(R.color.color1));

    		mColumnTitle = "";
    		mColumnId = "";
    		Cursor mAudioCursor;
	    	// Only PLAYLIST, ARTIST and GENRE can be listed here. Any other type finishes the
	    	// activity at once and returns, so no adapter or button listener is set up.
	    	switch(mType)
	    	{
			case MUSIC:
			case FOLDER:
			default:
	    		finish();
	    		return;
	    	case PLAYLIST:
	    		// Find the music playlists.
	    	    Uri playlistURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	    	    mColumnTitle = MediaStore.Audio.Playlists.NAME;		
	    	    mColumnId = MediaStore.Audio.Playlists._ID;		
	    	    // Sorting on lower(name) makes the order ignore case, so "abba" comes before
	    	    // "Beatles" instead of after it.
	    	    String playlistOrder = "lower(" + mColumnTitle + ")";
	    	    mAudioCursor = managedQuery(playlistURI,
	    	                           new String[]{mColumnId, mColumnTitle}, 
	    	                           null, null,
	    	                           playlistOrder);
				((TextView)findViewById(R.id.info)).setText(R.string.info_playlist);
	    		break;
	    	case ARTIST:
	    		// find the artists
	    		Uri artisturi = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	    		mColumnTitle = MediaStore.Audio.Artists.ARTIST;
	    		mColumnId = MediaStore.Audio.Artists._ID;
	    		String artistorder = "lower(" + mColumnTitle + ")";
	    		mAudioCursor = managedQuery(artisturi, 
	    				new String[] { mColumnId, mColumnTitle},
	    				null, null,
	    				artistorder);
				((TextView)findViewById(R.id.info)).setText(R.string.info_artist);
	    		break;
	    	case GENRE:
	    	    // Find the music genre.
	    	    Uri genreURI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
	    	    mColumnTitle = MediaStore.Audio.Genres.NAME;		
	    	    mColumnId = MediaStore.Audio.Genres._ID;		
	    	    String genreOrder = "lower(" + mColumnTitle + ")";
	    	    mAudioCursor = managedQuery(genreURI,
	    	                           new String[]{mColumnId, mColumnTitle}, 
	    	                           null, null,
	    	                           genreOrder);
				((TextView)findViewById(R.id.info)).setText(R.string.info_genre);
	    	    break;
	    	}
		          
		
	    	// Make an Adapter; 
	    	mAdapter = new SelectableAdapter(this, 
	    										R.layout.list_media_row, 
	    										mAudioCursor,
	    										new String[] {mColumnTitle}, 
	    										new int[] {R.id.title});
	
	    	// put the Adapter to the List.
	    	setListAdapter(mAdapter);

	    	// mark current selection, if available.
	    	if (mId != -1)
	    	{
	    		// Linear scan for the row whose id column equals the incoming id. On a match, that
	    		// row is highlighted and played. With no match, nothing plays, so confirming
	    		// without a click returns RESULT_CANCELED.
	    		mAudioCursor.moveToFirst();
	    		while (mAudioCursor.isAfterLast() == false)
	    		{
	    			if (mAudioCursor.getLong(mAudioCursor.getColumnIndex(mColumnId)) == mId)
	    			{
	    				mAdapter.setSelectedPosition(mAudioCursor.getPosition());
	    				startMedia();
	    				break;
	    			}
	    			mAudioCursor.moveToNext();
	    		}
	    	}

	    	
	    	/** set click listener */
	    	// confirm selection.
	    	mwConfirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Activity_ListMedia.this.finishUp();
				}});
			// cancel selection.
	    	mwCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clearing mId makes setReturnInfo report RESULT_CANCELED.
					mId = -1;
					Activity_ListMedia.this.finishUp();
				}});
		}
		catch (NullPointerException e)
		{
			Log.e(getClass(), "onCreate", e);
		}
	}


	@Override
    protected void onPause() 
    {
        Log.v(getClass(), "onPause");
		// Stopping here keeps a preview from sounding on after the activity leaves the foreground.
		super.onPause();
		// stop music.
		mMedia.stop(0,0);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;
	    // Back behaves like cancel: the selection is dropped and the activity finishes with
	    // RESULT_CANCELED.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	mId = -1;
	    	finishUp();
	    }
	    else
	    	// turn volume up or down when playing...
	    	if (mMedia != null  && mMedia.isPlaying())
	    	{
	    		// Volume keys are consumed only while a preview plays. They change the level
	    		// through Media, then refresh the panel and mVolume; every other key goes to the
	    		// default handling.
	    		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	    		{
	    			mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_LOWER, false);
	    			updateVolume();
	    		}
	    		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    		{
	    			mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_RAISE, false);
	    			updateVolume();
	    		}
	    		else
	    			result = super.onKeyDown(keyCode, event);
	    	}
	    	else
	    		result = super.onKeyDown(keyCode, event);
	    return result;
	}


	/**
	 * Applies only when a row is selected. For playlists it also shows the track count. The value
	 * is stored in mVolume so that it is returned to the caller and used by the next preview.
	 */
	private void updateVolume(int value) 
	{
		if (mId != -1)
		{
			if (mMedia.isPlaylist())
				mwCntTracks.setText(getString(R.string.info_songs_found) + ": " + mMedia.getCntTracks()); 
			
			
			mValuePanel.setValue(value);
			mVolume = value;
		}
	}

	/**
	 * Reads the level Media reports after a key adjustment, so the panel and mVolume follow the
	 * real stream volume.
	 */
	private void updateVolume() 
	{
		updateVolume(mMedia.getVolume());
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog result = null;
		switch(id)
		{
		case DIALOG_INFO:
			// Builds the music info dialog; createDialog may return null, in which case no dialog
			// is shown.
			result = createDialog((new Dialog_Info(this, R.style.dialogInfo)).setMsg(R.string.info_title_music, R.string.info_msg_music).setSection(Dialog_Info.Info.music), id, Dialog_Info.Info.music);
			break;
		}
		return result;
	}
	private Dialog createDialog(Dialog dlg, final int id, Dialog_Info.Info section) 
	{
		Dialog dialog = dlg;
		// The dialog is dropped only when a section is given and Dialog_Info says it will not be
		// shown. Otherwise a dismiss listener removes it, so it is rebuilt on the next showDialog.
		if (!(section == null || Dialog_Info.willBeShown(this, section)))
			dialog = null;
		else
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Activity_ListMedia.this.removeDialog(id);
				}});
		return dialog;
	}
	
	
	
	// process a click on the list
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		Log.v(getClass(), "onListItemClick " + id);
		super.onListItemClick(l, v, position, id);
		// Highlighting first, then storing the id, means startMedia plays the row the user just
		// tapped.
		mAdapter.setSelectedPosition(position);
		mId = id;
		startMedia();
	}

	// start playing the selected media
	private void startMedia()
	{
		// Plays the stored id at the stored volume. mType tells Media whether mId names a
		// playlist, artist or genre.
		mMedia.start(0, 0, mVolume, mId, mType, null, null, false, true, null);
		mwCntTracks.setVisibility((mMedia.isPlaylist())? View.VISIBLE: View.GONE);
		// The info dialog is requested on every preview start for as long as Dialog_Info still
		// reports it will be shown.
		if (Dialog_Info.willBeShown(this, Dialog_Info.Info.music))
			Util.showMyDialog(this, DIALOG_INFO);
		// set the volume
		updateVolume(mVolume);

		
	}
	
	
	
    /***
     * finishes this activity.
     */
    private void finishUp()
    {
    	// set the return values.
    	setReturnInfo();
    	// stop music.
		mMedia.stop(0,0);
		// finish this activity.
        finish();
    }
    
    /**
     * Returns RESULT_CANCELED when no row is chosen or nothing is playing. Otherwise it returns
     * the id, type ordinal, volume and two labels. The "chk" and "uri" labels differ only in the
     * last flag passed to getSoundLabel.
     */
    private void setReturnInfo()
	{
		Intent returnIntent = new Intent();
    	// The isPlaying check is why finishUp must call this before mMedia.stop.
    	if (mId == -1 || !mMedia.isPlaying())
    	{
    		// return nothing
    		setResult(RESULT_CANCELED, returnIntent);
    	}
    	else
    	{
    		// return selection
        	returnIntent.putExtra("id", mId);
        	returnIntent.putExtra("type", mType.ordinal());
        	returnIntent.putExtra("chk", MediaSupport.getSoundLabel(this, mId, mType, null, null, ": ", false));
        	returnIntent.putExtra("uri", MediaSupport.getSoundLabel(this, mId, mType, null, null, ": ", true));
        	returnIntent.putExtra("volume", mVolume);
        	// Playlist types report a length of 0. Other types use the length Media measured for
        	// the current preview.
        	returnIntent.putExtra("length", (Media.isPlaylist(mType))?  0: mMedia.getLength());
    		setResult(RESULT_OK, returnIntent);
    	}
	}

	
	
	
    /***
     * Adapter for the selectable list.
     */
    private class SelectableAdapter extends SimpleCursorAdapter
    {
        /**
         * The value -1 means no row is highlighted, so every row uses mDefaultColor.
         */
        private int mSelectedPos = -1;
        private int mColTitle;

        public SelectableAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
        {
            super(context, layout, c, from, to);
    		// The title column index is resolved once from the initial cursor and reused for every
    		// row in getView.
    		mColTitle = c.getColumnIndex(mColumnTitle);
        }
        
        public void setSelectedPosition(int pos)
        {
            mSelectedPos = pos;
            // inform the view of this change
            notifyDataSetChanged();
        }

        /**
         * Replaces the default binding: it reuses convertView when given, colors the selected row
         * red, and sets the title from the cursor row at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;

            // check if we need to create a new view
            if (v == null) 
            {
                // create a new one
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_media_row, null);
            }

            TextView tv = (TextView) v.findViewById(R.id.title);
            // if we are at the selected position we have to change text color
            tv.setTextColor(mSelectedPos == position ? Color.RED : mDefaultColor);
        	// getItem returns the adapter's cursor positioned at this row, so the title is read
        	// from the correct entry.
        	Cursor row = (Cursor) getItem(position);
        	tv.setText(row.getString(mColTitle));
            return (v);
        }
    }

	
}
