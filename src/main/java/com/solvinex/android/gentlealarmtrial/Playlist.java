/*
 * Builds a list of at most MAX_LIST tracks and steps through it in a loop. The tracks come from a
 * MediaStore query (playlist members, all audio, one artist, one genre or one album) or from a
 * file or folder path, and a shuffle picks a random subset. The constructor fills mListMedia
 * through one of the getSongList overloads, closes the cursor, and sets mIndex to the last entry.
 * getNextSong and getPrevSong work out the neighbouring index and pass it to getSong, which moves
 * mIndex and records whether the last entry was reached. mFullCntTracks keeps the track count from
 * before the cap.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;
import java.util.List;
import java.util.Random;

class Playlist
{
	/**
	 * Caps how many entries are built. For example, an album with 35 tracks gives 20 entries,
	 * while getFullCntTracks still reports 35.
	 */
	final int MAX_LIST = 20;
	private int mIndex = 0;
	private int mFullCntTracks;
	private boolean mHasPlaylistFinished;
	private MediaInfo[] mListMedia;
	private Context mContext;
	private boolean mShuffle;

	Playlist(Context context, Media.SoundType type, long id, String filePath, boolean shuffle, ContentResolver cr)
	{
		mContext = context;
		Cursor c = null;
		mListMedia = null;
		mShuffle = shuffle;
		switch (type)
		{
			case PLAYLIST:
				String[] ccols = new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID };
				// Reads only the audio id of each member of playlist id on the external volume, in
				// the playlist's default order.
				c = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), ccols, null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
				getSongList(c, MediaStore.Audio.Playlists.Members.AUDIO_ID);
				break;

			case COLLECTION:
				ccols = new String[] { BaseColumns._ID };
				c = cr.query(MediaStore.Audio.Media.getContentUri("external"), ccols, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
				getSongList(c, BaseColumns._ID);
				break;

			case ARTIST:
				ccols = new String[] { BaseColumns._ID };
				c = cr.query(MediaStore.Audio.Media.getContentUri("external"), ccols, "ARTIST_ID = ?", new String[] { String.valueOf(id) }, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
				getSongList(c, BaseColumns._ID);
				break;

			case GENRE:
				ccols = new String[] { BaseColumns._ID };
				c = cr.query(MediaStore.Audio.Genres.Members.getContentUri("external", id), ccols, null, null, MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
				getSongList(c, BaseColumns._ID);
				break;

			case ALBUM:
				ccols = new String[] { BaseColumns._ID, AudioColumns.TRACK };
				// Sorts the album's tracks by track number, so an unshuffled album plays in album
				// order.
				c = cr.query(MediaStore.Audio.Media.getContentUri("external"), ccols, "ALBUM_ID = ?", new String[] { String.valueOf(id) }, AudioColumns.TRACK);
				getSongList(c, BaseColumns._ID);
				break;

			case FOLDER:
				getSongList(filePath);
				break;

			default:
				break;
		}
		if (c != null)
		{
			c.close();
		}
		// Starting at the last index makes the first getNextSong call wrap round to entry 0. An
		// empty list leaves mIndex at -1.
		mIndex = getCnt()-1;
	}
	
	private boolean assertValid()
	{
		return (mListMedia != null) && (mIndex < mListMedia.length);
	}

	public int getCurrenIndex()
	{
		return mIndex;
	}
	
	public int getFullCntTracks()
	{
		return mFullCntTracks;
	}
	
	private int getCnt()
	{
		return mListMedia.length;
	}

	public MediaInfo getPrevSong()
	{
		if (assertValid() == false)
		{
			return null;
		}
		if (getCnt() == 0)
		{
			return null;
		}
		// Wraps backwards. From index 0 with 5 entries, the previous song is index 4.
		int ndx = mIndex - 1;
		if (ndx < 0)
		{
			ndx = getCnt()-1;
		}
		return getSong(ndx);
	}

	public MediaInfo getNextSong()
	{
		if (assertValid() == false)
		{
			return null;
		}
		int n = getCnt();
		if (n == 0)
		{
			return null;
		}
		// Wraps forwards. With mIndex 4 and n 5, (4+1)%5 gives 0.
		int ndx = (mIndex + 1) % n;
		return getSong(ndx);
	}

	public MediaInfo getSong(int index)
	{
		// The result of assertValid is ignored here, so an out-of-range index is only caught by
		// the array access.
		assertValid();
		assert (index < getCnt());
		// This flag is rewritten on every call. It is true only while the last entry is the
		// current one, and turns false again once playback wraps to 0.
		mHasPlaylistFinished = index == getCnt()-1;
		mIndex = index;
		Log.i(getClass(), "getSong: " + index + " " +  mListMedia[mIndex].filePath);
		return mListMedia[mIndex];
	}

	public boolean hasPlaylistFinished()
	{
		return mHasPlaylistFinished;
	}	

	/**
	 * Reads the cursor's row count, caps it at MAX_LIST, picks row positions with getIndexList,
	 * and builds a MediaInfo from the integer id at each chosen row. A null cursor gives an empty
	 * array.
	 */
	private void getSongList(Cursor c, String colID)
	{
		mFullCntTracks = 0;
		if (c != null)
		{
			mFullCntTracks = c.getCount();
		}
		int listCnt = Math.min(mFullCntTracks, MAX_LIST);
		Log.i(getClass(), "getSongList: " + mFullCntTracks + " songs found");
		mListMedia = new MediaInfo[listCnt];
		if (listCnt != 0)
		{
			int colidx;
			try
			{
				colidx = c.getColumnIndexOrThrow(colID);
			}
			catch (IllegalArgumentException ex)
			{
				Log.e(getClass(), "getSongList: couldn't find column " + colID, ex);
				// Falls back to the _ID column. If that column is missing too, the exception
				// reaches the caller.
				colidx = c.getColumnIndexOrThrow(BaseColumns._ID);
			}
			int[] idx = getIndexList(listCnt, mFullCntTracks, mShuffle);
	
			for (int i = 0; i < listCnt; ++i)
			{
				c.moveToPosition(idx[i]);
				mListMedia[i] = new MediaInfo(mContext, c.getInt(colidx));			
			}
		}
	}

	/**
	 * An existing plain file becomes a one-entry list. A directory is scanned for media files,
	 * sorted by date unless shuffle is on. A path that does not exist gives an empty array.
	 */
	private void getSongList(String path)
	{
		mFullCntTracks = 0;
		List<IconFile> list = null;

		File file = new File(path);
		if (null != file && file.exists())
		{
			if (file.isDirectory() == false)
			{
				mListMedia = new MediaInfo[1];
				mListMedia[0] = new MediaInfo(path);
				return;
			}
			list = IconFile.extractMediaFiles(file, mShuffle ? IconFile.SortOrder.NONE : IconFile.SortOrder.DATE);
			mFullCntTracks = list.size();
		}
		int listCnt = Math.min(mFullCntTracks, MAX_LIST);
		Log.i(getClass(), "Media.Playlist: getSongList: " + mFullCntTracks + " songs found");
		mListMedia = new MediaInfo[listCnt];
		if (listCnt != 0)
		{
			int[] idx = getIndexList(listCnt, mFullCntTracks, mShuffle);
			for (int i = 0; i < listCnt; ++i)
			{
				mListMedia[i] = new MediaInfo(list.get(idx[i]).getFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Without shuffle, returns 0..itemsToPick-1. With shuffle, starts from the identity over the
	 * whole list and swaps a random position from the whole list into each of the first
	 * itemsToPick slots. The array stays a permutation, so callers reading only those first slots
	 * get distinct positions. Example: 3 picks from 5 could give [4,0,2,...].
	 */
	private int[] getIndexList(int itemsToPick, int itemsInFullList, boolean shuffle)
	{
		int lstCnt = (shuffle ? itemsInFullList : itemsToPick);
		int[] idx = new int[lstCnt];
		int i;
		for (i = 0; i < lstCnt; ++i) {idx[i] = i;}

		if (shuffle)
		{
			Random rnd = new Random();
			for (i = 0; i < itemsToPick; ++i)
			{
				int toSwitch = rnd.nextInt(lstCnt);
				if (toSwitch != i)
				{
					int tmp = idx[i];
					idx[i] = idx[toSwitch];
					idx[toSwitch] = tmp;				
				}
			}
		}
		return idx;
	}
}
