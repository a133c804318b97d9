/*
 * Turns a spoken-message request into speech: the static TTS_speak* helpers pack a message,
 * volume, night-display flag and an action index into an Intent and start this service. onStart
 * unpacks them, builds a new TTS engine and, once that engine has chosen a language, speaks either
 * the plain text, an alarm template expanded by formatAlarm, or a snooze phrase. Progress goes out
 * as TTS_STARTED and TTS_COMPLETED broadcasts, and the service stops itself when speech ends or
 * fails. Fields are overwritten by each accepted request, and a request that arrives while speech
 * is playing is ignored.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Locale;

public class Service_TTS extends Service{
	
	/**
	 * Sent with no extras: STARTED when playback begins, COMPLETED when speech ends or fails, so
	 * listeners get one end signal either way.
	 */
	public static final String INTENT_TTS_COMPLETED = "com.solvinex.gentlealarmtrial.TTS_COMPLETED";
	public static final String INTENT_TTS_STARTED = "com.solvinex.gentlealarmtrial.TTS_STARTED";
	/**
	 * English phrases used when the engine only reached English; each has a localized resource
	 * counterpart that is used when language availability is FULL.
	 */
	private static final String TTS_1_MINUTE = "1 minute";
	private static final String TTS_GT_1_MINUTE = "%d minutes";
	private static final String TTS_1_HOUR = "1 hour";
	private static final String TTS_GT_1_HOUR = "%d hours";
	private static final String TTS_IN_HOURS_AND_MINUTES = "and";
	private static final String TTS_SNOOZE_DEFAULT = "I will snooze for %s";

	/**
	 * Filled in by TTS during engine init: FULL means the app locale or its bare language is
	 * usable, ENGLISH_ONLY means it fell back to English.
	 */
	public enum Lang_Avail {FULL, ENGLISH_ONLY, NONE}; 

	@Override
	public void onCreate() {
		Log.d(getClass(), "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy(){
		Log.d(getClass(), "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean mNightdisplay;
	private int mVolume;

	/**
	 * Keys written by the static helpers below and read back in onStart; EXTRA_NIGHTDISPLAY is
	 * only put when true, so its absence reads as false.
	 */
	private static final String 
			EXTRA_NIGHTDISPLAY 		= 	"stream",
			EXTRA_NEXT_ALARM_TIME 	= 	"nxt_time",
			EXTRA_NEXT_ALARM_NAME 	= 	"nxt_name",
			EXTRA_NEXT_ALARM_MSG 	= 	"nxt_msg",
			EXTRA_ALARM_NAME = "a_name",
			EXTRA_ALARM_MSG  = "a_msg",
			EXTRA_ALARM_STARTED = "a_start",
			EXTRA_MSG = "msg",
			EXTRA_VOLUME = "vol",
			EXTRA_ACTION = "action"
			;

	private Bundle mBundle;

	/**
	 * Sent as an ordinal int and decoded by index through values(), so sender and receiver depend
	 * on the constant order.
	 */
	public enum ServiceAction {SPEAK, FORMAT_ALARM, SNOOZE};
	private ServiceAction mAction;
	
	public static final int TTS_VOL_MIN_SNOOZE_DISMISS = 25;

	private int mStream;

	private TTS mTTS;

	@Override
	public void onStart(final Intent intent, int startId){
		if (intent == null){
			Log.w(getClass(), "onStart with no intent");
		} else if(mTTS != null && mTTS.isSpeaking()){
			Log.i(getClass(), "TTS in progress");
		} else {
			mBundle = intent.getExtras();

			mNightdisplay = mBundle.getBoolean(EXTRA_NIGHTDISPLAY, false);
			// Volume defaults to 80; in night display speak overrides it with 100.
			mVolume = mBundle.getInt(EXTRA_VOLUME, 80);
			
			// A missing action extra reads as 0, which selects SPEAK.
			mAction = ServiceAction.values()[mBundle.getInt(EXTRA_ACTION)]; 
			
			mStream = mNightdisplay ? AudioManager.STREAM_MUSIC : Media.getPreferredAudioStream(this); //nightdisplay is always on STREAM_MUSIC

			Log.i(getClass(), "onStart " + mAction.toString());

			// Each accepted request gets a new engine, and the action runs only in its init
			// callback because the phrases chosen depend on the language the engine settled on.
			mTTS = new TTS(Service_TTS.this, mNightdisplay, new Runnable() {
				@Override
				public void run() {
					Log.i(Service_TTS.class, "init done "+ mAction.toString());
					switch (mAction){
					case SPEAK:
						String msg = mBundle.getString(EXTRA_MSG);
						speak(Service_TTS.this, msg);
						break;
					case FORMAT_ALARM:
						String format = mBundle.getString(EXTRA_MSG);
						// These fields must be set before formatAlarm runs, since it reads them
						// rather than taking them as arguments.
						mAlarmName = Util.notNull(mBundle.getString(EXTRA_ALARM_NAME));
						mAlarmMsg = Util.notNull(mBundle.getString(EXTRA_ALARM_MSG));
						mAlarmStarted = mBundle.getLong(EXTRA_ALARM_STARTED);
						mNextAlarmTime = mBundle.getLong(EXTRA_NEXT_ALARM_TIME, 0);
						mNextAlarmName = Util.notNull(mBundle.getString(EXTRA_NEXT_ALARM_NAME));
						mNextAlarmMsg = Util.notNull(mBundle.getString(EXTRA_NEXT_ALARM_MSG));
						
						speak(Service_TTS.this, formatAlarm(format));
						break;
					case SNOOZE:
						if (mTTS.getTTSLangAvailability() == Lang_Avail.FULL){
							// Minutes are whole snooze seconds divided by 60: 300 s gives "5
							// minutes", while 90 s gives 1 and anything under 60 s gives 0, and
							// both of those say "1 minute". The leading space separates the phrase
							// from the sentence it is inserted into.
							String snoozeTime = (App.mSnoozedForSeconds/60 <= 1 ? " "+ getString(R.string.tts_1_minute) : " "+ String.format(getString(R.string.tts_gt_1_minute), App.mSnoozedForSeconds/60));
							speak(Service_TTS.this, String.format(getString(R.string.tts_snooze_default), snoozeTime));
						} else {
							String snoozeTime = (App.mSnoozedForSeconds/60 <= 1 ? " "+ TTS_1_MINUTE : " "+ String.format(TTS_GT_1_MINUTE, App.mSnoozedForSeconds/60));
							speak(Service_TTS.this, String.format(TTS_SNOOZE_DEFAULT, snoozeTime));
						}
						break;
					}
				}
			});
		}

	}

	private void speak(final Context c, String msg){
		if (msg != null && mTTS != null){
			// Night display always speaks at full volume. The listener turns media events into
			// broadcasts and ends the service after one utterance.
			mTTS.speak(this, msg, mStream, mNightdisplay ? 100 : mVolume, new Media.OnMediaListener() {

				@Override public void mediaConnecting(Media.MediaID id) {}

				@Override 
				public void mediaError(Media.MediaID id) {
					Log.e(Service_TTS.class, null, new RuntimeException("tts speech error"));
					sendBroadcast(new Intent(INTENT_TTS_COMPLETED));	
					Service_TTS.this.stopSelf();
				}

				@Override 
				public void mediaPlaying(Media.MediaID id, boolean resumed) {
					Log.i(Service_TTS.class, "tts speech started");
					sendBroadcast(new Intent(INTENT_TTS_STARTED));	
				}

				@Override 
				public void mediaEnded(Media.MediaID id) {
					Log.i(Service_TTS.class, "tts speech completed");
					sendBroadcast(new Intent(INTENT_TTS_COMPLETED));	
					Service_TTS.this.stopSelf();
				}

				@Override public void mediaChanged(Media.MediaID id, MediaInfo mediaInfo) {}}
			);
		}
	}

	private long mNextAlarmTime;
	private String mNextAlarmName;
	private String mNextAlarmMsg;
	private String mAlarmName;
	private String mAlarmMsg;
	private long mAlarmStarted;

	/**
	 * Expands an alarm template: "[a|b]" picks b on the hour and a otherwise, "{a|b}" picks a
	 * before noon and b after, and "(text)" is kept only when a next alarm is under 24 hours away.
	 * After that, % placeholders are replaced. The result is "" when TTS is disabled, and it is
	 * the format-error text if a group is malformed.
	 */
	public String formatAlarm(String msg){
		String formattedText = "";
		if (!TTS_enabled(this)){
			//dont do anything if TTS is not enabled
		} else {
			Log.i(Service_TTS.class, msg);
			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(System.currentTimeMillis());

			int min = cal.get(Calendar.MINUTE);
			int afternoon = cal.get(Calendar.AM_PM);

			int pos_left = -1;
			int pos_right = -1;
			int pos_mid = -1;


			if ("" != msg){
				// Only the first '[', ']' and '|' are found, so one bracket group is handled per
				// message. Example: "[%k %mm|%k o'clock]" becomes "%k o'clock" at 7:00 and "%k
				// %mm" at 7:25.
				pos_left = msg.indexOf('[');  //find all bracket characters
				pos_right = msg.indexOf(']');
				pos_mid = msg.indexOf('|');
				if (pos_left != -1 || pos_right != -1){
					// This rejects a missing '[', a '|' that is missing or before '[', and a ']'
					// that is not after '|'.
					if (pos_left == -1 || pos_mid <= pos_left || pos_right <= pos_mid) return getString(R.string.text_format_error);
					StringBuilder newMsg = new StringBuilder();
					newMsg.append(msg.substring(0, pos_left)); 
					if (min == 0)
						newMsg.append(msg.substring(pos_mid + 1, pos_right));
					else 
						newMsg.append(msg.substring(pos_left + 1, pos_mid));
					newMsg.append(msg.substring(pos_right + 1, msg.length()));
					msg = newMsg.toString();
				}
			}

			if ("" != msg){
				pos_left = msg.indexOf('{');  //find all brace characters
				pos_right = msg.indexOf('}');
				// '|' is searched again because the bracket pass may have removed the first one.
				pos_mid = msg.indexOf('|');
				
				if (pos_left != -1 || pos_right != -1){
					if (pos_left == -1 || pos_mid <= pos_left || pos_right <= pos_mid) return getString(R.string.text_format_error);

					StringBuilder newMsg = new StringBuilder();
					newMsg.append(msg.substring(0, pos_left));
					if (afternoon == Calendar.PM)
						newMsg.append(msg.substring(pos_mid + 1, pos_right));
					else 
						newMsg.append(msg.substring(pos_left + 1, pos_mid));

					newMsg.append(msg.substring(pos_right + 1, msg.length()));
					msg = newMsg.toString();
				}
			}

			int nextAlarm_hr = 0;
			int nextAlarm_min = 0;

			if (mNextAlarmTime != 0) {
				// Adding 59 s before the whole-minute division rounds a partial minute up. If the
				// next alarm is 90.5 minutes away, (5,430,000 + 59,000) / 60,000 gives 91, which
				// is 1 hour and 31 minutes.
				int alarmMin = (int)(((mNextAlarmTime + 59000) - System.currentTimeMillis())/(1000*60));
				nextAlarm_hr = Math.max(1, alarmMin); //make sure we have at least one minute
				nextAlarm_min = nextAlarm_hr % 60;
				nextAlarm_hr = nextAlarm_hr / 60;

				if (nextAlarm_hr ==0 &&nextAlarm_min == 0 ) nextAlarm_min = 1; //make sure we at least display 1 minute !
			}
			if ("" != msg){
				pos_left = msg.indexOf('(');  //find all paren characters
				pos_right = msg.indexOf(')');

				if (pos_left != -1 || pos_right != -1){
					// Parentheses need no '|'. The enclosed text is dropped when there is no next
					// alarm or it is 24 or more hours away.
					if (pos_left == -1 || pos_right <= pos_left) return getString(R.string.text_format_error);

					StringBuilder newMsg = new StringBuilder();
					newMsg.append(msg.substring(0, pos_left));
					if (mNextAlarmTime != 0 && nextAlarm_hr < 24)
						newMsg.append(msg.substring(pos_left + 1, pos_right));

					newMsg.append(msg.substring(pos_right + 1, msg.length()));
					msg = newMsg.toString();
				}
			}
			
			// This reads mTTS, so formatAlarm only works while the engine exists.
			boolean fullLang =  mTTS.getTTSLangAvailability() == Lang_Avail.FULL;
			if ("" != msg){
				String sNextAlarmIn = "";
				String sNextAlarmName = "";
				String sNextAlarmMsg = "";
				// This builds phrases such as "2 hours and 5 minutes", "2 hours" when minutes are
				// 0, and "1 minute". Outside the 24-hour window all three next-alarm values stay
				// empty.
				if (mNextAlarmTime != 0 && nextAlarm_hr < 24){
					StringBuilder sb = new StringBuilder();
					if (nextAlarm_hr == 1)
						sb.append(fullLang ? getString(R.string.tts_1_hour) : TTS_1_HOUR);
					else if (nextAlarm_hr > 0)
						sb.append(fullLang ? String.format(getString(R.string.tts_gt_1_hour), nextAlarm_hr) : String.format(TTS_GT_1_HOUR, nextAlarm_hr));
					if (nextAlarm_hr != 0 && nextAlarm_min!= 0){
						sb.append(' ');
						sb.append(fullLang ? getString(R.string.tts_in_hours_and_minutes) : TTS_IN_HOURS_AND_MINUTES);
						sb.append(' '); 
					}
					if (nextAlarm_min == 1)
						sb.append(fullLang ? getString(R.string.tts_1_minute) : TTS_1_MINUTE);
					else if (nextAlarm_min > 0)
						sb.append(fullLang ? String.format(getString(R.string.tts_gt_1_minute), nextAlarm_min) : String.format(TTS_GT_1_MINUTE, nextAlarm_min));
					sNextAlarmIn = sb.toString();
					sNextAlarmName = mNextAlarmName;
					sNextAlarmMsg = mNextAlarmMsg;
				}
				// Longer placeholders go first because "%next" is a prefix of "%nextname" and
				// "%nextmsg" and would otherwise consume them. "%msg" must likewise be gone before
				// "%m" runs below.
				msg = msg.replace("%nextname", sNextAlarmName);
				msg = msg.replace("%nextmsg", sNextAlarmMsg);
				msg = msg.replace("%next", sNextAlarmIn);
				msg = msg.replace("%name", mAlarmName);
				msg = msg.replace("%msg", mAlarmMsg);
			}

			if ("" != msg){

				// Whole minutes since the alarm started, read as 0 when no start time was given,
				// are inserted for "%d" as a minute phrase, for example 12 becomes "12 minutes".
				long minutesSinceStart = (mAlarmStarted == 0 ? 0 : (System.currentTimeMillis() - mAlarmStarted)/(1000*60));
				int day = cal.get(Calendar.DAY_OF_WEEK);
				String str_day = "";
				switch (day){
				case Calendar.SUNDAY: //1
					str_day = getString(R.string.text_sunday); 
					break;
				case Calendar.MONDAY: 
					str_day = getString(R.string.text_monday);
					break;
				case Calendar.TUESDAY: 
					str_day = getString(R.string.text_tuesay); 
					break;
				case Calendar.WEDNESDAY: 
					str_day = getString(R.string.text_wednesday);
					break;
				case Calendar.THURSDAY: 
					str_day = getString(R.string.text_thursday);
					break;
				case Calendar.FRIDAY: 
					str_day = getString(R.string.text_friday);
					break;
				case Calendar.SATURDAY: 
					str_day = getString(R.string.text_saturday);
					break;
				}

				msg = msg.replace("%w", String.format(Locale.US, "%s", str_day));
				msg = msg.replace("%d", (fullLang ? String.format(getString(R.string.tts_gt_1_minute), minutesSinceStart) : String.format(TTS_GT_1_MINUTE, minutesSinceStart)));
				msg = msg.replace("%h", String.format(Locale.US, "%d", cal.get(Calendar.HOUR_OF_DAY)));

				// Calendar.HOUR is 0 at noon and midnight, and that 0 is spoken as 12.
				int hh = cal.get(Calendar.HOUR);
				hh = (hh==0 ? 12 : hh);
				msg = msg.replace("%k", String.format(Locale.US, "%d", hh));
				// "%mm" is replaced before "%m" so that "%m" does not consume its first two
				// characters.
				msg = msg.replace("%mm", (min>9 ? (min+"") : ("0 "+min)));
				msg = msg.replace("%m", String.format(Locale.US, "%d", min));
				msg = msg.replace(".", " .");
			}
			formattedText = msg;
		}
		return formattedText;
	}

	/**
	 * Both checks return the same stored TTS preference.
	 */
	public static boolean TTS_available(Context c, Locale locale){
		return Preferences.getXMLPrefTts(c);
	}

	public static boolean TTS_enabled(Context c) {
		return Preferences.getXMLPrefTts(c);
	}

	/**
	 * The night-display extra is added only when set; the receiver's default covers false.
	 */
	public static void TTS_speak(Context c, String msg, int volume, boolean nightDisplay) {
		Log.i(Service_TTS.class, "TTS_speak");
		Intent intent = new Intent(c, Service_TTS.class);
		intent.putExtra(EXTRA_ACTION, ServiceAction.SPEAK.ordinal());
		intent.putExtra(EXTRA_MSG, msg);
		intent.putExtra(EXTRA_VOLUME, volume);
		if (nightDisplay)
			intent.putExtra(EXTRA_NIGHTDISPLAY, true);
		c.startService(intent);
	}

	public static void TTS_speakFormatAlarm(Context c, String msg, Alarm nextAlarm, String alarmName, String alarmMsg, long timeStarted, int volume, boolean nightDisplay) {
		Log.i(Service_TTS.class, "TTS_speakFormatAlarm");
		Intent intent = new Intent(c, Service_TTS.class);
		intent.putExtra(EXTRA_ACTION, ServiceAction.FORMAT_ALARM.ordinal());
		intent.putExtra(EXTRA_MSG, msg);
		intent.putExtra(EXTRA_VOLUME, volume);

		intent.putExtra(EXTRA_ALARM_STARTED, timeStarted);
		intent.putExtra(EXTRA_ALARM_NAME, alarmName);
		intent.putExtra(EXTRA_ALARM_MSG, alarmMsg);

		// Without a next alarm its time is read as 0 in onStart, so the "(...)" group and
		// next-alarm placeholders come out empty.
		if (nextAlarm != null){
			intent.putExtra(EXTRA_NEXT_ALARM_TIME, nextAlarm.getAlarmDisplayTime());
			intent.putExtra(EXTRA_NEXT_ALARM_NAME, nextAlarm.getAlarmName());
			intent.putExtra(EXTRA_NEXT_ALARM_MSG, nextAlarm.getAlarmMessage());
		}
		if (nightDisplay)
			intent.putExtra(EXTRA_NIGHTDISPLAY, true);

		c.startService(intent);
	}

	/**
	 * Only volume and display mode travel in the intent; the spoken duration is read from
	 * App.mSnoozedForSeconds when the engine is ready.
	 */
	public static void TTS_speakSnooze(Context context, int volume, boolean nightDisplay) {
		Log.i(Service_TTS.class, "TTS_speakSnooze");
		Intent intent = new Intent(context, Service_TTS.class);
		intent.putExtra(EXTRA_ACTION, ServiceAction.SNOOZE.ordinal());
		intent.putExtra(EXTRA_VOLUME, volume);
		if (nightDisplay)
			intent.putExtra(EXTRA_NIGHTDISPLAY, true);
		context.startService(intent);
	}
}
