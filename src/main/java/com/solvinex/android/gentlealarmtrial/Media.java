/*
 * Wraps one AudioPlayer per instance and drives its playback over time on an Android Handler. The
 * public start(...) builds a new player, and once it is initialized a FadeProcess raises the
 * volume step by step from near silence to the target. stop(delay, fadeOut) schedules a
 * StopProcess that either stops at once or hands over to a fading-out FadeProcess. Player events
 * pass through an internal listener to the caller's OnMediaListener, which also restores a
 * backed-up stream volume when playback ends. A static counter and factor, shared by all
 * instances, scale volume down while low-volume mode is requested and fade it back afterwards.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

/*
 * Class to control playback of a sound in an alarm.
 * Handles 
 * - parameters (volume, sound file...)
 * - control (start, stop, jump to next in list....)
 * - progress (fade in, fade out...)
 * 
 */

class Media
{
    /**
     * Identifies which player an instance is; it goes to AudioPlayer and comes back in every
     * listener callback.
     */
    public enum MediaID
    {
        TTS, ALARM, SELECT, SW1, SW2, CALIB
    };

    /**
     * isPlaylist, canShuffle, isSwitchable and requiresStreamVolumeBackup each sort these values
     * into groups.
     */
    public enum SoundType
    {
        RINGTONE, MUSIC, PLAYLIST, VIBRATION_ONLY, GA_SOUNDS, COLLECTION, ARTIST, GENRE, ALBUM, FOLDER, BEEP_VIBRATE, SILENCE, STREAM, RADIOLINE, TTS
    };

    /**
     * Android audio stream constant used for playback, for the ringer-mode bit mask and for the
     * volume backup.
     */
    private int m_audioStream;
    private MediaID m_mediaId;
    /**
     * True only between the backup in start() and the restore in stop() or mediaEnded, so the
     * volume is restored once.
     */
    private boolean m_streamVolumeBackedUp = false;
    private AudioPlayer m_audioPlayer;
    private boolean m_forceTTSOnMediaStream;
    private boolean m_automaticStreamVolumeBackup;
    private boolean m_lowVolumeMode;
    /**
     * Volume in player steps, not percent; getVolume converts it back through toVolume, and fades
     * and key presses move it one step at a time.
     */
    private int m_currentVolStep;
    private boolean m_saveStopPos;
    private boolean m_failsafe;
    private boolean m_fadeInBoost;

    /**
     * Created lazily; new Handler() binds to the looper of the first thread that calls getHandler.
     */
    private Handler m_handler = null;
    /**
     * Ringer-affected stream mask read in start() and written back unchanged in stop().
     */
    private int m_ringerModeStreamTypes;

    private Context m_context;
    private String m_chk;
    private String m_uri;
    private long m_id;
    private SoundType m_type;
    /**
     * True while m_lowVolumeFadeBack is posted, so a new low-volume request can cancel it.
     */
    private boolean m_fadeBackActive;
    /**
     * Static count of active low-volume requests across all instances; while it is above zero
     * every instance scales its step by m_lowVolumeFac and fades pause.
     */
    private static int m_lowVolumeModeGlobal = 0;
    private OnMediaListener m_mediaCallback;
    /**
     * Static as well, yet every constructor resets it to 1.0, so creating any instance clears a
     * reduction that is in progress for all of them.
     */
    private static float m_lowVolumeFac;
    private static final float LOW_VOLUME_FAC = 0.25f;
    /**
     * The fade-back adds (1 - 0.25) / 10 = 0.075 per run, so it climbs from 0.25 to 1 in 10 runs.
     */
    private static final int LOW_VOLUME_FADE_STEPS = 10;
    /**
     * Multiplied by 100 to give 600 ms between fade-back runs, about 6 s in total from the default
     * factor.
     */
    private static final int LOW_VOLUME_FADE_BACK = 6;
    /**
     * Percent floor below which adjustVolumeFromKeys ignores down presses when minVolume is set.
     */
    private static final int MIN_VOLUME = 25;

    private StopProcess m_stopProcess;
    private FadeProcess m_fadeProcess;

    public Media(Context context, MediaID mediaId, int audioStream, boolean failsafe)
    {
        m_context = context;
        m_audioStream = audioStream;
        m_mediaCallback = null;
        m_mediaId = mediaId;
        m_forceTTSOnMediaStream = false;
        m_automaticStreamVolumeBackup = true;
        m_failsafe = failsafe;
        m_lowVolumeFac = 1.0f;
    }

    private Handler getHandler()
    {
        if (m_handler == null)
            m_handler = new Handler();
        return m_handler;
    }

    /**
     * Clears the shared counter for all instances but leaves m_lowVolumeFac and each instance's
     * m_lowVolumeMode as they are.
     */
    public void resetLowVolMode()
    {
        m_lowVolumeModeGlobal = 0;
    }


    public void setOnMediaListener(OnMediaListener callback)
    {
        m_mediaCallback = callback;
    }

    public void disableAutoStreamVolumeBackup()
    {
        m_automaticStreamVolumeBackup = false;
    }

    public void setForceTTSOnMediaStream(boolean forceMediaStream)
    {
        m_forceTTSOnMediaStream = forceMediaStream;
    }

    public void setSaveStopPos(boolean flag)
    {
        m_saveStopPos = flag;
    }

    public void setFadeInBoost(boolean flag)
    {
        m_fadeInBoost = flag;
    }

    /**
     * Calls the static AudioPlayer.calibrate only when a player already exists; the instance's
     * player itself is not used.
     */
    public void calibrate()
    {
        if (m_audioPlayer != null)
            AudioPlayer.calibrate(m_context);

    }

    /**
     * Requires a player, so call it only after start or startTestSound has created one.
     */
    public void setMemory(int idx, int pos, MemoryCallback memoryCallback)
    {
        m_audioPlayer.setMemory(idx, pos, memoryCallback);
    }

    /**
     * True for playlist kinds, GA_SOUNDS, STREAM, RADIOLINE and TTS, and also while m_type is
     * still null before any player exists.
     */
    public boolean isSwitchable()
    {
        return getType() != SoundType.MUSIC && getType() != SoundType.BEEP_VIBRATE
                && getType() != SoundType.SILENCE && getType() != SoundType.RINGTONE
                && getType() != SoundType.VIBRATION_ONLY;
    }

    /**
     * Converts percent to a step and stores it as the current step, so later fades and key steps
     * continue from it; ignored without a player.
     */
    public synchronized void setVolume(int vol)
    {
        if (m_audioPlayer != null)
        {
            m_currentVolStep = m_audioPlayer.toVolumeStep(vol);
            setVolumeFromCurrentStep();
        }
    }

    public synchronized void setTestSoundVolume(float vol)
    {
        if (m_audioPlayer != null)
            m_audioPlayer.setTestSoundVolume(vol);
    }

    public int getVolume()
    {
        return (m_audioPlayer == null) ? 0 : m_audioPlayer.toVolume(m_currentVolStep);
    }

    public SoundType getType()
    {
        return m_type;
    }

    public String getChk()
    {
        return m_chk;
    }

    public String getUri()
    {
        return m_uri;
    }

    public long getId()
    {
        return m_id;
    }

    public boolean isPlaylist()
    {
        return isPlaylist(m_type);
    }

    /**
     * The six collection kinds that hold several tracks.
     */
    public static boolean isPlaylist(SoundType soundType)
    {
        return (soundType == SoundType.FOLDER || soundType == SoundType.PLAYLIST
                || soundType == SoundType.COLLECTION || soundType == SoundType.ALBUM
                || soundType == SoundType.ARTIST || soundType == SoundType.GENRE);
    }

    public static boolean canShuffle(SoundType soundType)
    {
        return soundType == SoundType.GA_SOUNDS || isPlaylist(soundType);
    }

    /**
     * Applies the low-volume factor to a copy of the step, so m_currentVolStep keeps the unreduced
     * value for when the mode ends. For example, step 12 with factor 0.25 plays at 3, and step 2
     * gives (int) 0.5 = 0, which is raised to 1, so the sound never goes silent.
     */
    private void setVolumeFromCurrentStep()
    {
        if (m_audioPlayer != null)
        {
            int step = m_currentVolStep;
            if (m_lowVolumeModeGlobal > 0)
                step = Math.max(1, (int) (m_currentVolStep * m_lowVolumeFac));
            // The logged percentage uses the unscaled step.
            Log.i(getClass(), "volume " + m_mediaId + ", lowVolFac=" + m_lowVolumeFac + ", step="
                    + m_currentVolStep + "(" + 100 * m_currentVolStep
                    / m_audioPlayer.getVolumeNumSteps() + "%)");
            m_audioPlayer.setVolumeStep(step);
        }
    }

    /**
     * Plays a repeating ringtone-type sound with no listener; the volume is set and playback
     * starts only in the init callback, once the player is ready.
     */
    public synchronized void startTestSound(final float volume)
    {
        Log.i(getClass(), "startTestSound " + m_mediaId);
        createAudioPlayer(-1L, SoundType.RINGTONE, null, null, false, true,
                null, new Runnable() {
                    @Override
                    public void run()
                    {
                        m_audioPlayer.setTestSoundVolume(volume);
                        start();
                    }
                });
    }

    /**
     * Cancels pending fades and stops, and detaches the caller's listener before stopping the old
     * player, so events raised while it stops reach no caller. It then replaces the source fields
     * and creates the new player, which reports through m_mediaListener and runs onInitialized
     * when ready.
     */
    private void createAudioPlayer(long id, SoundType type, String chk, String uri,
            boolean shuffle, boolean repeat, OnMediaListener mediaCallback, Runnable onInitialized)
    {
        Log.i(getClass(), "createAudioPlayer " + m_mediaId + ", id=" + id + ", uri=" + uri + ", "
                + type.toString() + (shuffle ? ", shuffle" : ""));

        removeProcesses();
        m_mediaCallback = null;
        if (isPlaying())
            stop();
        m_id = id;
        m_type = type;
        m_chk = chk;
        m_uri = uri;
        m_mediaCallback = mediaCallback;
        m_audioPlayer = AudioPlayer.createAudioPlayer(m_context, m_mediaId, m_audioStream, id,
                type, chk, uri, shuffle, repeat, m_failsafe, m_mediaListener, onInitialized);

    }

    /**
     * Logs each player event and forwards it to the caller's listener if one is set.
     */
    private OnMediaListener m_mediaListener = new OnMediaListener()
    {

        @Override
        public void mediaError(MediaID mediaId)
        {
            Log.e(Media.class, null, new RuntimeException("mediaError " + mediaId));

            if (m_mediaCallback != null)
                m_mediaCallback.mediaError(mediaId);
        }


        @Override
        public void mediaConnecting(MediaID mediaId)
        {
            Log.i(Media.class, "mediaConnecting " + mediaId);

            if (m_mediaCallback != null)
                m_mediaCallback.mediaConnecting(mediaId);
        }


        @Override
        public void mediaPlaying(MediaID mediaId, boolean resumed)
        {
            Log.i(Media.class, "mediaPlaying " + mediaId);

            if (m_mediaCallback != null)
                m_mediaCallback.mediaPlaying(mediaId, resumed);
        }


        @Override
        public void mediaChanged(MediaID mediaId, MediaInfo info)
        {
            Log.i(Media.class, "mediaChanged " + mediaId);
            if (m_mediaCallback != null)
                m_mediaCallback.mediaChanged(mediaId, info);
        }


        @Override
        public void mediaEnded(MediaID mediaId)
        {
            Log.i(Media.class, "mediaEnded " + mediaId);

            // Restores the stream volume when playback ends on its own, and clears the flag so a
            // later stop() does not restore it again.
            if (requiresStreamVolumeBackup(m_type) && m_streamVolumeBackedUp)
            {
                MediaSupport.restoreStreamVolume(m_context, m_audioStream);
                m_streamVolumeBackedUp = false;
            }

            if (m_mediaCallback != null)
                m_mediaCallback.mediaEnded(mediaId);
        }
    };

    /**
     * Order matters: the ringer mask is changed and the volume backed up and maximized before the
     * player starts, so the first sound already plays on an unmuted stream at full stream volume.
     */
    private synchronized void start()
    {

        if (m_audioPlayer != null)
        {
            Log.i(getClass(), "start " + m_mediaId);

            if (Util.getSDKVersion() < Build.VERSION_CODES.M)
            {
                // keep the ringer mode from muting our stream while playing;
                // the previous setting is restored in stop()
                int ringerStreamType = 1 << m_audioStream;
                // Stream n maps to bit 1 << n; only that bit is cleared, and other streams keep
                // the value read here, which is 0 if the setting is absent.
                m_ringerModeStreamTypes = Settings.System.getInt(
                        m_context.getContentResolver(), "mode_ringer_streams_affected", 0);
                Settings.System.putInt(m_context.getContentResolver(),
                        "mode_ringer_streams_affected", m_ringerModeStreamTypes & ~ringerStreamType);
            }

            // Skipped after disableAutoStreamVolumeBackup; the flag is set so that stop() or
            // mediaEnded knows to restore.
            if (requiresStreamVolumeBackup(m_type) && m_automaticStreamVolumeBackup)
            {
                m_streamVolumeBackedUp = true;
                // back up the stream volume and raise it to maximum
                MediaSupport.backupStreamVolume(m_context, m_audioStream);
                MediaSupport.setStreamMaxVolume(m_context, m_audioStream);
            }

            m_audioPlayer.start();
        }
    }

    /**
     * Cancels scheduled work, stops the player, drops this instance's low-volume request, and then
     * restores the stream volume and the ringer mask saved by start().
     */
    private synchronized void stop()
    {
        if (m_audioPlayer != null)
        {
            Log.i(getClass(), "stop " + m_mediaId);
            removeProcesses();
            m_audioPlayer.stop();

            if (m_lowVolumeMode)
            {
                Log.i(getClass(), "resetting lowVol mode");
                // Gives back the one shared request this instance took in lowVolumeMode, never
                // going below zero.
                if (m_lowVolumeModeGlobal > 0)
                    m_lowVolumeModeGlobal--;
                m_lowVolumeFac = 1.0f;
                m_lowVolumeMode = false;
            }

            if (requiresStreamVolumeBackup(m_type) && m_streamVolumeBackedUp)
            {
                MediaSupport.restoreStreamVolume(m_context, m_audioStream);
                m_streamVolumeBackedUp = false;
            }

            if (Util.getSDKVersion() < Build.VERSION_CODES.M)
            {
                Settings.System.putInt(m_context.getContentResolver(),
                        "mode_ringer_streams_affected", m_ringerModeStreamTypes);
            }
        }
    }

    /**
     * Delayed action; when it fires it cancels any running fade, such as a fade-in, and then
     * either stops or starts a fade from the current volume down to 0 over m_fadeOut seconds.
     */
    class StopProcess
    {
        int m_fadeOut;
        Runnable m_stopProcess = new Runnable() {
            @Override
            public void run()
            {
                Log.i(Media.class, "StopProcess " + m_mediaId);
                if (m_fadeProcess != null)
                {
                    getHandler().removeCallbacks(m_fadeProcess.m_fadeStep);
                    m_fadeProcess = null;
                }

                if (m_fadeOut == 0)
                {
                    // The position is saved here only for an immediate stop; the fade-out path
                    // saves it inside FadeProcess.
                    if (m_saveStopPos)
                        m_audioPlayer.savePos();
                    stop();
                }
                else
                {
                    m_fadeProcess = new FadeProcess(getVolume(), 0, m_fadeOut);
                    getHandler().post(m_fadeProcess.m_fadeStep);
                }
            }
        };

        /**
         * The delay is given in seconds and posted in milliseconds.
         */
        public void fadeToStop(int delay, int fadeOut)
        {
            m_fadeOut = fadeOut;
            getHandler().postDelayed(m_stopProcess, delay * 1000);
        }
    }

    /**
     * The constructor sets the start step, target step and per-step delay; m_fadeStep then runs on
     * the handler and reposts itself until the target is reached.
     */
    class FadeProcess
    {
        private int m_targetVol; // volume in %
        private int m_targetStep; // step corresponding to m_targetVol
        private int m_delay; // delay in ms

        public FadeProcess(int startVol, int targetVol, int fadeDuration)
        {
            // we are either fading in (stop -> play) or out (play -> stop)
            assert (startVol == 0 || targetVol == 0);

            // If the media has ended, the fields stay at zero and m_fadeStep returns at once as
            // well, so nothing plays.
            if (m_audioPlayer.hasMediaEnded())
                return;

            // Boost starts halfway: a target of 80 starts at 40. With a target of -1, integer
            // division gives 0, so the fade still starts from the bottom.
            if (startVol == 0 && m_fadeInBoost)
                startVol = targetVol/2;
            
            // -1 means full volume.
            if (targetVol == -1)
                targetVol = 100;

            m_targetVol = targetVol;

            // Number of steps spanned by the volume difference; it is used as the target for a
            // plain fade-in and to spread the duration.
            int volNumSteps = m_audioPlayer.toVolumeStep(Math.abs(m_targetVol - startVol));
            if (fadeDuration == 0)
            {
                // Zero duration jumps straight to the target; the first m_fadeStep run starts the
                // player at that volume and does not repost.
                m_currentVolStep = m_targetStep = m_audioPlayer.toVolumeStep(m_targetVol);
            }
            else if (startVol < targetVol) // fade in
            {
                if (startVol == 0)
                    m_currentVolStep = 1; // not to start from zero
                else
                    m_currentVolStep = Math.max(1, m_audioPlayer.toVolumeStep(startVol));

                // Without boost the span's step count serves as the target, which equals the
                // target's own step when the fade starts from 0, as start(...) requests.
                if (m_fadeInBoost)
                    m_targetStep = Math.max(1, m_audioPlayer.toVolumeStep(targetVol));
                else
                    m_targetStep = volNumSteps;
                
                // The duration is spread over steps minus one intervals because step 1 is set when
                // playback starts; for example, 30 s over 16 steps gives 30000 / 15 = 2000 ms.
                if (volNumSteps > 1)
                    m_delay = fadeDuration * 1000 / (volNumSteps - 1);
                else
                    m_delay = 0;
            }
            else // fade out
            {
                // Saves the position when the fade begins, not when playback finally stops.
                if (m_saveStopPos)
                    m_audioPlayer.savePos();

                m_targetStep = 0;
                // For example, 10 s from a 20-step span gives 500 ms per step; the steps go down
                // to 1, and the next run stops instead of setting 0.
                if (volNumSteps > 1)
                    m_delay = fadeDuration * 1000 / volNumSteps;
                else
                    m_delay = 0;

            }
            Log.i(getClass(), "FadeDetail " + m_mediaId + ", type=" + m_type + ", target=" + m_targetVol
                    + ", current=" + startVol + ", targetStep=" + m_targetStep + ", currentStep="
                    + m_currentVolStep + ", delay=" + m_delay);
        }

        /**
         * The first run starts the player at the current step; each later run moves one step
         * toward the target.
         */
        public Runnable m_fadeStep = new Runnable() {
            @Override
            public void run()
            {
                if (m_audioPlayer.hasMediaEnded())
                    return;

                Log.i(Media.class, "fade " + m_mediaId + ", current=" + m_currentVolStep
                        + ", target=" + m_targetStep);

                if (!Media.this.isPlaying())
                {
                    setVolumeFromCurrentStep();
                    start();
                    if (m_currentVolStep != m_targetStep)
                        getHandler().postDelayed(m_fadeStep, m_delay);
                }
                else if (m_lowVolumeModeGlobal > 0)
                {
                    // While any low-volume request is active, the fade pauses and polls every 1.5
                    // s instead of changing the volume.
                    Log.i(Media.class, "fade " + m_mediaId + ", low vol mode active; skipping for now");
                    getHandler().postDelayed(m_fadeStep, 1500);
                    return;
                }
                else
                {
                    if (m_targetStep > m_currentVolStep)
                        stepVolume(1);
                    else if (m_currentVolStep > 1 && m_targetStep < m_currentVolStep)
                        stepVolume(-1);
                    else if (m_currentVolStep <= 1 && m_targetStep == 0)
                    {
                        Media.this.stop();
                        m_fadeProcess = null;
                        return;
                    }

                    if (m_currentVolStep != m_targetStep)
                        getHandler().postDelayed(m_fadeStep, m_delay);
                    else
                        m_fadeProcess = null;
                }
            }
        };

    }

    /**
     * Cancels the fade, the stop and the low-volume fade-back and drops their references;
     * removeCallbacks with nothing posted does nothing.
     */
    private synchronized void removeProcesses()
    {
        Log.d(getClass(), "removing fade process");
        if (m_fadeProcess != null)
            getHandler().removeCallbacks(m_fadeProcess.m_fadeStep);
        if (m_stopProcess != null)
            getHandler().removeCallbacks(m_stopProcess.m_stopProcess);
        m_fadeProcess = null;
        m_stopProcess = null;
        
        getHandler().removeCallbacks(m_lowVolumeFadeBack);
    }


    /**
     * Delay and fadeIn are in seconds, and volume is a percentage or -1 for full. The FadeProcess
     * is built in the init callback because it queries the ready player.
     */
    public synchronized void start(int delay, int fadeIn, final int volume, long id, SoundType type,
            String chk, String uri, boolean shuffle, boolean repeat, OnMediaListener mediaCallback)
    {
        Log.i(getClass(), "start " + m_mediaId + ", delay = " + delay + ", fadeIn = " + fadeIn);

        removeProcesses();

        if (m_audioPlayer != null && m_audioPlayer.hasMediaStarted())
            stop();
        createAudioPlayer(id, type, chk, uri, shuffle, repeat, mediaCallback, new Runnable() {
            @Override
            public void run()
            {
                m_fadeProcess = new FadeProcess(0, volume, fadeIn);
                getHandler().postDelayed(m_fadeProcess.m_fadeStep, delay * 1000);
            }
        });

    }

    public synchronized void stop(int delay, int fadeOut)
    {

        Log.i(getClass(), "stop " + m_mediaId + ", delay=" + delay + ", fadeOut=" + fadeOut);

        if (m_audioPlayer == null || m_audioPlayer.hasMediaEnded())
            return;

        // Negative values are clamped to 0, and both at zero means an immediate stop.
        if (delay < 0)
            delay = 0;
        if (fadeOut < 0)
            fadeOut = 0;

        if (delay == 0 && fadeOut == 0)
        {
            stop();
        }
        else
        {
            // With no delay, all pending work, including a running fade-in, is cleared now; with a
            // delay, only an earlier stop is replaced, so a fade-in goes on until the StopProcess
            // fires.
            if (delay == 0)
                removeProcesses();
            else if (m_stopProcess != null)
                getHandler().removeCallbacks(m_stopProcess.m_stopProcess);

            m_stopProcess = new StopProcess();
            m_stopProcess.fadeToStop(delay, fadeOut);
        }
    }

    /**
     * Requires a player, since m_audioPlayer is used directly.
     */
    public boolean changeTrack(int direction)
    {
        return m_audioPlayer.changeTrack(direction);
    }

    public boolean isPlaying()
    {

        return m_audioPlayer == null ? false : m_audioPlayer.hasMediaStarted();
    }

    /**
     * Valid steps run from 1 to getVolumeNumSteps() - 1. With 20 steps at step 19, +1 gives 20,
     * which is not below 20, so the call returns false and nothing changes.
     */
    private synchronized boolean stepVolume(int direction)
    {
        Log.i(getClass(), "stepVolume " + m_mediaId + ", direction=" + direction);

        boolean volumeChanged = false;
        int nextStep = m_currentVolStep + direction; // don't allow 0 as volume
        if (nextStep >= 1 && m_audioPlayer != null && nextStep < m_audioPlayer.getVolumeNumSteps())
        {
            m_currentVolStep = nextStep;
            setVolumeFromCurrentStep();
            volumeChanged = true;
        }
        return volumeChanged;
    }

    /**
     * A key press cancels any fade so the fade cannot undo the user's step; with minVolume, down
     * presses are ignored once the volume is at or below 25%.
     */
    public synchronized boolean adjustVolumeFromKeys(int direction, boolean minVolume)
    {
        boolean volumeChanged = false;
        if (m_audioPlayer != null && (direction > 0 || !minVolume || getVolume() > MIN_VOLUME))
        {
            if (m_fadeProcess != null)
            {
                getHandler().removeCallbacks(m_fadeProcess.m_fadeStep);
                m_fadeProcess = null;
            }
            volumeChanged = stepVolume(direction);
        }
        return volumeChanged;
    }

    /**
     * Ends a running fade at its target first, then steps from there, so the key adjusts the
     * volume the fade was heading for.
     */
    public synchronized boolean adjustTargetVolumeFromKeys(int direction)
    {
        boolean volumeChanged = false;
        if (m_audioPlayer != null)
        {
            if (m_fadeProcess != null)
            {
                getHandler().removeCallbacks(m_fadeProcess.m_fadeStep);
                m_currentVolStep = m_audioPlayer.toVolumeStep(m_fadeProcess.m_targetVol);
                m_fadeProcess = null;
                setVolumeFromCurrentStep();
            }

            volumeChanged = stepVolume(direction);
        }
        return volumeChanged;
    }

    public int getCntTracks()
    {
        return m_audioPlayer == null ? 0 : m_audioPlayer.getCntTracks();
    }

    public int getLength()
    {
        return m_audioPlayer == null ? 0 : m_audioPlayer.getDuration();
    }

    /**
     * The shared counter tracks nested requests. When not playing, a release only decrements it.
     * When playing, a request increments it; a pending fade-back is cancelled first and the
     * counter reset, so the new request counts as 1. A release at count 1 starts the gradual
     * fade-back, and a release at a higher count only decrements.
     */
    public void lowVolumeMode(boolean lowVol, float lowVolTTSFac)
    {
        Log.i(getClass(), "lowVolumeMode=" + m_lowVolumeModeGlobal + ", " + Util.toString(lowVol)
                + ", fac " + lowVolTTSFac);

        if (!isPlaying())
        {
            if (!lowVol)
                m_lowVolumeMode = false;
            if (m_lowVolumeModeGlobal > 0)
                m_lowVolumeModeGlobal--;
        }
        else
        {
            if (lowVol)
            {
                m_lowVolumeMode = true;
                if (m_fadeBackActive)
                {
                    getHandler().removeCallbacks(m_lowVolumeFadeBack);
                    m_fadeBackActive = false;
                    m_lowVolumeModeGlobal = 0;
                }

                m_lowVolumeModeGlobal++;
                // A factor of 0 selects the default 0.25.
                m_lowVolumeFac = lowVolTTSFac == 0.0f ? LOW_VOLUME_FAC : lowVolTTSFac;
                setVolumeFromCurrentStep();
            }
            else if (m_lowVolumeModeGlobal == 1)
            {
                m_fadeBackActive = true;
                getHandler().post(m_lowVolumeFadeBack);
            }
            else if (m_lowVolumeModeGlobal > 0)
            {
                m_lowVolumeModeGlobal--;
                m_lowVolumeMode = false;
            }
        }
    }

    /**
     * Each run adds 0.075 to the factor and reapplies the volume, reposting every 600 ms until the
     * factor reaches 1; the mode and shared counter are then cleared.
     */
    private Runnable m_lowVolumeFadeBack = new Runnable() {
        @Override
        public void run()
        {

            if (!m_audioPlayer.hasMediaEnded())
            {
                m_lowVolumeFac += (1.0f - LOW_VOLUME_FAC) / LOW_VOLUME_FADE_STEPS;
                if (m_lowVolumeFac >= 1)
                {
                    m_lowVolumeFac = 1;
                    m_lowVolumeMode = false;
                    m_lowVolumeModeGlobal = 0;
                }
                else
                    getHandler().postDelayed(m_lowVolumeFadeBack, LOW_VOLUME_FADE_BACK * 100);

                setVolumeFromCurrentStep();
            }
        }
    };

    /**
     * Every type except the silent and vibration-only ones, and except TTS when it is forced onto
     * the media stream.
     */
    public boolean requiresStreamVolumeBackup(SoundType type)
    {
        return type != SoundType.BEEP_VIBRATE && type != SoundType.SILENCE && type != SoundType.VIBRATION_ONLY
                && !(type == SoundType.TTS && m_forceTTSOnMediaStream);
    }

    /**
     * Uses STREAM_ALARM only when the alarm-stream preference is set and the silent-mode override
     * case on Lollipop (API 21 and 22) does not apply; otherwise it uses STREAM_MUSIC.
     */
    public static int getPreferredAudioStream(Context context)
    {
        // the music stream is used when overriding "no interruptions" in silent mode on Lollipop
        return !(Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP
                && Util.getSDKVersion() < Build.VERSION_CODES.M
                && Preferences.getXMLPrefOverrideNoInterruptions(context)
                && Util.isSilentMode(context))
                && Preferences.getXMLPrefAlarmStream(context) ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
    }

    public interface MemoryCallback
    {
        public void savePos(int idx, int pos);
    }

    /**
     * Each callback carries the MediaID of the instance that raised it.
     */
    public interface OnMediaListener
    {
        public void mediaConnecting(MediaID mediaId);

        public void mediaError(MediaID mediaId);

        public void mediaPlaying(MediaID mediaId, boolean resumed);

        public void mediaChanged(MediaID mediaId, MediaInfo mediaInfo);

        public void mediaEnded(MediaID mediaId);
    }
}
