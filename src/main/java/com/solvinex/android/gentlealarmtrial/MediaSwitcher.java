package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.os.Handler;

//This class implements switching two media players as one

public class MediaSwitcher {
	
	private Handler mHandler;
	private Media[] mMedia;
	private int mMediaId;
	private int mVolume;
	private long mCurrentSound;
	private long mNextSound;
	
	//constructor, needs Context and audio stream
	public MediaSwitcher(Context pContext, int pAudioStream) {
		Log.v(getClass(), "constructor");

		mHandler = new Handler();
		
		mMedia = new Media[2];
		mMedia[0] = new Media(pContext, Media.MediaID.SW1, pAudioStream,  false);
		mMedia[0].disableAutoStreamVolumeBackup();
		mMedia[0].setFadeInBoost(true);
		mMedia[1] = new Media(pContext, Media.MediaID.SW2, pAudioStream,  false);
		mMedia[1].disableAutoStreamVolumeBackup();
		mMedia[1].setFadeInBoost(true);
		
		mMediaId = 0;
		// Starting volume used for the first sound until changeVolume or setVolume sets another.
		mVolume = 65;
		mCurrentSound = 0;
	}
	
	//start new sound
	public void newSound(long pNextSound) {
		Log.d(getClass(), "newSound "+pNextSound);
		mNextSound = pNextSound;
		mHandler.removeCallbacks(mNewSound);
		mHandler.postDelayed(mNewSound, 250);
	}
		
	private Runnable mNewSound = new Runnable() {
		@Override
		public void run() {
			Log.d(MediaSwitcher.class, "newSound final "+mNextSound);
			//stop current player and start next sound on the other one
			int oldMediaId = mMediaId;
			// Toggles between 0 and 1; the old player is stopped before the other starts the new
			// sound.
			mMediaId = (mMediaId + 1) % 2;
			mMedia[oldMediaId].stop(0, 2);
			mMedia[mMediaId].start(0, 2, mVolume, mNextSound, Media.SoundType.GA_SOUNDS, null, null, false, true, null);
			mCurrentSound = mNextSound;
		}
	};	
	
	//change volume using keys
	public void changeVolume(int direction) {
		
		//just forward keys to current sound
		mMedia[mMediaId].adjustTargetVolumeFromKeys(direction);
		// Keeps the stored volume in step so the next switched sound starts at the volume set with
		// the keys.
		mVolume = mMedia[mMediaId].getVolume();
	}
	
	public void setCurrentSound(long pCurrentSound) {
		mCurrentSound = pCurrentSound;
	}

	public long getCurrentSound() {
		return mCurrentSound;
	}	
	
	public void setVolume(int pVolume) {
		mVolume = pVolume;
	}

	public int getVolume() {
		return mVolume;
	}	
	
	//if one of the two is playing, is playing
	public boolean isPlaying() {
		return (mMedia[0].isPlaying()) || (mMedia[1].isPlaying());
	}	
	
	//one of both might be playing, stop both
	public void release() {
		Log.v(getClass(), "release");
		mMedia[0].stop(0, 0);
		mMedia[1].stop(0, 0);
	}

	//fade out and stop
	public void fadeOut(int pFadeDuration) {
		mMedia[mMediaId].stop(0, pFadeDuration);
	}
	
	
}
