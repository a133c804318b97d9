/*
 * Wraps a single TextToSpeech engine for one utterance. The constructor starts engine init and
 * picks the best language, in the order app locale, then its bare language, then English, then
 * none, before running the caller's callback. speak synthesizes the text into the app file
 * tts.wav. When the engine reports completion, that file is played through Media on the requested
 * stream, and play, end and error events are forwarded to the caller's listener. A 15-second
 * timeout covers synthesis, and any end, error or timeout shuts the engine down, so each instance
 * speaks at most once.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class TTS {

	private boolean mIsSpeaking = false;
	private Media mMedia;
	private Context mContext;
	private Media.OnMediaListener mMediaListener;
	private Handler mHandler;
	private boolean mNightDisplay;
	private int mVolume;

	private TextToSpeech mTts;
	private Service_TTS.Lang_Avail mLangAvail;
	/**
	 * Milliseconds allowed for synthesis. The timer is removed as soon as the utterance completes,
	 * so playback time does not count.
	 */
	private static final int MAX_WAIT_TIME = 15000;
	/**
	 * Set by shutdown so that an init callback arriving afterwards does nothing with the released
	 * engine.
	 */
	private boolean mShutDown = false;

	public TTS(Context context, boolean isNightdisplay, final Runnable onDone){
		mContext = context;
		// The handler is bound to the constructing thread's looper, which is where the timeout and
		// playback runnables run.
		mHandler = new Handler();
		mNightDisplay = isNightdisplay;
		mIsSpeaking = false;
		
		Log.d(getClass(),"init start");

		mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				if (!mShutDown) { //mTts may already have been shut down
					Log.d(TTS.class,"init done");
					
					try{
						mLangAvail = Service_TTS.Lang_Avail.NONE; //start out with NONE
						if (status == TextToSpeech.SUCCESS) {

							//now try to set the language
							Locale locale = App.mLocale;
							int result = mTts.isLanguageAvailable(locale);

							if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
								locale = new Locale(App.mLocale.getLanguage());
								result = mTts.isLanguageAvailable(locale);
							}

							if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
								Log.i(TTS.class, "lang failed - "+ App.mLocaleStr + ":" + App.mLocale.getLanguage());
								//now try to default to English 
								result = mTts.isLanguageAvailable(Locale.ENGLISH);
								if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
									Log.w(TTS.class, "not avail");
									//do nothing - keep lang set to NONE
								} else {
									mLangAvail = Service_TTS.Lang_Avail.ENGLISH_ONLY;
									mTts.setLanguage(Locale.ENGLISH);
									Log.i(TTS.class, "lang ENG");
								}
							} else {
								mLangAvail = Service_TTS.Lang_Avail.FULL;
								mTts.setLanguage(locale);
								Log.i(TTS.class, "lang "+ App.mLocaleStr + ":" + mTts.getLanguage());
							}	
						} else {
							Log.w(TTS.class,"did not init");
							shutdown();
						}	
					} catch (Exception tr){
						Log.e(TTS.class,"init fail", tr);
						shutdown();
					} finally {
						// onDone runs even after failed init or an exception, so the caller can
						// still answer the request; with no engine, speak then reports the speech
						// as ended.
						onDone.run();
					}
				}
			}

		});
		// If the flag is already set, shutdown runs again so that an engine assigned after that
		// earlier shutdown is also released.
		if (mShutDown) shutdown();

	}

	/**
	 * Clearing the listener first means no event is forwarded once shutdown has begun, and the
	 * pending timeout is cancelled.
	 */
	public synchronized void shutdown(){
		Log.d(getClass(), "shutdown TTS");
		mShutDown = true;
		mMediaListener = null;
		mHandler.removeCallbacks(mTimeOut);
		
		try {
			if (mTts != null)  {
				Log.d(getClass(), "TTS.shutdown");
				mTts.stop();
				mTts.shutdown(); 
				mTts = null;
			}
		} catch (Throwable tr){}

		mIsSpeaking = false;
	}
	
	public boolean isSpeaking(){
		return mIsSpeaking;
	}

	/**
	 * Fires only if synthesis has not completed in time: it reports an error to the caller and
	 * releases the engine.
	 */
	private Runnable mTimeOut = new Runnable(){
		@Override
		public void run() {
			Log.w(TTS.class, "timeout");
			if (mMediaListener != null) mMediaListener.mediaError(Media.MediaID.TTS);
			shutdown();
		}
	};

	private Runnable mPlayUtteranceFile = new Runnable() {
		@Override
		public void run() {
			Log.i(TTS.class, "playing speech utterance");

			// Night display forces the music stream and makes Media keep TTS on it.
			int stream = mNightDisplay  ? AudioManager.STREAM_MUSIC : Media.getPreferredAudioStream(mContext);
			mMedia = new Media(mContext, Media.MediaID.TTS, stream, false);
			mMedia.setForceTTSOnMediaStream(mNightDisplay);
			boolean shuffle = false;
			boolean repeat = false;
			mMedia.start(0, 0, mVolume, 0, Media.SoundType.TTS, null, null, shuffle, repeat, new Media.OnMediaListener(){

				@Override 
				public void mediaConnecting(Media.MediaID id) {}

				@Override 
				public void mediaError(Media.MediaID id) {
					if (mMediaListener != null) mMediaListener.mediaError(id);
					shutdown();
				}

				@Override 
				public void mediaPlaying(Media.MediaID id, boolean resume) {
					if (mMediaListener != null) mMediaListener.mediaPlaying(id, resume);
				}

				@Override
				public void mediaEnded(Media.MediaID id) {
					if (mMediaListener != null) mMediaListener.mediaEnded(id);
					shutdown();
				}

				@Override public void mediaChanged(Media.MediaID id, MediaInfo mediaInfo) {}});
		}

	};

	/**
	 * With no engine, the listener gets mediaEnded at once. Otherwise the text is synthesized to
	 * the file, and playback starts from the completion callback. Every failure path reports
	 * mediaError and shuts down.
	 */
	public void speak(final Context context, String msg, int stream, int volume, Media.OnMediaListener listener){
		if (mTts == null){
			listener.mediaEnded(Media.MediaID.TTS);
		} else {

			Log.i(getClass(), "speak vol="+ volume +", msg: "+ msg);
			mMediaListener = listener;
			mIsSpeaking = true;
			
			Log.i(getClass(), "synthesizing...");

			HashMap<String, String> myHashRender = new HashMap<String, String>();
			// The engine only calls the utterance-completed listener for requests that carry an
			// utterance id, so the message itself serves as that id.
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, msg);

			//give up if synthesis does not complete in time
			mHandler.postDelayed(mTimeOut, MAX_WAIT_TIME); 
			
			// Volume is capped at 100 and stored for mPlayUtteranceFile to use later.
			mVolume = Math.min(100, volume);
			int rslt = mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					mHandler.removeCallbacks(mTimeOut);
					// Playback is posted to the handler's thread instead of running inside the
					// engine's callback.
					mHandler.post(mPlayUtteranceFile);
				}

			});

			File file = null;
			if (rslt == TextToSpeech.SUCCESS && mTts != null){
				Log.i(getClass(), "set listener");
				file = FileData.appFile(context, TTS_FILE);
				if (file != null) rslt = mTts.synthesizeToFile(msg, myHashRender, file.getAbsolutePath());

				if (file == null || rslt != TextToSpeech.SUCCESS){
					Log.e(getClass(), null, new RuntimeException("synthesizing failed"));
					listener.mediaError(Media.MediaID.TTS);
					shutdown();
				} else {
					Log.i(getClass(), "synthesizing "+ msg);
				}
			} else {
				Log.e(getClass(), null, new RuntimeException("set listener failed"));
				listener.mediaError(Media.MediaID.TTS);
				shutdown();
			}
		}
	}
	
	public Service_TTS.Lang_Avail getTTSLangAvailability(){ 
		return mLangAvail;
	}

	public final static String TTS_FILE = "tts.wav";
	
}
