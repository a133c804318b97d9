/*
 * Streams audio from a URL by downloading it on a background thread into a cache file, and starts
 * playback once about 60 KB have arrived, by copying that file to a numbered snapshot and playing
 * it with a MediaPlayer. After each downloaded chunk a check is posted to the handler. When the
 * playing snapshot is within one second of its end, a fresh snapshot is copied, a new player is
 * created and it seeks to the old position. When the download ends, one last transfer loads the
 * complete file. mLock guards the player and mStarted between the download thread and the handler
 * runnables, and failures go through reportError, which releases the player and falls back via
 * tryFailsafe.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class AudioPlayerStreaming extends AudioPlayer {
	// amount of downloaded data (in KB) needed before playback starts
	private static final int INTIAL_KB_BUFFER = 60;
	/**
	 * Snapshot currently loaded by transferBufferToMediaPlayer; its completion listener deletes
	 * it.
	 */
	private File mBufferedFile;
	/**
	 * File the download thread keeps appending to; every snapshot is copied from it.
	 */
	private File mDownloadingMediaFile;
	private MediaPlayer mMediaPlayer;
	/**
	 * Suffix for snapshot file names, incremented when a new snapshot is named, so the first is
	 * playingMedia0.dat.
	 */
	private int mCounter = 0;
	/**
	 * Downloaded amount in whole KB (bytes / 1000), written by the download thread and read by the
	 * handler check; 61,440 bytes gives 61, which passes the 60 KB threshold.
	 */
	private int mDataRead = 0;
	/**
	 * Serialises player creation, swapping and release between the download thread and handler
	 * runnables.
	 */
	private Lock mLock = new ReentrantLock();

	protected AudioPlayerStreaming(Context context) {
		super(context);
	}

	/**
	 * Applies the new step to a running player at once; without a player only the base class
	 * stores it.
	 */
	public void setVolumeStep(int step) {
		Log.i(getClass(), "step " + step);
		super.setVolumeStep(step);
		setMediaPlayerVol();
	}

	public void start() {
		Log.i(getClass(), "start " + mMediaId);
		super.start();
		if (mDoMedia && !mEnded) {
			if (mMediaListener != null) {
				// invoke changed listener with visual description without audio
				// data yet
				MediaInfo mediaInfo = new MediaInfo(Media.SoundType.STREAM,
						MediaSupport.getSoundVisualDescription(mContext, 0L,
								Media.SoundType.STREAM, null, mUri, 0), null);
				mMediaListener.mediaChanged(mMediaId, mediaInfo);
			}
			// downloadAudio blocks on network reads, so it runs on its own thread rather than the
			// handler's; an IOException there ends in the failsafe path.
			Runnable r = new Runnable() {
				public void run() {
					try {
						downloadAudio(mUri);
					} catch (IOException e) {
						Log.e(AudioPlayerStreaming.class, "fileUrl=" + mUri, e);
						// loading the content failed: skip
						reportError();
					}
				}
			};
			new Thread(r).start();
		}
	}

	public void stop() {
		Log.i(getClass(), "stop " + mMediaId);
		super.stop();
		if (mDoMedia)
			release();
	}

	private void release() {
		Log.i(getClass(), "release " + mMediaId);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Posted so that release and tryFailsafe run on the handler thread, the same thread that
	 * creates and swaps players.
	 */
	private void reportError() {
		mHandler.post(new Runnable() {
			public void run() {
				Log.w(AudioPlayerMP.class, "reportError " + mMediaId);
				release();
				tryFailsafe();
			}
		});
	}

	private void setMediaPlayerVol() {
		if (mDoMedia && mMediaPlayer != null) {
			// The same factor from getVolScale, indexed by the current step, is used for both
			// channels.
			float actVol = getVolScale()[mVolumeStep];
			Log.i(getClass(), "setMediaPlayerVol " + mMediaId + ", vol="
					+ actVol);
			mMediaPlayer.setVolume(actVol, actVol);
		}
	}

	/**
	 * Reads the stream in 16 KB chunks into the download file until the stream ends, mEnded is set
	 * or mDoMedia is cleared. After the loop it either triggers the final transfer or, if playback
	 * never ran or nothing arrived, clears mStarted and releases the player under the lock.
	 */
	private void downloadAudio(String mediaUrl) throws IOException {
		if (mDoMedia && !mEnded) {
			int totalBytesRead = 0, numread;
			URL url = new URL(mediaUrl);
			URLConnection cn = url.openConnection();
			cn.connect();
			InputStream stream = cn.getInputStream();
			if (stream != null) {
				mDownloadingMediaFile = new File(mContext.getCacheDir(),
						"downloadingMedia.dat");
				// Data from an earlier run is removed, so the file holds only this stream.
				if (mDownloadingMediaFile.exists())
					mDownloadingMediaFile.delete();
				// Reference point for the 20-second limit on getting a player started.
				long timeStarted = System.currentTimeMillis();

				FileOutputStream out = new FileOutputStream(
						mDownloadingMediaFile);
				byte[] buf = new byte[16384];
				do {
					numread = stream.read(buf);
					// A read of zero or end of stream ends the loop; with nothing read it is
					// reported as an error. dataFullyLoaded still runs afterwards if playback
					// started.
					if (numread <= 0) {
						if (totalBytesRead == 0)
							reportError();
						break;
					}
					if (!mEnded
							&& mMediaPlayer == null
							&& (System.currentTimeMillis() - timeStarted) > 20000) {
						// media player hasn't started for 20s -> give up
						Log.w(getClass(), "stream didn't start -> giving up");
						// Clearing mDoMedia ends the loop at its condition and makes
						// createMediaPlayer return null from now on.
						mDoMedia = false;
						reportError();
					} else {
						if (totalBytesRead < 10000)
							Log.d(getClass(), "read " + numread);
						out.write(buf, 0, numread);
						totalBytesRead += numread;
						mDataRead = (totalBytesRead / 1000);

						// Buffer checks begin only after start() has set mStarted; until then the
						// data is just saved.
						if (mStarted && !mEnded && mDoMedia) {
							testMediaBuffer();
						}
					}

				} while (mDoMedia && !mEnded);
				out.close();
				Log.d(getClass(), "ended " + totalBytesRead);
				stream.close();
				// A download that ends normally while playing swaps in the full file; every other
				// exit leaves the player released and mStarted false.
				if (mStarted && !mEnded && totalBytesRead > 0)
					dataFullyLoaded();
				else {
					mLock.lock();
					mStarted = false;
					release();
					mLock.unlock();
				}
			} else {
				Log.w(getClass(), "create InputStream for mediaUrl:" + mediaUrl);
				// loading the content failed: skip
				reportError();
			}
		}
	}

	/**
	 * Posts a check to the handler. With no player yet, it waits for 60 KB, copies the download to
	 * a snapshot and starts playing it. With a player, it swaps in newer data when at most 1000 ms
	 * of the snapshot are left, e.g. duration 8000 and position 7200. The player reads a copy
	 * taken at that moment, so the download can keep appending to the original.
	 */
	private void testMediaBuffer() {
		Runnable updater = new Runnable() {
			public void run() {
				if (!mEnded && mDoMedia) {
					mLock.lock();
					if (mMediaPlayer == null) {
						if (mDataRead >= INTIAL_KB_BUFFER) {
							try {
								Log.i(AudioPlayerStreaming.class,
										"cache sufficient " + mDataRead);
								File cacheDir = mContext.getCacheDir();
								String s = "playingMedia" + mCounter++ + ".dat";
								File bufferedFile = new File(cacheDir, s);
								copyFile(mDownloadingMediaFile, bufferedFile);
								Log.i(AudioPlayerStreaming.class,
										"Buffered File path: "
												+ bufferedFile.getAbsolutePath());
								Log.i(AudioPlayerStreaming.class,
										"Buffered File length: "
												+ bufferedFile.length());
								mMediaPlayer = createMediaPlayer(bufferedFile);
								if (mMediaPlayer == null)
									return;
								if (mMediaListener != null)
									mMediaListener.mediaPlaying(mMediaId,
											false);
								setMediaPlayerVol();
								mMediaPlayer.start();
							} catch (Exception e) {
								Log.e(getClass(), "copying buffer", e);
							}
						}
					} else {
						try {
							if (mMediaPlayer.getDuration()
									- mMediaPlayer.getCurrentPosition() <= 1000) {
								// switch to the newly downloaded data shortly
								// before the cached part has been played
								Log.i(AudioPlayerStreaming.class,
										"near end of cache");
								transferBufferToMediaPlayer();
							}
						} catch (Exception ex) {
							Log.e(AudioPlayerStreaming.class,
									"test end of cache", ex);
						}
					}
					mLock.unlock();
				}
			}
		};
		mHandler.post(updater);
	}

	/**
	 * Returns null when media is disabled; otherwise prepares the player synchronously from the
	 * file's descriptor on the configured audio stream. The error listener releases the player,
	 * notifies the listener and returns false, which under the MediaPlayer contract also triggers
	 * the completion listener if one is set.
	 */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mp;
		if (!mDoMedia)
			mp = null;
		else {
			mp = new MediaPlayer();
			mp.setAudioStreamType(mStream);
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					if (mMediaListener != null)
						mMediaListener.mediaError(mMediaId);
					Log.e(getClass(),
							null,
							new RuntimeException(
									"Error in MediaPlayer: (" + what
											+ ") with extra (" + extra + ")"));
					return false;
				}
			});
			FileInputStream fis = new FileInputStream(mediaFile);
			mp.setDataSource(fis.getFD());
			mp.prepare();
		}
		return mp;
	}

	/**
	 * Copies all data downloaded so far into a snapshot, notes the playback position, replaces the
	 * player with one prepared from the snapshot, seeks it to that position and starts it only if
	 * playback is running. Any exception here goes to reportError.
	 */
	private void transferBufferToMediaPlayer() {
		try {
			if (!mEnded) {
				Log.d(getClass(), "transfer cache");
				File oldBufferedFile = new File(mContext.getCacheDir(),
						"playingMedia" + (mCounter) + ".dat");
				mBufferedFile = new File(mContext.getCacheDir(), "playingMedia"
						+ (mCounter++) + ".dat");
				copyFile(mDownloadingMediaFile, mBufferedFile);
				// Read before release, since a released player cannot be queried.
				int curPosition = mMediaPlayer.getCurrentPosition();
				mMediaPlayer.release();
				mMediaPlayer = createMediaPlayer(mBufferedFile);
				if (mMediaPlayer == null) {
					oldBufferedFile.delete();
					tryFailsafe();
				} else {
					// Reaching the end of a snapshot means no newer data was swapped in in time,
					// so the stream is treated as finished with an error and the failsafe runs.
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									Log.d(AudioPlayerStreaming.class,
											"media player completed");
									// media player stopped -> interrupt
									mDoMedia = false;
									reportError();
									if (mBufferedFile != null)
										mBufferedFile.delete();
								}
							});
					mMediaPlayer.seekTo(curPosition);
					int duration = mMediaPlayer.getDuration();
					Log.d(AudioPlayerStreaming.class, "started="
							+ Util.toString(mStarted) + ", pos=" + curPosition
							+ ", dur=" + duration + "->"
							+ (duration - curPosition));
					if (mStarted) {
						setMediaPlayerVol();
						mMediaPlayer.start();
					}
					oldBufferedFile.delete();
				}
			}
		} catch (Exception e) {
			Log.e(getClass(), "Error updating to newly loaded content.", e);
			reportError();
		}
	}

	/**
	 * The final swap runs on the handler under the lock, and the download file is deleted only
	 * after the swap has copied it.
	 */
	private void dataFullyLoaded() {
		if (mDoMedia) {
			Runnable updater = new Runnable() {
				public void run() {
					mLock.lock();
					transferBufferToMediaPlayer();
					mLock.unlock();
					mDownloadingMediaFile.delete();
				}
			};
			mHandler.post(updater);
		}
	}

	/**
	 * Copies in 8 KB blocks and overwrites the target. A missing source or a read or write failure
	 * throws an IOException naming both paths, while a failure while closing is only logged.
	 */
	private void copyFile(File oldLocation, File newLocation)
			throws IOException {

		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(newLocation, false));
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						writer.close();
						reader.close();
					} catch (IOException ex) {
						Log.e(getClass(), "Error closing files when transferring "
										+ oldLocation.getPath()
										+ " to "
										+ newLocation.getPath(), ex);
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}
}
