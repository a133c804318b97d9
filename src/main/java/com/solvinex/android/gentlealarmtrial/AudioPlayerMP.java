/*
 * Plays an alarm sound through Android's MediaPlayer. prepareSound chooses the data source by
 * sound type: a ringtone URI, a music path or media-store id, a downloaded nature-sound file, a
 * network stream, a speech file or a playlist song, with the bundled alarm resource as fallback.
 * init builds the player and its error and completion listeners. start prepares and starts it, and
 * stop frees it. The completion listener moves to the next playlist song or repeats by resetting
 * and preparing again. Two handler runnables check that a stream has started and rewind nature
 * sounds for alternative looping.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;

import com.solvinex.android.gentlealarmtrial.Media.SoundType;

import java.io.File;
import java.util.Random;

class AudioPlayerMP extends AudioPlayer {

	/**
	 * Null before init, when media is off or the type is vibration-only or silence, and after
	 * release.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Created only in init, and only when Media.isPlaylist(mType) holds.
	 */
	private Playlist mPlaylist;
	
	// -------------------------------------------------------------------------
	// constructor
	// -------------------------------------------------------------------------
	
	protected AudioPlayerMP(Context context) {
		super(context);
	}

	// -------------------------------------------------------------------------
	// init
	// -------------------------------------------------------------------------

	@Override
	protected boolean init() {
		boolean ret = false;
		
		try {	
			// create media player
			if (!mDoMedia || (mType == SoundType.VIBRATION_ONLY) || (mType == SoundType.SILENCE)) {
				// No player is created in this branch, so mMediaPlayer stays null, yet init still
				// reports success.
				super.init();
				ret = true;
			}
			else {
				if (Media.isPlaylist(mType)) {
					mPlaylist = new Playlist(mContext, mType, mId, mUri, mShuffle, mContext.getContentResolver());
				}
				mMediaPlayer = new MediaPlayer();
				if (mMediaPlayer == null) {
					Log.e(getClass(), null, new RuntimeException("Unable to instantiate MediaPlayer"));
				}
				else {
					mMediaPlayer.setOnErrorListener(new OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener; the player is released only when
							// tryFailsafe returns true.
							Log.e(AudioPlayerMP.class, null, new RuntimeException("OnErrorListener " + mMediaId));
							if (tryFailsafe())
								release();
							return true;
						}
					});
					
					mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(AudioPlayerMP.class, "onCompletion " + mMediaId);
							
							if (!mMediaPlayer.isLooping()) {
								// Playback ends only when repeat is off and the source is either
								// not a playlist or a finished playlist; mediaEnded is reported
								// and the player released only if a listener is set.
								if (!mRepeat && (!Media.isPlaylist(mType) || mPlaylist.hasPlaylistFinished())) {
									if (mMediaListener != null) {
										mMediaListener.mediaEnded(mMediaId);
										release();
									}
								}
								else {
									// Otherwise the same player is reset and prepared again, which
									// fetches the next playlist song or reloads the current
									// source.
									mMediaPlayer.reset();
									prepareSound();
									Log.i(AudioPlayerMP.class, "prepare finished " + mMediaId);
									// prepareSound may have cleared mDoMedia, so the player is
									// restarted only if that flag still holds and playback has not
									// ended.
									if (!mEnded && mDoMedia) {
										try {
											mMediaPlayer.start();
										}
										catch (Exception ex) {
											Log.e(AudioPlayerMP.class, "media start -> couldn't play" , ex);
											if (tryFailsafe())
												release();
										}
									}
								}
							}
						}
					});
					
					// The stream type is set here, before any prepare call, which happens later in
					// prepareSound.
					mMediaPlayer.setAudioStreamType(mStream);	
					super.init();
					ret = true;
				}
			}
		} catch (Exception ex) {
			// Any exception leaves ret false.
			Log.e(getClass(), "init sound  " + mMediaId + ", id=" + mId, ex);
		}
		
		return ret;
	}
	
	// -------------------------------------------------------------------------
	// prepareSound
	// -------------------------------------------------------------------------

	private void prepareSound() {
		try {
	
			// Cases that return skip the looping setup below, so looping set by
			// setDefaultAlarmSound stays on.
			switch (mType) {
			case RINGTONE:
				announceMediaChanged(mId, mType, mChk, mUri);
				// With id -1 the bundled alarm sound replaces mUri.
				if (mId == -1) {
					setDefaultAlarmSound();
					mMediaPlayer.prepare();
					return;
				}
				else {
					mMediaPlayer.setDataSource(mContext, Uri.parse(mUri));
					mMediaPlayer.prepare();
				}
				break;
	
			case MUSIC:
				announceMediaChanged(mId, mType, mChk, mUri);
				// With id -1 mUri is used as a file path; otherwise the id is appended to the
				// music content URI from MediaSupport.
				if (mId == -1)
					mMediaPlayer.setDataSource(mUri);
				else {
					mMediaPlayer.setDataSource(mContext, ContentUris.withAppendedId(MediaSupport.getURI(Media.SoundType.MUSIC, mUri), mId));
				}
				mMediaPlayer.prepare();
				break;
	
			case BEEP_VIBRATE:
				announceMediaChanged(mId, mType, mChk, mUri);
				setDefaultAlarmSound();
				mMediaPlayer.prepare();
				mDoVibration = true;
				return;
	
			case VIBRATION_ONLY:
				announceMediaChanged(mId, mType, mChk, mUri);
				// Vibration-only and silence prepare nothing and clear mDoMedia, so start only
				// reports mediaPlaying.
				mDoVibration=true;
				mDoMedia = false;
				return;
	
			case SILENCE:
				announceMediaChanged(mId, mType, mChk, mUri);
				mDoMedia = false;
				return;
	
			case GA_SOUNDS:
				if (DownloadManager.areSoundsLocal(mContext)) {
					//get random selected track if shuffle
					if (mShuffle)
						mId = (new Random(System.currentTimeMillis())).nextInt(App.NUM_NATURE_SOUNDS);
	
					// The file name comes from the index, e.g. mId 3 gives "snd_3.ogg"; with
					// shuffle a time-seeded Random has already replaced mId with a value from 0 to
					// NUM_NATURE_SOUNDS - 1.
					File f = FileData.appFile(mContext, "snd_" + mId + ".ogg");
					if (f != null && f.exists()) {
						mMediaPlayer.setDataSource(f.getAbsolutePath());
						mMediaPlayer.prepare();
						
						announceMediaChanged(mId, mType, mChk, mUri);
					}
					else {
						// If the file is missing or sounds are not local, the bundled alarm sound
						// is used instead.
						setDefaultAlarmSound();
						mMediaPlayer.prepare();
						announceMediaChanged(mId, mType, mChk, mUri);
						return;
					}
				}
				else {
					setDefaultAlarmSound();
					mMediaPlayer.prepare();
					announceMediaChanged(mId, mType, mChk, mUri);
					return;
				}
				break;
	
			case STREAM:
				announceMediaChanged(mId, mType, mChk, mUri);
				// mediaConnecting is reported before the synchronous prepare call, which can wait
				// on the network.
				if (mMediaListener != null)
					mMediaListener.mediaConnecting(mMediaId);
				mMediaPlayer.setDataSource(mUri);
				mMediaPlayer.prepare();
				// A stream that is not playing by then falls back to the failsafe.
				mHandler.postDelayed(mVerifyStreaming, 10000);
				break;
	
			case TTS:
				File f = FileData.appFile(mContext, "tts.wav");
				// If appFile returns null, nothing is prepared and only looping is set below.
				if (f != null) {
					mMediaPlayer.setDataSource(f.getAbsolutePath());
					mMediaPlayer.prepare();
				}
				break;
	
			case FOLDER:
			default:
					
				MediaInfo item = getPlaylistSound(false);
				// An empty file path falls back to the bundled alarm sound; a null item throws and
				// is handled by the catch below.
				if (Util.isEmpty(item.filePath)){
					setDefaultAlarmSound();
					mMediaPlayer.prepare();
					announceMediaChanged(mId, mType, mChk, mUri);					
					return;					
				}
	
				announceMediaChanged(-1, item);
				mMediaPlayer.setDataSource(item.filePath);
				mMediaPlayer.prepare();
				break;
			}
	
			// Looping is on for repeat or nature sounds but never for playlist types, whose
			// completion listener moves on; e.g. GA_SOUNDS without repeat gives true, FOLDER with
			// repeat gives false.
			boolean isLooping = (mRepeat || (mType == SoundType.GA_SOUNDS)) && !Media.isPlaylist(mType);
			mMediaPlayer.setLooping(isLooping);
			
			Log.i(getClass(), "prepareSound " + mMediaId + ", looping=" + Util.toString(isLooping));
			
		} catch (Exception ex) {
			Log.e(getClass(), "prepareSound " + mMediaId, ex);
			// A failed prepare goes to tryFailsafe, and the player is released when it returns
			// true.
			if (tryFailsafe()) 
				release();
		}
	}
	
	/**
	 * The description is built from the fields mId and mType plus the given chk and uri.
	 */
	private void announceMediaChanged(long id, SoundType type, String chk, String uri) {
		if (mMediaListener != null) {
			MediaInfo item = new MediaInfo(type, MediaSupport.getSoundVisualDescription(mContext, mId, mType, chk, uri, 0), null);
			mMediaListener.mediaChanged(mMediaId, item);
		}
	}
	
	/**
	 * The mediaId parameter is not used; the listener always receives this player's mMediaId.
	 */
	private void announceMediaChanged(long mediaId, MediaInfo item) {
		if (mMediaListener != null)
			mMediaListener.mediaChanged(mMediaId, item);
	}
	
	// -------------------------------------------------------------------------
	// getIndex
	// -------------------------------------------------------------------------

	@Override
	public int getCurrentIndex() {
		// Non-playlist sources count as a single track at index 0.
		return Media.isPlaylist(mType) ? mPlaylist.getCurrenIndex() : 0;
	}
	
	// -------------------------------------------------------------------------
	// save
	// -------------------------------------------------------------------------

	@Override
	public void savePos(){
		// Saves index and position once, because mIsMemoryEnabled is cleared afterwards; shuffle
		// stores index 0.
		if(mDoMedia && mIsMemoryEnabled){
			int index = (isShuffle() ? 0 : getCurrentIndex());
			Log.d(getClass(), "savePos index=" + index + ", pos=" + mMediaPlayer.getCurrentPosition());

			mMemoryCallback.savePos(index, mMediaPlayer.getCurrentPosition());
			mIsMemoryEnabled = false;
		}
	}

	// -------------------------------------------------------------------------
	// setVolumeStep
	// -------------------------------------------------------------------------

	@Override
	public void setVolumeStep(int step) {
		super.setVolumeStep(step);
		if (mMediaPlayer != null) {
			// step indexes the getVolScale array, so it must lie within that array's bounds.
			float actVol = getVolScale()[step];
			mMediaPlayer.setVolume(actVol, actVol);
			Log.i(getClass(), "setVolumeStep " + mMediaId + ", " + step + ", " + actVol);
		}
	}

	@Override
	public synchronized void setTestSoundVolume(float vol) {
		// Both channels get the raw value, bypassing the step scale.
		if (mMediaPlayer != null) {
			Log.i(getClass(), "setTestSoundVolume " + mMediaId + ", vol=" + vol);
			mMediaPlayer.setVolume(vol, vol);
		}
	}
	
	// -------------------------------------------------------------------------
	// start
	// -------------------------------------------------------------------------

	@Override
	public void start() {
		Log.i(getClass(), "start " + mMediaId);
		super.start();
		// prepareSound can clear mDoMedia, so the mediaPlaying check below must follow it.
		prepareSound();
		if (!mDoMedia && (mMediaListener != null))
			mMediaListener.mediaPlaying(mMediaId, false);
		
		if (mMediaPlayer != null) {
			Log.i(AudioPlayerMP.class, "prepare finished " + mMediaId);
			if (!mEnded) {
				try {
					// With memory enabled, playback resumes at the remembered position.
					if(mIsMemoryEnabled)
						mMediaPlayer.seekTo(mMemoryPos);

					mMediaPlayer.start();
					
					if (mMediaListener != null)
						mMediaListener.mediaPlaying(mMediaId, false);
					
					if((mType == SoundType.GA_SOUNDS) && Preferences.getPrefAlternativeLooping(mContext)) {
						// One second before the end mRestart rewinds, e.g. a 60000 ms track is
						// sent back to 0 at 59000 ms.
						mHandler.postDelayed(mRestart, mMediaPlayer.getDuration() - 1000);
					}
				} catch (Exception e) {
					Log.e(AudioPlayerMP.class, null, new RuntimeException("media start -> couldn't play"));
					if (tryFailsafe())
						release();
				}
			}
		}		
	}

	// -------------------------------------------------------------------------
	// stop
	// -------------------------------------------------------------------------

	@Override
	public void stop() {
		Log.i(getClass(), "stop " + mMediaId);
		// Pending runnables are removed first so they cannot act on a released player.
		mHandler.removeCallbacks(mRestart);
		mHandler.removeCallbacks(mVerifyStreaming);
		release();
		super.stop();
	}

	private void release() {
		Log.i(getClass(), "release " + mMediaId);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling the field lets callbacks and runnables detect the freed player.
			mMediaPlayer = null;
		}
	}
	
	// -------------------------------------------------------------------------
	// change song
	// -------------------------------------------------------------------------

	@Override
	public boolean changeTrack(int step) {
		Log.i(getClass(), "changeTrack");
		boolean ret = true;
		try {
			if (Media.isPlaylist(mType)) {
				// For playlists only the sign of step matters: negative means previous song,
				// otherwise next.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mContext, Uri.parse(getPlaylistSound(step < 0).filePath));
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setAudioStreamType(mStream);
				
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}		
			else if (mType == SoundType.GA_SOUNDS) {
				// Wraps the index, e.g. with 10 sounds mId 0 and step -1 gives (0 - 1 + 10) % 10 =
				// 9; with shuffle, prepareSound replaces it again.
				mId = (mId + step + App.NUM_NATURE_SOUNDS) % App.NUM_NATURE_SOUNDS;
				mMediaPlayer.reset();
				mMediaPlayer.setLooping(true);
				mMediaPlayer.setAudioStreamType(mStream);
				// prepareSound already prepares the player.
				prepareSound();
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			// Any failure is reported through mediaError, and false is returned.
			if (mMediaListener != null)
				mMediaListener.mediaError(mMediaId);
			ret = false;
		}
		
		return ret;
	}
	
	@Override
	public int getDuration() {
		// Milliseconds are truncated to whole seconds, so 59999 ms gives 59.
		return mMediaPlayer.getDuration()/1000;
	}
	
	private void setDefaultAlarmSound() {
		Log.i(getClass(), "setDefaultAlarmSound " + mMediaId);
		try{
			mMediaPlayer.setAudioStreamType(mStream);
			AssetFileDescriptor defaultRingtone = mContext.getResources().openRawResourceFd(R.raw.alarm);
			// mType becomes RINGTONE, so later completion handling and changeTrack treat the
			// source as a ringtone.
			mType = SoundType.RINGTONE;
			mMediaPlayer.setDataSource(defaultRingtone.getFileDescriptor(),defaultRingtone.getStartOffset(), defaultRingtone.getLength());	
			mMediaPlayer.setLooping(true);
		}
		catch(Exception ex){
			Log.e(getClass(), "Error playing default sound", ex);
		}
	}
	
	@Override
	public int getCntTracks() {
		// The total comes from the playlist, which exists only for playlist types.
		return mPlaylist.getFullCntTracks();
	}
	
	public MediaInfo getPlaylistSound(boolean isBackward) {
		MediaInfo ret = null;
		
		// Returns null for a negative mId or a non-playlist type.
		if (mId >= 0) {
			switch (mType) {
	
			case PLAYLIST:
			case COLLECTION:
			case ARTIST:
			case GENRE:
			case ALBUM:
			case FOLDER:					
				// With memory enabled and no shuffle, the song at the saved index is used;
				// otherwise the playlist steps forward or back.
				ret = isShuffle() || !mIsMemoryEnabled ? (isBackward ? mPlaylist.getPrevSong() : mPlaylist.getNextSong()) : mPlaylist.getSong(mMemoryIndex);
				break;
			}
		}
		
		return ret;
	}
	
	// -------------------------------------------------------------------------
	// Runnables
	// -------------------------------------------------------------------------

	private Runnable mVerifyStreaming = new Runnable() {
		
		@Override
		public void run() {
			// Run 10 seconds after a stream is prepared; a released or silent player triggers the
			// failsafe.
			boolean playing = (mMediaPlayer != null) && mMediaPlayer.isPlaying();
			Log.d(AudioPlayerMP.class, "verify streaming " + Util.toString(playing));			
			if (!playing) {
				release();
				tryFailsafe();
			}
		}
	};
	
	private Runnable mRestart = new Runnable() {
		
		@Override
		public void run() {
			// Rescheduling stops once the player is released or media is disabled.
			if (mMediaPlayer != null && mDoMedia) {
				Log.d(AudioPlayerMP.class, "loop");
				
				mMediaPlayer.seekTo(0);
				mHandler.postDelayed(mRestart, mMediaPlayer.getDuration() - 1000);
			}
		}
	};

}
