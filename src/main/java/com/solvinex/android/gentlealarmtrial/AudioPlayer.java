package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import java.io.IOException;
import java.net.URL;

class AudioPlayer {
    /** interpolation factor for exponentially growing values; the higher, the louder the volume facilities towards
     * the upper volume limit */
    private static final float LINEAR_FAC = 10.0f;
    /** vibration config - first element is vibration time, second pause time */
    private static final int[][] VIBRATION_SCALE = {{25, 5000}, {25, 5000}, {35, 3500}, {42, 3000}, {50, 2500},
            {60, 2100}, {80, 1700}, {100, 1400}, {150, 1100}, {250, 800}, {500, 500}};
    /** exponentially increasing volume steps, filled lazily by #calibrate */
    private static float[] sVOL_SCALE = null;

    /** vibrator or null if not allowed */
    protected Vibrator mVibrator;
    /** MediaID corresponding to this alarm */
    protected Media.MediaID mMediaId;
    /** alarm ID in the DB */
    protected long mId;
    /** sound type */
    protected Media.SoundType mType;
    /** checksum of the sound */
    protected String mChk;
    /** uri, if available */
    protected String mUri;
    protected int mVolumeStep;
    /** activity context */
    protected Context mContext;
    /** call this handler after player initialization completed */
    protected Runnable mOnInitialized;
    /** callback listener */
    protected Media.OnMediaListener mMediaListener;
    /* whether it's started or not, for vibration detection */
    protected boolean mStarted;
    /** whether to use shuffling of tracks or not */
    protected boolean mShuffle;
    /** whether to repeat after ending or not */
    protected boolean mRepeat;
    /** whether playing loud-beep instead of the music */
    protected boolean mDoBeep;
    /** whether vibration should be done or not */
    protected boolean mDoVibration;
    /** whether the audio media should be used or not */
    protected boolean mDoMedia;
    /** last vibration time (idx on VIBRATION_SCALE) - done as optimization */
    protected int mVibrationStep;
    protected boolean mFailsafe;
    /** whether this AudioPlayer was finished using <code>stop</code> */
    protected boolean mEnded;
    /** default media player */
    protected MediaPlayer mMediaBeep;
    /** reference to UI handler */
    protected Handler mHandler;
    /** type of stream */
    protected int mStream;
    /** index of track which is used as memory, see {@link #setMemory(int, int, Media.MemoryCallback)} */
    protected int mMemoryIndex;
    /** position which should be jumped to on restoring MemoryTrack (in [ms]) */
    protected int mMemoryPos;
    /** callback which should be used to poll current position */
    protected Media.MemoryCallback mMemoryCallback;
    protected boolean mIsMemoryEnabled;

    /** Static factory to create and initialize an instance of AudioPlayer.
     * @param failsafe in case of an error fall back to vibration
     */
    public static AudioPlayer createAudioPlayer(Context context, Media.MediaID mediaId, int stream, long id, Media.SoundType type, String chk, String uri,
         boolean shuffle, boolean repeat, boolean failsafe,
         Media.OnMediaListener mediaListener, Runnable onInitialized) {
        AudioPlayer ap;
        switch (type) {
            case STREAM: {
                if (Util.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    ap = new AudioPlayerMP(context);
                } else
                    ap = new AudioPlayerStreaming(context);
                break;
            }
            default:
                ap = new AudioPlayerMP(context);
        }
        ap.mHandler = new Handler();
        ap.mFailsafe = failsafe;
        ap.mMediaId = mediaId;
        ap.mStream = stream;
        ap.mId = id;
        ap.mType = type;
        ap.mChk = chk;
        ap.mUri = uri;
        ap.mShuffle = shuffle;
        ap.mRepeat = repeat;
        ap.mMediaListener = mediaListener;
        ap.mOnInitialized = onInitialized;
        ap.mIsMemoryEnabled = false;
        ap.mDoVibration = (type == Media.SoundType.VIBRATION_ONLY || type == Media.SoundType.BEEP_VIBRATE);
        ap.mDoMedia = (type != Media.SoundType.SILENCE && type != Media.SoundType.VIBRATION_ONLY);
        // From Marshmallow on, the vibrator is only acquired when the device is not in silent
        // mode; with a null mVibrator no vibration happens even if mDoVibration is set.
        if (Util.getSDKVersion() < Build.VERSION_CODES.M || !Util.isSilentMode(context))
            ap.mVibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        // init() as shown always returns true, so this branch only matters for subclasses that
        // override it.
        if (!ap.init()) {
            // in case of failure always allow vibration
            if (failsafe) {
                ap.mDoVibration = true;
                ap.mDoMedia = false;
            }
        }
        return ap;
    }

    protected AudioPlayer(Context context) {
        mContext = context;
    }

    public static boolean isRepeatable(Media.SoundType type) {
        return type == Media.SoundType.RINGTONE || type == Media.SoundType.MUSIC || Media.isPlaylist(type);
    }

    public boolean hasMediaStarted() {
        return mStarted;
    }

    public boolean hasMediaEnded() {
        return mEnded;
    }

    public int getStream() {
        return mStream;
    }

    public int getDuration() {
        return 0;
    }

    public int getCntTracks() {
        return 0;
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    public synchronized void setTestSoundVolume(float vol) {
    }

    public void start() {
        mStarted = true;
        if (mDoVibration) vibrate();
    }

    public void stop() {
        // Cancels any repeating vibration pattern before marking the player ended.
        if (mVibrator != null) mVibrator.cancel();
        mVibrationStep = 0;
        if (mDoBeep && mMediaBeep != null)
            mMediaBeep.release();
        mEnded = true;
        mStarted = false;
        if (mMediaListener != null) mMediaListener.mediaEnded(mMediaId);
    }

    public boolean changeTrack(int direction) {
        // default: no effect if not implemented
        return false;
    }

    /** Initializes the player; stream playlists are resolved to their first entry.
     * @return true to continue */
    protected boolean init() {
        // extract uri of playlists as needed (to get unified usage: Ringtones/Music have uri, Stream has url)
        if (mType == Media.SoundType.STREAM && mUri != null && (mUri.endsWith("m3u") || mUri.endsWith("pls"))) {
            // fetch the playlist off the UI thread
            new Thread(new Runnable() {
                public void run() {
                    // Checked before and after the download because stop() may run while the
                    // playlist is being fetched; an ended player must not post its init callback
                    // or fall back.
                    if (mEnded) return;
                    try {
                        Log.i(AudioPlayer.class, "playlist " + mUri);
                        URL url = new URL(mUri);
                        // fetch all entries from the playlist
                        String playlist = DownloadManager.readTextFromServer(url, true);
                        if (mEnded) return;
                        if (playlist != null) {
                            // get the first entry
                            int start = playlist.indexOf("http");
                            if (start > -1) {
                                int end = playlist.indexOf('\n', start);
                                if (end == -1) end = playlist.length();
                                mUri = playlist.substring(start, end);
                                Log.i(AudioPlayer.class, "extracted " + mUri);
                                onInitialized();
                                return;
                            }
                        } else
                            Log.e(AudioPlayerStreaming.class, null, new RuntimeException("playlist=null"));
                    } catch (IOException ex) {
                        Log.e(AudioPlayerStreaming.class, "playlist=" + mUri, ex);
                    }
                    // Reached on IOException, a null playlist or no "http" entry: fall back and
                    // still report initialization so the caller is not left waiting.
                    if (!mEnded) {
                        tryFailsafe();
                        onInitialized();
                    }
                }
            }).start();
        } else onInitialized();
        // Always true even for an asynchronous playlist fetch; failures are handled later through
        // tryFailsafe.
        return true;
    }

    private void onInitialized() {
        // Posted to the handler so the callback runs on the thread that created the player;
        // cleared afterwards so it fires at most once.
        if (mOnInitialized != null) mHandler.post(mOnInitialized);
        mOnInitialized = null;
    }

    /** Try setting the beep MediaPlayer */
    protected boolean tryFailsafe() {
        // Posted so the fallback runs on the handler thread even when called from the playlist
        // worker thread.
        mHandler.post(new Runnable() {
            public void run() {
                if (mFailsafe) {
                    Log.e(AudioPlayer.class, null,
                            new RuntimeException("Error - switching to vibration"));
                    mDoVibration = true;
                    mDoMedia = false;
                    mDoBeep = true;
                    prepareBeep();
                    // re-set volume, which was probably processed before default beep 'player' was ready
                    setVolumeStep(mVolumeStep);
                    if (mMediaBeep == null)
                        Log.e(AudioPlayer.class, null, new RuntimeException("default beep failed"));
                    else mMediaBeep.start();
                }
                else {
                    Log.w(AudioPlayer.class, "Warning - no failsafe");
                    stop();
                }
            }
        });
        // the task is posted, return success category for vibration
        return mFailsafe;
    }

    /** Return index of currently played track, or 0 if unavailable. */
    public int getCurrentIndex() {
        return 0;
    }

    public void savePos() {

    }

    /** Range [0..100] -> [1..(num steps - 1)] */
    protected int toVolumeStep(int volume) {
        // Scales 0..100 into 1..(steps-1); with 41 steps, volume 50 gives 40*50/100=20 and volume
        // 0 is clamped to 1, so a nonzero step always results.
        return Util.range((getVolumeNumSteps()-1) * volume / 100, 1, getVolumeNumSteps()-1);
    }

    protected int toVolume(int step) {
        // Inverse of toVolumeStep, clamped to at least 1; with 41 steps, step 20 gives
        // 20*100/40=50.
        return Util.range(step * 100 / (getVolumeNumSteps()-1), 1, 100);
    }

    /** Number of steps to go up to MAX (100%) + one for 0% */
    protected int getVolumeNumSteps() {
        return getVolScale().length;
    }

    /** Return array of exponentially increasing/linear steps from MIN to MAX */
    protected float[] getVolScale() {
        // The scale is built lazily on first use from the preferences of this player's context.
        if (sVOL_SCALE == null) calibrate(mContext);
        return sVOL_SCALE;
    }

    /** Sets the current volume step
     * @param step [0..VOL_SCALE.length-1] current step */
    public void setVolumeStep(int step) {
        mVolumeStep = step;
        if (mVibrator != null && mDoVibration && mStarted) vibrate();
        if (mDoBeep && mMediaBeep != null) {
            float actVol = getVolScale()[step];
            mMediaBeep.setVolume(actVol, actVol);
        }
    }

    /** Vibrate with duration depending on current {@link #mVolumeStep} */
    protected void vibrate() {
        // Vibration scale has a different count of steps than the VolScale, so re-map
        int step = Math.max(1, mVolumeStep * VIBRATION_SCALE.length / getVolumeNumSteps());
        // Only restarts the pattern when the mapped step changes, so repeated volume updates do
        // not reset the vibration cycle. mVibrationStep of 0 means no pattern is running yet,
        // which stop() restores.
        if (mVibrationStep == 0 || step != mVibrationStep) {
            mVibrationStep = step;
            int intensity = VIBRATION_SCALE[step][0];
            int pause = VIBRATION_SCALE[step][1];
            Log.i(this.getClass(), "vibrate step=" + step + ", pause=" + pause + ", intensity=" + intensity);
            if (mVibrator != null) {
                mVibrator.cancel();
                // Pattern is {pause, intensity} repeating from index 0, so each cycle waits first
                // and then vibrates.
                mVibrator.vibrate(new long[]{pause, intensity}, 0);
            }
        }
    }

    /** calibrates the exponential volume steps and fills sVOL_SCALE */
    public static void calibrate(Context context) {
        Log.w(AudioPlayer.class, "calibrate " + Preferences.getPrefMinVol(context) + " " + Preferences.getPrefMaxVol(context));
        float max = Preferences.getPrefMaxVol(context);
        float min = Preferences.getPrefMinVol(context);
        // The scale always has 41 entries: step 0 is silence, step 40 is the configured maximum,
        // and steps 1..39 are interpolated. The array is static, so all players share it until
        // calibrate runs again.
        sVOL_SCALE = new float[41];
        sVOL_SCALE[0] = 0.0f;
        sVOL_SCALE[40] = max;
        // steps 1..39 grow exponentially from min, scaled by LINEAR_FAC and shifted so that step 1 equals min
        float offset = min-LINEAR_FAC*min;
        float vol = min;
        // The ratio spans the 39 gaps between steps 1 and 40 and is chosen so that
        // LINEAR_FAC*vol+offset reaches max at step 40. With min=0.01, max=0.1:
        // fac=((0.1+0.09)/0.1)^(1/39), so steps 1..39 rise from 0.01 towards 0.1. A min of 0
        // makes the ratio infinite and fills steps 1..39 with non-finite values.
        float fac = (float) Math.pow((max-offset)/(LINEAR_FAC*min), 1.0f/39.0f);
        for (int i = 1; i < 40; ++i) {
            sVOL_SCALE[i] = LINEAR_FAC*vol + offset;
            if (i < 2 || i > 38) Log.v(AudioPlayer.class, i + " " + sVOL_SCALE[i]);
            vol *= fac;
        }
        Log.v(AudioPlayer.class, "40 " + sVOL_SCALE[40]);
    }

    /** Enables remembering the position of the track at <code>index</code>, starting at <code>pos</code> [ms]. */
    public void setMemory(int index, int pos, Media.MemoryCallback memoryCallback) {
        Log.d(this.getClass(), "setMemory index=" + index + ", pos=" + pos);
        mIsMemoryEnabled = true;
        mMemoryIndex = index;
        mMemoryPos = pos;
        mMemoryCallback = memoryCallback;
    }

    protected void prepareBeep() {
        mMediaBeep = new MediaPlayer();
        if (mMediaBeep == null)
            Log.e(this.getClass(), null, new RuntimeException("Unable to instantiate BeepPlayer"));
        else {
            try {
                mMediaBeep.setAudioStreamType(mStream);
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.alarm);
                // The type is switched to RINGTONE once the beep replaces the configured media.
                mType = Media.SoundType.RINGTONE;
                mMediaBeep.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mMediaBeep.prepare();
                mMediaBeep.setLooping(true);
            } catch (Exception ex) {
                Log.e(this.getClass(), "Error playing default beep", ex);
                // Nulling the player marks the beep as unavailable; callers check for null before
                // using it.
                mMediaBeep = null;
            }
        }
    }
}
