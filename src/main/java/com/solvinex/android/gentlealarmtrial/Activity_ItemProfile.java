/*
 * Edits one alarm profile across three tabs (pre-alarm, main alarm and snooze) and saves it to
 * App.mDb as a Bundle. onCreate builds the widgets and Selector value pickers, then fills them
 * from one of three sources in this order: the StateInfo retained across a configuration change,
 * the profile extras in the launching Intent when they contain "_id", or built-in defaults for a
 * new profile. Choices that are not held in widgets (sounds, background, puzzle kind, app to
 * launch) live in mState. They change through child activities whose results arrive in
 * onActivityResult, and the matching load method then refreshes the labels. The confirm button
 * runs ordered checks that can stop with an error or ask for confirmation, and saveAndExit then
 * updates or creates the row, reschedules the next alarm and finishes.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvinex.android.gentlealarmtrial.Dialog_Puzzle.PuzzleType;
import com.solvinex.android.gentlealarmtrial.Media.MediaID;
import com.solvinex.android.gentlealarmtrial.Media.SoundType;
import com.solvinex.android.gentlealarmtrial.Selector.SelectorListener;
import com.solvinex.android.gentlealarmtrial.Selector.SelectorType;

/**
 * Implements OnTabChangeListener itself, so onTabChanged can recolor the tab titles both when the
 * user switches tabs and once directly from onCreate.
 */
public class Activity_ItemProfile extends TabActivity implements OnTabChangeListener {

	/**
	 * Preview player that exists only while a volume Selector's dialog is open. onStart creates
	 * it, and the dismiss listener added in createDialog stops it and sets it back to null.
	 */
	private Media mMedia;
	/**
	 * Selector whose dialog DIALOG_VALUEBUTTON shows. onCreateDialog reads it, so it must be set
	 * before that dialog is requested.
	 */
	private Selector mActiveSelector;
	
	private TabHost mTabHost;

	/**
	 * Parallel to the snooze_max spinner entries. The spinner position indexes this array to get
	 * the integer that is saved, and onCreate searches it to map a stored integer back to a
	 * position.
	 */
	private CharSequence[] mSnoozeMaxValues;
	/**
	 * Parallel to the snooze_captcha spinner entries, used the same way as mSnoozeMaxValues for
	 * the "snoozeCaptchaAfter" value.
	 */
	private CharSequence[] mSnoozePuzzleAfterValues;

	/**
	 * Each tab has its own title view, and updateTitle writes the same text to all three.
	 */
	private TextView mwTitle1;
	private TextView mwTitle2;
	private TextView mwTitle3;
	private EditText mwEditName;
	private CheckBox mwPuzzle;
	private ImageView mwPuzzleDot;
	private ImageView mwPuzzleMath;
	private Button mwSound;
	private CheckBox mwShuffle;
	private CheckBox mwLightFade;
	private CheckBox mwTtsDismiss;
	private CheckBox mwPreAlarm;
	/**
	 * Shown or hidden as a whole by setEarlyAlarmGroup, following the mwPreAlarm checkbox.
	 */
	private TableLayout mwPreAlarmGroup;
	private Button mwPreSound;
	private CheckBox mwPreShuffle;
	private CheckBox mwPreLightFade;
	private Spinner mwSnoozeMax;
	private CheckBox mwPuzzleSnooze;
	private ImageView mwPuzzleSnoozeDot;
	private ImageView mwPuzzleSnoozeMath;	
	private Spinner mwSnoozePuzzleAfter;
	private Button mwLaunchApp;
	private Button mwConfirm;
	private Button mwCancel;
	
    /**
     * The four snooze detail rows. loadSnooze hides them when the selected maximum snooze count is
     * zero.
     */
    private View mwRowSnooze;
    private View mwRowSnoozeFac;
    private View mwRowSnoozePuzzle;
    private View mwRowSnoozePuzzleAfter;
    /**
     * loadSoundDesc hides these rows when the chosen sound type cannot shuffle.
     */
    private View mwRowShuffle;
    private View mwRowPreShuffle;
	
	/**
	 * Value pickers bound to layout ids. saveAndExit reads their values, and
	 * onRetainNonConfigurationInstance copies them into mState because onCreate rebuilds every
	 * Selector for the new activity instance.
	 */
	private Selector mwSnooze;
	private Selector mwSnoozeFac;
	private Selector mwVolume;
	private Selector mwFadeIn;
	private Selector mwDuration;
	private Selector mwLight;
	private Selector mwTts;
	private Selector mwPreAlarmTime;
	private Selector mwPreVolume;
	private Selector mwPreFadeIn;
	private Selector mwPreDuration;
	private Selector mwPreLight;
	private Selector mwPreTts;
	
	/**
	 * Set to this in onCreate. The anonymous listeners use it where they need a Context.
	 */
	private Context mContext;
	/**
	 * Holds every choice that has no widget of its own. It is also the object handed over across
	 * configuration changes.
	 */
	private StateInfo mState;
	/**
	 * Brightness taken from the "brightness" extra. Zero means none was given; a positive value is
	 * applied to this window and passed on to the help activities.
	 */
	private int mBrightness;
	
    // Dialog sections
    private final int DIALOG_VALUEBUTTON =0;
    /**
     * These ids, like DIALOG_VALUEBUTTON, are keys for onCreateDialog. DIALOG_VALUEBUTTON shows
     * whichever Selector is active, and the others show a help text or a puzzle preview.
     */
    private final int DIALOG_PREALARM =1;
    private final int DIALOG_OFFSET =2;
    private final int DIALOG_SNOOZE_FAC =3;
    private final int DIALOG_LIGHT =5;
    private final int DIALOG_LIGHTFADE =6;
    private final int DIALOG_TTS =7;
    private final int DIALOG_TTS_DISMISS =8;
    private final int DIALOG_SNOOZE =9;
    private final int DIALOG_FADEIN =10;
    private final int DIALOG_SNOOZE_MAX =11;
    private final int DIALOG_PUZZLE =12;
    private final int DIALOG_PUZZLE_DOTS =13;
    private final int DIALOG_PUZZLE_MATH =14;
    private final int DIALOG_SNOOZE_PUZZLE =15;
    private final int DIALOG_SNOOZE_PUZZLE_AFTER =16;
    private final int DIALOG_PRESOUND =17;
    private final int DIALOG_PREVOLUME =18;
    private final int DIALOG_LAUNCH_APP =19;

	// Activity
    private static final int ACTIVITY_SELECT_SOUND =0;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to decide which
     * part of mState the returned extras update.
     */
    private static final int ACTIVITY_SELECT_EASOUND =1;
    private static final int ACTIVITY_SELECT_BACKGROUND =2;
    private static final int ACTIVITY_SELECT_APP =3;
    	
	// State
	private static class StateInfo {
		/**
		 * Null for a new profile. It decides in saveAndExit whether the bundle carries "_id" and
		 * whether the row is updated or created.
		 */
		public Long mId;
		/**
		 * loadBgColor reads this as "wallpaper", "internal", a string starting with '#' for a
		 * solid color, or anything else as custom.
		 */
		public String mBg;
		public int mBgInt;
		public int mUiInt;
		/**
		 * Puzzle code: 1 is dots, 2 is math and 0 means never chosen. The checkbox negates the
		 * code to switch the puzzle off while keeping its kind. For example, 2 becomes -2 (math,
		 * off), and a second click restores 2. The code is saved as is under "captcha".
		 */
		public int mPuzzle;
		/**
		 * Same encoding as mPuzzle, applied to snoozing, and saved under "snoozeCaptcha".
		 */
		public int mPuzzleSnooze;
		/**
		 * Starts at -1 for a new profile. Media and MediaSupport receive it together with
		 * mSoundType, mSoundChk and mSoundUri to identify the main alarm sound.
		 */
		public long mSound;
		public Media.SoundType mSoundType; 
		public String mSoundChk; 
		public String mSoundUri; 
		/**
		 * Pre-alarm counterpart of mSound, with mEaSoundType, mEaSoundChk and mEaSoundUri.
		 */
		public long mEaSound;
		public Media.SoundType mEaSoundType; 		
		public String mEaSoundChk; 
		public String mEaSoundUri; 
		/**
		 * Package of the app to launch, where "" means none is chosen.
		 */
		public String mLaunchAppPkg;

		// other state data used when onRetainNonConfigurationInstance
		public int mTab;
		/**
		 * These Selector copies are filled only by onRetainNonConfigurationInstance and read back
		 * only in the retained branch of onCreate.
		 */
		public int mwSnooze;
		public int mwSnoozeFac;
		public int mwVolume;
		public int mwFadeIn;
		public int mwDuration;
		public int mwLight;
		public int mwTts;
		public int mwPreAlarmTime;
		public int mwPreVolume;
		public int mwPreFadeIn;
		public int mwPreDuration;
		public int mwPreLight;
		public int mwPreTts;
	}

    /**
     * Builds a Bundle whose keys must match the ones onCreate reads from its extras, so that a
     * saved profile can be reopened for editing. Spinner positions are turned into stored integers
     * through the value arrays. After the row is written, the next alarm is rescheduled before the
     * activity finishes.
     */
    @SuppressWarnings("deprecation")
	private void saveAndExit()
    {
		// switch on tts if both alarms use it and dismiss by tts is checked
		if (mwPreTts.getValue()>0 && mwTts.getValue()>0 && mwTtsDismiss.isChecked())
			Preferences.setXMLPrefBool(this, "tts", true);
		
    	// put dialog results into a bundle and pass to the database
    	Bundle bundle = new Bundle();
   		// "_id" is added only for an existing profile, matching the update-or-create choice made
   		// below.
   		if (mState.mId != null)
   			bundle.putLong("_id", mState.mId);
        bundle.putString("name", mwEditName.getText().toString());
        bundle.putString("bg", mState.mBg);
        bundle.putInt("bgint", mState.mBgInt);
        bundle.putInt("UIint", mState.mUiInt);
        bundle.putInt("captcha", mState.mPuzzle);
        // For example, if position 3 is selected, mSnoozeMaxValues[3] is parsed and stored. The
        // value arrays must therefore hold numeric strings, or parseInt throws.
        bundle.putInt("snoozeMax", Integer.parseInt(mSnoozeMaxValues[mwSnoozeMax.getSelectedItemPosition()].toString()));
        bundle.putInt("snooze", mwSnooze.getValue());
        bundle.putInt("snoozeCaptcha", mState.mPuzzleSnooze);
        bundle.putInt("snoozeCaptchaAfter", Integer.parseInt(mSnoozePuzzleAfterValues[mwSnoozePuzzleAfter.getSelectedItemPosition()].toString()));
        bundle.putInt("snoozeFac", mwSnoozeFac.getValue());
        bundle.putLong("sound", mState.mSound);
        bundle.putBoolean("shuffle", mwShuffle.isChecked());
        // Sound types are stored by ordinal, so reordering the SoundType constants changes how
        // stored profiles decode in onCreate.
        bundle.putInt("soundType", mState.mSoundType.ordinal());
        bundle.putString("soundChk", mState.mSoundChk);
        bundle.putString("soundURI", mState.mSoundUri);
        bundle.putInt("volume", mwVolume.getValue());
        bundle.putInt("fadeIn", mwFadeIn.getValue());
        bundle.putInt("duration", mwDuration.getValue());
        bundle.putInt("light", mwLight.getValue());
        bundle.putBoolean("lightFade", mwLightFade.isChecked());
        bundle.putInt("tts", mwTts.getValue());
        bundle.putBoolean("ttsdismiss", mwTtsDismiss.isChecked());
        // A disabled pre-alarm is stored as 0. onCreate reads 0 back as unchecked and shows an
        // offset of 1800.
        bundle.putInt("earlyAlarm", mwPreAlarm.isChecked()?mwPreAlarmTime.getValue():0);
        bundle.putLong("eaSound", mState.mEaSound);
        bundle.putBoolean("eashuffle", mwPreShuffle.isChecked());
        bundle.putInt("eaSoundType", mState.mEaSoundType.ordinal());
        bundle.putString("eaSoundChk", mState.mEaSoundChk);
        bundle.putString("eaSoundURI", mState.mEaSoundUri);
        bundle.putInt("eaVolume", mwPreVolume.getValue());
        bundle.putInt("eaFadeIn", mwPreFadeIn.getValue());
        bundle.putInt("eaDuration", mwPreDuration.getValue());
        bundle.putInt("eaLight", mwPreLight.getValue());
        bundle.putBoolean("eaLightFade", mwPreLightFade.isChecked());
        bundle.putInt("eaTts", mwPreTts.getValue());
        bundle.putString("app", mState.mLaunchAppPkg);

        // save
   		if (mState.mId != null)
			App.mDb.updateProfile(bundle);
        else
			App.mDb.createProfile(bundle);
   		// Runs after the database write so that scheduling sees the new or changed profile.
   		Alarm.scheduleNextAlarmKeepOngoing(this);
   		finish();
    }
    
	// Selector listener
	private SelectorListener mSelectorListener = new SelectorListener()
	{
		// Runs while a Selector value changes. A preview exists only after a volume Selector has
		// started one, and it then follows the new value, so dragging the volume is audible.
		@Override
		public void onChange(Selector s, int value) 
	    {
			if (mMedia != null)
				mMedia.setVolume(value);
	    }

		@Override
		public void onStart(Selector s) 
		{
			// Recorded before the dialog is requested, because onCreateDialog builds
			// DIALOG_VALUEBUTTON from mActiveSelector.
			mActiveSelector = s;
			if (s != null)
			{
				Util.showMyDialog(Activity_ItemProfile.this, DIALOG_VALUEBUTTON);
				if (s.equals(mwVolume))
				{
					// Plays the main alarm's current sound at the picker's value. The dismiss
					// listener from createDialog stops it.
					mMedia = new Media(Activity_ItemProfile.this, MediaID.SELECT, Media.getPreferredAudioStream(mContext), false);
					mMedia.start(0, 0, mwVolume.getValue(), mState.mSound, mState.mSoundType, mState.mSoundChk, mState.mSoundUri, false, true, null);
				}
				else if (s.equals(mwPreVolume))
				{
					// Same preview for the pre-alarm, using the pre-alarm sound fields and its
					// volume.
					mMedia = new Media(Activity_ItemProfile.this, MediaID.SELECT, Media.getPreferredAudioStream(mContext), false);
					mMedia.start(0, 0, mwPreVolume.getValue(), mState.mEaSound, mState.mEaSoundType, mState.mEaSoundChk, mState.mEaSoundUri, false, true, null);
				}
			}
		}

		// Nothing happens here; the preview ends through the dialog's dismiss listener instead.
		@Override
		public void onEnd(Selector s) 
		{
		}
	};
		
	// Play and select sound
	private OnClickListener mOnButtonSoundSelect = new OnClickListener() {
		// Shared by both sound buttons. mwSound sends the main sound and volume with
		// ACTIVITY_SELECT_SOUND, and any other view sends the pre-alarm values with
		// ACTIVITY_SELECT_EASOUND, so the result updates the matching mState fields.
		@Override
		public void onClick(View v) 
		{
			Intent i = new Intent(Activity_ItemProfile.this, Activity_DialogSoundType.class);
			if (v.equals(mwSound))
			{
				i.putExtra("id", mState.mSound);
				i.putExtra("type", mState.mSoundType.ordinal());
				i.putExtra("uri", mState.mSoundUri);
				i.putExtra("volume", mwVolume.getValue());
				startActivityForResult(i, ACTIVITY_SELECT_SOUND);
			}
			else
			{
				i.putExtra("id", mState.mEaSound);
				i.putExtra("type", mState.mEaSoundType.ordinal());
				i.putExtra("uri", mState.mEaSoundUri);
				i.putExtra("volume", mwPreVolume.getValue());
				startActivityForResult(i, ACTIVITY_SELECT_EASOUND);
			}
		}
	};

    // Confirmation listener
    private android.content.DialogInterface.OnClickListener mOnWarningConfirmation = new DialogInterface.OnClickListener() 
    {
		// Used by the warning dialogs. Only the positive button saves; the flip-vibration warnings
		// offer only that button, so OK saves there.
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// The dialog is dismissed first, so it is not left showing while saveAndExit finishes
			// the activity.
			dialog.dismiss();
			if (which == AlertDialog.BUTTON_POSITIVE)
				saveAndExit();
		}
	};
    		
	// Confirm button with sanity checks
	private OnClickListener mOnButtonConfirm = new OnClickListener() 
	{
		// Checks run in order, and only the first failing one shows a dialog, so at most one
		// message appears per click. Errors only inform. Warnings send the choice to
		// mOnWarningConfirmation. Example: with the pre-alarm on, a duration of 360 and an offset
		// of 300 fail the second check, while the defaults of 360 and 1800 pass it.
		@Override
		public void onClick(View v) 
		{
			boolean wantSaveExit = true;
			// A blank name is rejected before any timing check runs.
			if ("".equals(mwEditName.getText().toString()))
			{
				(new AlertDialog.Builder(Activity_ItemProfile.this)).setCancelable(true).setTitle(R.string.error_title).setMessage(R.string.error_no_name).setPositiveButton(R.string.button_ok, null).show();
				wantSaveExit = false;
			}
			else if (mwPreAlarm.isChecked() && mwPreDuration.getValue() >= mwPreAlarmTime.getValue())
			{
				(new AlertDialog.Builder(Activity_ItemProfile.this)).setCancelable(true).setTitle(getString(R.string.error_title) + ": " + getString(R.string.text_prealarm)).setMessage(R.string.error_duration_gt_earlyalarm).setPositiveButton(R.string.button_ok, null).show();
				wantSaveExit = false;
			}
			else if (mwPreAlarm.isChecked() && mwPreFadeIn.getValue() > mwPreDuration.getValue())
			{
				(new AlertDialog.Builder(Activity_ItemProfile.this)).setCancelable(true).setTitle(getString(R.string.error_title) + ": " + getString(R.string.text_prealarm)).setMessage(R.string.error_duration_lt_fadein).setPositiveButton(R.string.button_ok, null).show();
				wantSaveExit = false;
			}
			else if (mwFadeIn.getValue() > mwDuration.getValue())
			{
				(new AlertDialog.Builder(Activity_ItemProfile.this)).setCancelable(true).setTitle(getString(R.string.error_title) + ": " + getString(R.string.text_main_alarm)).setMessage(R.string.error_duration_lt_fadein).setPositiveButton(R.string.button_ok, null).show();
				wantSaveExit = false;
			}
			else if (mwPreAlarm.isChecked() && mwPreVolume.getValue() > 45)
			{
		        (new AlertDialog.Builder(mContext)).setTitle(getString(R.string.warning_title) + ": " + getString(R.string.text_prealarm)).setMessage(R.string.warning_early_alarm_loud)
	            .setCancelable(true).setPositiveButton(R.string.button_yes, mOnWarningConfirmation).setNegativeButton(R.string.button_no, mOnWarningConfirmation).show();
				// Saving now waits for the positive button of the pre-alarm volume warning, shown
				// when that volume is above 45.
				wantSaveExit = false;
			}
			// warning when vibration only and Flip to Snooze are enabled
		    else if (mState.mSoundType == Media.SoundType.VIBRATION_ONLY && Preferences.getXMLPrefFlipSnooze(mContext))
		    {
		        (new AlertDialog.Builder(mContext)).setTitle(getString(R.string.warning_title) + ": " + getString(R.string.text_main_alarm)).setMessage(R.string.warning_flip_vibration)
	            .setCancelable(true).setPositiveButton(R.string.button_ok, mOnWarningConfirmation).show();
				// Vibration only combined with flip to snooze produces a warning, and saving
				// happens only after OK.
				wantSaveExit = false;		    	
		    }
		    else if (mwPreAlarm.isChecked() && mState.mEaSoundType == Media.SoundType.VIBRATION_ONLY && Preferences.getXMLPrefFlipSnooze(mContext))
		    {
		        (new AlertDialog.Builder(mContext)).setTitle(getString(R.string.warning_title) + ": " + getString(R.string.text_prealarm)).setMessage(R.string.warning_flip_vibration)
	            .setCancelable(true).setPositiveButton(R.string.button_ok, mOnWarningConfirmation).show();
				// Same warning for the pre-alarm; it is checked only when the pre-alarm is
				// enabled.
				wantSaveExit = false;		    	
		    }
		    
			// Still true only when no check fired. Otherwise a dialog either ends the attempt or
			// saves later through mOnWarningConfirmation.
			if (wantSaveExit) 
				saveAndExit();
		}
	};
  
	/**
	 * Builds the managed dialog for a requested id. Each id maps to a help Dialog_Info, a puzzle
	 * preview or the active Selector's dialog, and each is wrapped by createDialog. When no
	 * Selector is active, DIALOG_VALUEBUTTON yields null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) 
	{
		Dialog dlg = null;
		
		switch(id) {

		case DIALOG_VALUEBUTTON:
			if (this.mActiveSelector != null)
				dlg = this.createDialog(mActiveSelector.getDialog(), id);
			break;

		case DIALOG_PREALARM:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_prealarm), id);
			break;
		case DIALOG_OFFSET:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_offset), id);
			break;
		case DIALOG_SNOOZE_FAC:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_snooze_fac), id);
			break;
		case DIALOG_LIGHT:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_light), id);
			break;
		case DIALOG_LIGHTFADE:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_light_fade), id);
			break;
		case DIALOG_TTS:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_tts), id);
			break;
		case DIALOG_TTS_DISMISS:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_tts_dismiss), id);
			break;
		case DIALOG_SNOOZE:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_snooze), id);
			break;
		case DIALOG_FADEIN:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_fadein), id);
			break;
		case DIALOG_SNOOZE_MAX:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_snooze_max), id);
			break;
		case DIALOG_PUZZLE:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_puzzle), id);
			break;
		case DIALOG_PUZZLE_DOTS:
			// The main and snooze puzzle icons both open these same previews on a long click.
			dlg = createDialog(Dialog_Puzzle.createPuzzleDialog(this, null, true, PuzzleType.DOTS, null), id);
			break;
		case DIALOG_PUZZLE_MATH:
			dlg = createDialog(Dialog_Puzzle.createPuzzleDialog(this, null, true, PuzzleType.MATH, null), id);
			break;
		case DIALOG_SNOOZE_PUZZLE:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_puzzle_snooze), id);
			break;
		case DIALOG_SNOOZE_PUZZLE_AFTER:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_snooze_captcha), id);
			break;
		case DIALOG_PRESOUND:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_presound), id);
			break;
		case DIALOG_PREVOLUME:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_msg_prevolume), id);
			break;
		case DIALOG_LAUNCH_APP:
			dlg = createDialog(new Dialog_Info(mContext, R.style.dialogInfo).setMsg(R.string.text_profile_settings, R.string.info_launch_app), id);
			break;
		}
		
		return dlg; 
	}
	
	/**
	 * Attaches a dismiss listener and returns the same dialog. removeDialog forces the next
	 * request to rebuild the dialog, which DIALOG_VALUEBUTTON needs because different Selectors
	 * share that one id. The listener also stops and drops any preview that onStart started.
	 */
	private Dialog createDialog(Dialog dlg, final int id) 
	{
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				removeDialog(id);
				if (mMedia != null)
					mMedia.stop(0, 0);
				mMedia = null;
			}
		});
		
		return dlg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(getClass(), "onCreate");

		// Called before the language update and the layout, which come next.
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		
		// recover custom brightness value if available
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Brightness is read only from the extras. A value of 0 or a missing value leaves the
			// window's brightness unchanged.
			mBrightness = extras.getInt("brightness", 0);
			if (mBrightness>0)
				App.setDisplayHardwareBrightness(mBrightness, getWindow());	
		}
		
		mContext = this;
		// A fresh state that the retained branch below may replace.
		mState = new StateInfo();
		
		// Loaded before the spinners are filled and before any branch searches them or reads a
		// position.
		mSnoozeMaxValues = getResources().getTextArray(R.array.snooze_max_values);
		mSnoozePuzzleAfterValues = getResources().getTextArray(R.array.snooze_captcha_values);
		
		setContentView(R.layout.item_profile);
		// The orientation comes from the preference stored for the current activity.
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));		
		
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Tab Host
		mTabHost = getTabHost();
		// The order of the addTab calls fixes the indices: 0 is pre-alarm, 1 is main and 2 is
		// snooze. setCurrentTab and the retained mTab rely on these indices.
		mTabHost.addTab(mTabHost.newTabSpec("pre").setIndicator(getString(R.string.text_prealarm)).setContent(R.id.tabPrealarm));
		mTabHost.addTab(mTabHost.newTabSpec("main").setIndicator(getString(R.string.text_main_alarm)).setContent(R.id.tabMainalarm));
		mTabHost.addTab(mTabHost.newTabSpec("snooze").setIndicator(getString(R.string.text_snooze)).setContent(R.id.tabSnooze));		
		// Opens on the main alarm tab. A retained tab index overrides this further down.
		mTabHost.setCurrentTab(1);
		// Change title color
		mTabHost.setOnTabChangedListener(this);
		// Called directly, because setting the listener does not fire it, so the titles get their
		// colors once at start.
		this.onTabChanged(null);
	    
		// Get views
		mwTitle3 = (TextView)findViewById(R.id.title3);
		mwTitle2 = (TextView)findViewById(R.id.title2);
		mwTitle1 = (TextView)findViewById(R.id.title1);
	    mwEditName = (EditText)findViewById(R.id.name);
		mwPuzzle = (CheckBox)findViewById(R.id.puzzle);
		mwPuzzleDot = (ImageView)findViewById(R.id.puzzleDot);
		mwPuzzleMath = (ImageView)findViewById(R.id.puzzleMath);
		mwPuzzleSnoozeDot = (ImageView)findViewById(R.id.puzzleSnoozeDot);
		mwPuzzleSnoozeMath = (ImageView)findViewById(R.id.puzzleSnoozeMath);
		mwSound = (Button)findViewById(R.id.sound);
		mwShuffle = (CheckBox)findViewById(R.id.shuffle);
		mwLightFade = (CheckBox)findViewById(R.id.lightFade);
		mwTtsDismiss = (CheckBox)findViewById(R.id.ttsDismiss);
    	mwPreAlarm = (CheckBox)findViewById(R.id.earlyAlarm);
    	mwPreAlarmGroup = (TableLayout)findViewById(R.id.earlyAlarmGroup);
    	mwPreSound = (Button)findViewById(R.id.eaSound);
		mwPreShuffle = (CheckBox)findViewById(R.id.eaShuffle);
		mwPreLightFade = (CheckBox)findViewById(R.id.eaLightFade);
		mwSnoozeMax = (Spinner)findViewById(R.id.snoozeMax);
		mwPuzzleSnooze = (CheckBox)findViewById(R.id.puzzleSnooze);
		mwSnoozePuzzleAfter = (Spinner)findViewById(R.id.snoozePuzzleAfter);
		mwRowShuffle = (View)findViewById(R.id.rowShuffle);
		mwRowPreShuffle = (View)findViewById(R.id.rowEaShuffle);
		mwRowSnooze = (View)findViewById(R.id.rowSnooze);
		mwRowSnoozeFac = (View)findViewById(R.id.rowSnoozeFac);
		mwRowSnoozePuzzle = (View)findViewById(R.id.rowSnoozePuzzle);
		mwRowSnoozePuzzleAfter = (View)findViewById(R.id.rowSnoozePuzzleAfter);
    	
    	// fill the spinners
		ArrayAdapter<CharSequence> adapterMax = ArrayAdapter.createFromResource(this, R.array.snooze_max, android.R.layout.simple_spinner_item);
		adapterMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mwSnoozeMax.setAdapter(adapterMax);
		
		ArrayAdapter<CharSequence> adapterPuzzle = ArrayAdapter.createFromResource(this, R.array.snooze_captcha, android.R.layout.simple_spinner_item);
		adapterPuzzle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mwSnoozePuzzleAfter.setAdapter(adapterPuzzle);

		// selectors
	    String txtNone = getString(R.string.text_none);
    	// Every Selector reports to mSelectorListener. Opening any of them shows
    	// DIALOG_VALUEBUTTON, and the two volume Selectors also start a preview.
    	mwSnooze = new Selector(this, Util.getSingleLineResource(this, R.string.text_snooze), R.id.snooze, SelectorType.TIME, 1, null, mSelectorListener);
    	mwSnoozeFac = new Selector(this, Util.getSingleLineResource(this, R.string.text_snooze_fac), R.id.snoozeFac, SelectorType.TIME, 0, "-", mSelectorListener);
    	mwPreAlarmTime = new Selector(this, Util.getSingleLineResource(this, R.string.text_early_alarm_time), R.id.earlyAlarmTime, SelectorType.TIME, 300, null, mSelectorListener);
		mwPreVolume = new Selector(this, Util.getSingleLineResource(this, R.string.text_volume), R.id.eaVolume, SelectorType.VOLUME, 0, null, mSelectorListener);
		mwPreFadeIn = new Selector(this, Util.getSingleLineResource(this, R.string.text_fade_in), R.id.eaFadeIn, SelectorType.TIME, 10, txtNone, mSelectorListener);
		mwPreDuration = new Selector(this, Util.getSingleLineResource(this, R.string.text_duration), R.id.eaDuration, SelectorType.TIME, 1, null, mSelectorListener);
		mwPreLight = new Selector(this, Util.getSingleLineResource(this, R.string.text_light), R.id.eaLight, SelectorType.VOLUME, 0, null, mSelectorListener);
		mwPreTts = new Selector(this, Util.getSingleLineResource(this, R.string.profile_tts), R.id.eaTts, SelectorType.TIME, 30, txtNone, mSelectorListener);
		mwVolume = new Selector(this, Util.getSingleLineResource(this, R.string.text_volume), R.id.volume, SelectorType.VOLUME, 0, null, mSelectorListener);
		mwFadeIn = new Selector(this, Util.getSingleLineResource(this, R.string.text_fade_in), R.id.fadeIn, SelectorType.TIME, 10, txtNone, mSelectorListener);
		mwDuration = new Selector(this, Util.getSingleLineResource(this, R.string.text_duration), R.id.duration, SelectorType.TIME, 1, null, mSelectorListener);
		mwLight = new Selector(this, Util.getSingleLineResource(this, R.string.text_light), R.id.light, SelectorType.VOLUME, 0, null, mSelectorListener);
		mwTts = new Selector(this, Util.getSingleLineResource(this, R.string.profile_tts), R.id.tts, SelectorType.TIME, 30, txtNone, mSelectorListener);
	    
		// background
		mwBackgroundButton = (Button)findViewById(R.id.background_btn);
		mwBackgroundButton.setOnClickListener(mOnBackgroundClick);
		mwBackgroundColor = (View_Color)findViewById(R.id.background_col);
		mwBackgroundColor.setOnClickListener(mOnBackgroundClick);
		
		mwLaunchApp = (Button)findViewById(R.id.launchApp);
		mwConfirm = (Button)findViewById(R.id.buttonConfirm);
		mwCancel = (Button)findViewById(R.id.buttonCancel);

		// restore state data
		if (this.getLastNonConfigurationInstance()!=null)
		{
			// state saved from configuration changes
			Log.v(this.getClass(), "recreate LastNonConfigurationInstance");
			// The retained StateInfo replaces the fresh one, so the sound, background, puzzle and
			// app choices come back as they were. Only the tab and the Selector values need
			// copying into the views.
			mState = (StateInfo)this.getLastNonConfigurationInstance();
			mTabHost.setCurrentTab(mState.mTab);
			mwSnooze.setValue(mState.mwSnooze);
			mwSnoozeFac.setValue(mState.mwSnoozeFac);
			mwVolume.setValue(mState.mwVolume);
			mwFadeIn.setValue(mState.mwFadeIn);
			mwDuration.setValue(mState.mwDuration);
			mwLight.setValue(mState.mwLight);
			mwTts.setValue(mState.mwTts);
			mwPreAlarmTime.setValue(mState.mwPreAlarmTime);
			mwPreVolume.setValue(mState.mwPreVolume);
			mwPreFadeIn.setValue(mState.mwPreFadeIn);
			mwPreDuration.setValue(mState.mwPreDuration);
			mwPreLight.setValue(mState.mwPreLight);
			mwPreTts.setValue(mState.mwPreTts);
		}
		else if (extras!=null && extras.containsKey("_id"))
		{
			// state passed as parameters
    		mState.mId = extras.getLong("_id");
        	mwEditName.setText(extras.getString("name"));
        	mState.mBg = extras.getString("bg");
        	mState.mBgInt = extras.getInt("bgint");
        	mState.mUiInt = extras.getInt("UIint");
        	mState.mPuzzle = extras.getInt("captcha");
        	mState.mPuzzleSnooze = extras.getInt("snoozeCaptcha");
        	// Checked only for positive codes, so a negated code restores as unchecked.
        	mwPuzzle.setChecked(extras.getInt("captcha")>0);
        	mwPuzzleSnooze.setChecked(extras.getInt("snoozeCaptcha")>0);
			int snoozeMax = extras.getInt("snoozeMax"); 
			// Maps the stored integer back to a spinner position by linear search. If no entry
			// matches, the spinner keeps its current selection.
			for (int i=0; i<mSnoozeMaxValues.length; i++)
    			if (Integer.parseInt(mSnoozeMaxValues[i].toString()) == snoozeMax)
    		        mwSnoozeMax.setSelection(i);
			int snoozePuzzleAfter = extras.getInt("snoozeCaptchaAfter");
			for (int i=0; i<mSnoozePuzzleAfterValues.length; i++)
    			if (Integer.parseInt(mSnoozePuzzleAfterValues[i].toString()) == snoozePuzzleAfter)
    		        mwSnoozePuzzleAfter.setSelection(i);
        	mwSnooze.setValue(extras.getInt("snooze"));
        	mwSnoozeFac.setValue(extras.getInt("snoozeFac"));
        	mState.mSound = extras.getLong("sound");
        	// Decoded by ordinal, the reverse of saveAndExit. An ordinal outside the enum's range
        	// throws.
        	mState.mSoundType = SoundType.values()[extras.getInt("soundType")];
        	mState.mSoundChk = extras.getString("soundChk");
        	mState.mSoundUri = extras.getString("soundURI");
        	mwShuffle.setChecked(extras.getBoolean("shuffle"));
        	mwVolume.setValue(extras.getInt("volume"));
        	mwFadeIn.setValue(extras.getInt("fadeIn"));
        	mwDuration.setValue(extras.getInt("duration"));
        	mwLight.setValue(extras.getInt("light"));
        	mwLightFade.setChecked(extras.getBoolean("lightFade"));
        	mwTts.setValue(extras.getInt("tts"));
        	mwTtsDismiss.setChecked(extras.getBoolean("ttsdismiss"));
	        mwPreAlarm.setChecked(extras.getInt("earlyAlarm")>0);
        	// A stored 0 means no pre-alarm. The offset then shows 1800, so enabling the pre-alarm
        	// later starts from that value.
        	mwPreAlarmTime.setValue(mwPreAlarm.isChecked()?extras.getInt("earlyAlarm"):1800);
        	mState.mEaSound = extras.getLong("eaSound");
        	mState.mEaSoundType = SoundType.values()[extras.getInt("eaSoundType")];
        	mState.mEaSoundChk = extras.getString("eaSoundChk");
        	mState.mEaSoundUri = extras.getString("eaSoundURI");
        	mwPreShuffle.setChecked(extras.getBoolean("eashuffle"));
	        mwPreVolume.setValue(extras.getInt("eaVolume"));
	        mwPreFadeIn.setValue(extras.getInt("eaFadeIn"));
	        mwPreDuration.setValue(extras.getInt("eaDuration"));
	        mwPreLight.setValue(extras.getInt("eaLight"));
	        mwPreLightFade.setChecked(extras.getBoolean("eaLightFade"));
	        mwPreTts.setValue(extras.getInt("eaTts"));
	        mState.mLaunchAppPkg = extras.getString("app");
		}
		else
		{
			// empty state
			mState.mId = null;
			// New-profile defaults. mBg is set to "wallpaper" further down.
			mState.mBgInt = 6;
			mState.mUiInt = 10;
	        mwEditName.setText("");
        	mState.mPuzzle = 0;
        	mState.mPuzzleSnooze = 0;
        	mwPuzzle.setChecked(false);
        	mwPuzzleSnooze.setChecked(false);
        	// This is a spinner position, not a count; saveAndExit converts it through
        	// mSnoozeMaxValues.
        	mwSnoozeMax.setSelection(3);
        	mwSnoozePuzzleAfter.setSelection(0);
        	mwSnooze.setValue(480);
        	mwSnoozeFac.setValue(0);
        	mState.mSound = -1;
        	mState.mSoundType = SoundType.RINGTONE;
        	mState.mBg = "wallpaper";
        	mwShuffle.setChecked(false);
        	mwVolume.setValue(80);
        	mwFadeIn.setValue(300);
        	mwDuration.setValue(600);
        	mwLight.setValue(50);
        	mwLightFade.setChecked(false);
        	mwTts.setValue(0);
        	mwTtsDismiss.setChecked(false);
	        mwPreAlarm.setChecked(false);
	        mwPreAlarmTime.setValue(1800);
        	mState.mEaSound = -1;
        	mState.mEaSoundType = SoundType.RINGTONE;
        	mwPreShuffle.setChecked(false);
	        mwPreVolume.setValue(25);
	        mwPreFadeIn.setValue(300);
	        mwPreDuration.setValue(360);
	        mwPreLight.setValue(25);
	        mwPreLightFade.setChecked(false);
	        mwPreTts.setValue(0);
	        mState.mLaunchAppPkg = "";
		}
		// Refreshes the derived UI after mState and the widgets are filled, whichever branch ran.
		// loadSoundDesc may also clear the shuffle boxes for sound types that cannot shuffle.
		loadSoundDesc();
		loadLaunchApp();
		loadBgColor();
		loadSnooze();
		updateSelPuzzle();
		
		// update title
		this.updateTitle(mwEditName.getText());		
		
		// set old value for early alarm group
		this.setEarlyAlarmGroup(mwPreAlarm.isChecked());
		
		// change snooze values when spinners change
		mwSnoozeMax.setOnItemSelectedListener(new OnItemSelectedListener() {
			// loadSnooze re-reads the spinner position, so the snooze rows hide or show as the
			// user changes the maximum.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) { loadSnooze(); }
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		mwEditName.addTextChangedListener(new TextWatcher() {
			// Keeps all three tab titles in step with each edit of the name.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { updateTitle(s); }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Listen for early alarm activation
		mwPreAlarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Attached after the initial setChecked, so the group's starting visibility comes from
			// the explicit call above.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setEarlyAlarmGroup(isChecked);				
			}
		});
		
		// Set listeners
		mwSound.setOnClickListener(mOnButtonSoundSelect);
		// Both sound buttons share one listener, which tells them apart by the clicked view.
		mwPreSound.setOnClickListener(mOnButtonSoundSelect);
		mwConfirm.setOnClickListener(mOnButtonConfirm);
		// The chosen package comes back through onActivityResult as ACTIVITY_SELECT_APP.
		mwLaunchApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
	        {
	        	Intent i = new Intent(Activity_ItemProfile.this, Activity_AppList.class);
	            startActivityForResult(i, ACTIVITY_SELECT_APP);
	        }
		}); 			
		// Explicit cancel
		mwCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without writing to the database or rescheduling.
				finish();
			}
		});
		mwPuzzle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ToastManager.displayToast(Activity_ItemProfile.this, R.string.text_puzzle_test, true, 1, 80);
				// From 0 the checkbox chooses dots. Otherwise it negates the code, which turns the
				// puzzle on or off while keeping its kind.
				if (mState.mPuzzle==0)
					mState.mPuzzle = 1; // dots  
				else
					mState.mPuzzle = -mState.mPuzzle;
				updateSelPuzzle();
			}
		});
		mwPuzzleDot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ToastManager.displayToast(Activity_ItemProfile.this, R.string.text_puzzle_test, true, 1, 80);
				// Tapping an icon both picks the kind and turns the puzzle on, since the code
				// becomes positive.
				mState.mPuzzle = 1;
				updateSelPuzzle();
			}
		});
		// A long click previews the puzzle without changing the selection.
		mwPuzzleDot.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) 
			{
				Util.showMyDialog(Activity_ItemProfile.this, DIALOG_PUZZLE_DOTS);
				return true;
			}
		});
		mwPuzzleMath.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ToastManager.displayToast(Activity_ItemProfile.this, R.string.text_puzzle_test, true, 1, 80);
				mState.mPuzzle = 2;
				updateSelPuzzle();
			}
		});		
		mwPuzzleMath.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) 
			{
				Util.showMyDialog(Activity_ItemProfile.this, DIALOG_PUZZLE_MATH);
				return true;
			}
		});
		// Same on/off toggle as the main puzzle checkbox, applied to mPuzzleSnooze.
		mwPuzzleSnooze.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ToastManager.displayToast(Activity_ItemProfile.this, R.string.text_puzzle_test, true, 1, 80);
				if (mState.mPuzzleSnooze==0)
					mState.mPuzzleSnooze = 1;
				else
					mState.mPuzzleSnooze = -mState.mPuzzleSnooze;
				updateSelPuzzle();
			}
		});
		mwPuzzleSnoozeDot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ToastManager.displayToast(Activity_ItemProfile.this, R.string.text_puzzle_test, true, 1, 80);
				mState.mPuzzleSnooze = 1;
				updateSelPuzzle();
			}
		});
		// The snooze icons open the same preview dialogs as the main puzzle icons.
		mwPuzzleSnoozeDot.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) 
			{
				Util.showMyDialog(Activity_ItemProfile.this, DIALOG_PUZZLE_DOTS);
				return true;
			}
		});
		mwPuzzleSnoozeMath.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ToastManager.displayToast(Activity_ItemProfile.this, R.string.text_puzzle_test, true, 1, 80);
				mState.mPuzzleSnooze = 2;
				updateSelPuzzle();
			}
		});		
		mwPuzzleSnoozeMath.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) 
			{
				Util.showMyDialog(Activity_ItemProfile.this, DIALOG_PUZZLE_MATH);
				return true;
			}
		});
		
		// Listener for help buttons.
		setHelpListener(R.id.launchAppHelp, DIALOG_LAUNCH_APP);
		setHelpListener(R.id.earlyAlarmHelp, DIALOG_PREALARM);
		setHelpListener(R.id.earlyAlarmTimeHelp, DIALOG_OFFSET);
		setHelpListener(R.id.puzzleSnoozeHelp, DIALOG_SNOOZE_PUZZLE);
		setHelpListener(R.id.snoozePuzzleAfterHelp, DIALOG_SNOOZE_PUZZLE_AFTER);
		setHelpListener(R.id.snoozeMaxHelp, DIALOG_SNOOZE_MAX);
		setHelpListener(R.id.snoozeHelp, DIALOG_SNOOZE);
		setHelpListener(R.id.snoozeFacHelp, DIALOG_SNOOZE_FAC);
		setHelpListener(R.id.fadeInHelp, DIALOG_FADEIN);
		setHelpListener(R.id.lightHelp, DIALOG_LIGHT);
		setHelpListener(R.id.lightFadeHelp, DIALOG_LIGHTFADE);
		setHelpListener(R.id.ttsHelp, DIALOG_TTS);
		setHelpListener(R.id.ttsDismissHelp, DIALOG_TTS_DISMISS);
		// Several help ids share a dialog id, so the pre-alarm and main alarm help for fade-in,
		// light, light fade and TTS show the same text.
		setHelpListener(R.id.eaFadeInHelp, DIALOG_FADEIN);
		setHelpListener(R.id.eaLightHelp, DIALOG_LIGHT);
		setHelpListener(R.id.eaLightFadeHelp, DIALOG_LIGHTFADE);
		setHelpListener(R.id.eaTtsHelp, DIALOG_TTS);
		setHelpListener(R.id.puzzleHelp, DIALOG_PUZZLE);
		setHelpListener(R.id.eaSoundHelp, DIALOG_PRESOUND);
		setHelpListener(R.id.eaVolumeHelp, DIALOG_PREVOLUME);
	}
	
	// Help listener.
	private void setHelpListener(int id, final int dialogid)
	{
		// Each click requests the given dialog id. createDialog removes the dialog on dismiss, so
		// the help dialog is rebuilt every time.
		View v = (View)findViewById(id);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showMyDialog(Activity_ItemProfile.this, dialogid);
			}
		});
	}

	/**
	 * Shows the installed app's label for mLaunchAppPkg. If no package is set, or the package is
	 * not found (NameNotFoundException), the default none text stays.
	 */
	private void loadLaunchApp()
	{
		String name = getString(R.string.text_none); //default
    	try {
    		if (!"".equals(mState.mLaunchAppPkg))
    		{
        		PackageManager pm = getPackageManager();
        		ApplicationInfo ai = pm.getApplicationInfo(mState.mLaunchAppPkg, 0);
        		name = pm.getApplicationLabel(ai).toString();
    		}
    	} catch (NameNotFoundException e) 
    	{
		}
    	mwLaunchApp.setText(name);
	}
	
	/**
	 * Builds the same "profile 'name'" text for each of the three tab titles.
	 */
	private void updateTitle(CharSequence s)
	{
		mwTitle3.setText(getString(R.string.text_profile) + " '" + s +"'");
		mwTitle2.setText(getString(R.string.text_profile) + " '" + s +"'");
		mwTitle1.setText(getString(R.string.text_profile) + " '" + s +"'");
	}
	
	/**
	 * Derives all puzzle UI from mPuzzle and mPuzzleSnooze. The box is checked for positive codes,
	 * and a halo marks an icon only when the code is exactly 1 or 2. Example: -1 unchecks the box
	 * and shows no halo, so a switched-off puzzle shows no selection.
	 */
	private void updateSelPuzzle()
	{
		// create a transparent drawable to replace the selection, selections are handled by highlight drawable instead
		Drawable dTransparent = new ColorDrawable(android.R.color.transparent);
		// update checkboxes
		mwPuzzle.setChecked(mState.mPuzzle > 0);
		mwPuzzleDot.setImageDrawable(mState.mPuzzle==1?getResources().getDrawable(R.drawable.btn_halo):dTransparent);
		mwPuzzleMath.setImageDrawable(mState.mPuzzle==2?getResources().getDrawable(R.drawable.btn_halo):dTransparent);
		mwPuzzleSnooze.setChecked(mState.mPuzzleSnooze > 0);
		// The snooze-after spinner can be changed only while the snooze puzzle is on, but its
		// value is saved either way.
		mwSnoozePuzzleAfter.setEnabled(mState.mPuzzleSnooze > 0);		
		mwPuzzleSnoozeDot.setImageDrawable(mState.mPuzzleSnooze==1?getResources().getDrawable(R.drawable.btn_halo):dTransparent);
		mwPuzzleSnoozeMath.setImageDrawable(mState.mPuzzleSnooze==2?getResources().getDrawable(R.drawable.btn_halo):dTransparent);
	}

	/**
	 * Copies the tab index and every Selector value into mState, so the new instance's onCreate
	 * can restore them through getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Log.v(getClass(), "onRetainNonConfigurationInstance");
		
		// Save view state
		mState.mTab = mTabHost.getCurrentTab();
		mState.mwSnooze = mwSnooze.getValue();
		mState.mwSnoozeFac = mwSnoozeFac.getValue();
		mState.mwVolume = mwVolume.getValue();
		mState.mwFadeIn = mwFadeIn.getValue();
		mState.mwDuration = mwDuration.getValue();
		mState.mwLight = mwLight.getValue();
		mState.mwTts = mwTts.getValue();
		mState.mwPreAlarmTime = mwPreAlarmTime.getValue();
		mState.mwPreVolume = mwPreVolume.getValue();
		mState.mwPreFadeIn = mwPreFadeIn.getValue();
		mState.mwPreDuration = mwPreDuration.getValue();
		mState.mwPreLight = mwPreLight.getValue();
		mState.mwPreTts = mwPreTts.getValue();
		
		// The same object, including the sound, background, puzzle and app fields, is handed to
		// the next instance.
		return mState;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.item_profile, menu);
		return true;
	}

	/**
	 * Returns false for items it does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) 
		{
		case R.id.menu_info:
		{
			Intent i = new Intent(this, Activity_DialogHelp.class);
			// Dialog activities get the same brightness override as this window.
			if (mBrightness>0)
				i.putExtra("brightness", mBrightness); // screen brightness used for dialogs
			startActivity(i);
			break;
		}
		case R.id.menu_help:
		{
			Intent i = new Intent(this, Activity_Userguide.class);
			i.putExtra("page", 1);
			if (mBrightness>0)
				i.putExtra("brightness", mBrightness);
			startActivity(i);
			break;
		}
		default:
			bRet = false;
			break;
		}
		return bRet;
	}

	/**
	 * Ignores tabId and recolors from the current tab index: every title gets h3, then the current
	 * one gets h1. Tab views without an android.R.id.title child are skipped.
	 */
	@Override
	public void onTabChanged(String tabId) 
	{
		// Set all tab titles to the inactive color
		for(int i=0; i < mTabHost.getTabWidget().getChildCount(); i++){
		    View tabView = mTabHost.getTabWidget().getChildAt(i);
		    TextView wTitle = (TextView) tabView.findViewById(android.R.id.title);
		    if(wTitle != null){
		        wTitle.setTextColor(getResources().getColor(R.color.h3));
		    }
		}
		// Highlight the current tab title
		View tabView = mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab());
		// Looked up again after the loop, so the current tab always ends with the highlight color.
		TextView wTitle = (TextView) tabView.findViewById(android.R.id.title);
		if(wTitle != null){
			wTitle.setTextColor(getResources().getColor(R.color.h1));
		}		
	}
	
	//
	// On selections in activities
	//
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	super.onActivityResult(requestCode, resultCode, intent);
		// A canceled result leaves the state untouched. Every other result code reads extras from
		// intent.
		if(resultCode == RESULT_CANCELED) return;
		
		switch(requestCode){
		case ACTIVITY_SELECT_SOUND:
    		// -1 for the id and ordinal 0 for the type are used when those extras are missing.
    		mState.mSound = intent.getLongExtra("id", -1);
    		mState.mSoundType = SoundType.values()[intent.getIntExtra("type", 0)];
    		mState.mSoundChk = intent.getStringExtra("chk");
    		mState.mSoundUri = intent.getStringExtra("uri");
    		// Volume can be changed in the selector!
    		mwVolume.setValue(intent.getIntExtra("volume", mwVolume.getValue()));
            loadSoundDesc();
            // Artist, genre and collection turn shuffle on automatically. This runs after
            // loadSoundDesc, so it overrides any unchecking done there.
            if (mState.mSoundType==Media.SoundType.ARTIST || mState.mSoundType==Media.SoundType.GENRE
            		|| mState.mSoundType==Media.SoundType.COLLECTION)
            	mwShuffle.setChecked(true);
            Log.d(this.getClass(), "onActivityResult " + mState.mSoundType.toString() + " " + mState.mSound + ", vol " + mwVolume.getValue());
    		break;
		case ACTIVITY_SELECT_EASOUND:
    		mState.mEaSound = intent.getLongExtra("id", -1);
    		mState.mEaSoundType = SoundType.values()[intent.getIntExtra("type", 0)];
    		mState.mEaSoundChk = intent.getStringExtra("chk");
    		mState.mEaSoundUri = intent.getStringExtra("uri");
    		// Volume can be changed in the selector!
    		mwPreVolume.setValue(intent.getIntExtra("volume", mwPreVolume.getValue()));
            loadSoundDesc();
            if (mState.mEaSoundType==Media.SoundType.ARTIST || mState.mEaSoundType==Media.SoundType.GENRE
            		|| mState.mEaSoundType==Media.SoundType.COLLECTION)
            	mwPreShuffle.setChecked(true);
            Log.d(this.getClass(), "onActivityResult " + mState.mEaSoundType.toString() + " " + mState.mEaSound + ", vol " + mwPreVolume.getValue());
			break;
		case ACTIVITY_SELECT_BACKGROUND:
    		mState.mBg = intent.getStringExtra("bg");
        	// 6 and 10 are the same defaults that a new profile gets.
        	mState.mBgInt = intent.getIntExtra("bgint", 6);
        	mState.mUiInt = intent.getIntExtra("uiint", 10);        		
            loadBgColor();
            break;
		case ACTIVITY_SELECT_APP:
    		// loadLaunchApp then turns the package into a visible label.
    		mState.mLaunchAppPkg = intent.getStringExtra("app");
            loadLaunchApp();
            break;
		default:
			break;
		}
    }

	private void loadSnooze()
	{
    	// Example: a selected value of 0 hides the four snooze detail rows, and any positive value
    	// shows them. Their values are saved in both cases.
    	int iVisibility = (Integer.parseInt(mSnoozeMaxValues[mwSnoozeMax.getSelectedItemPosition()].toString())>0)?View.VISIBLE:View.GONE;
    	mwRowSnooze.setVisibility(iVisibility);
    	mwRowSnoozeFac.setVisibility(iVisibility);
    	mwRowSnoozePuzzle.setVisibility(iVisibility);
    	mwRowSnoozePuzzleAfter.setVisibility(iVisibility);
	}
	
	// Sound selection
    private void loadSoundDesc()
	{
		// Refreshes both sound buttons on every call, so it can follow either selection.
		mwSound.setText(MediaSupport.toString(MediaSupport.getSoundVisualDescription(mContext, mState.mSound, mState.mSoundType, mState.mSoundChk, mState.mSoundUri, 0)));
		mwPreSound.setText(MediaSupport.toString(MediaSupport.getSoundVisualDescription(mContext, mState.mEaSound, mState.mEaSoundType, mState.mEaSoundChk, mState.mEaSoundUri, 0)));
		// An unshufflable type hides the row and unchecks the box, so saveAndExit stores shuffle
		// as false.
		if (Media.canShuffle(mState.mSoundType))
			mwRowShuffle.setVisibility(View.VISIBLE);
		else
		{
			mwRowShuffle.setVisibility(View.GONE);
			mwShuffle.setChecked(false);
		}
		if (Media.canShuffle(mState.mEaSoundType))
			mwRowPreShuffle.setVisibility(View.VISIBLE);
		else
		{
			mwRowPreShuffle.setVisibility(View.GONE);
			mwPreShuffle.setChecked(false);
		}
		
		((TextView)findViewById(R.id.volumeLabel)).setText(mState.mSoundType == SoundType.VIBRATION_ONLY?getString(R.string.text_strength):getString(R.string.text_volume));
		((TextView)findViewById(R.id.eaVolumeLabel)).setText(mState.mEaSoundType == SoundType.VIBRATION_ONLY?getString(R.string.text_strength):getString(R.string.text_volume));
	}

    // Background
    private View_Color mwBackgroundColor;
    private Button mwBackgroundButton;
	/**
	 * Sends the current background values with ALARMDETAIL as the caller. The result returns as
	 * ACTIVITY_SELECT_BACKGROUND.
	 */
	private final OnClickListener mOnBackgroundClick = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent i = new Intent(Activity_ItemProfile.this, Activity_DialogWallpaper.class);
    		i.putExtra("caller", Activity_DialogWallpaper.CallerDialogWallpaper.ALARMDETAIL.ordinal());
    		i.putExtra("bg", mState.mBg);
    		i.putExtra("bgint", mState.mBgInt);
    		i.putExtra("uiint", mState.mUiInt);
    		startActivityForResult(i, ACTIVITY_SELECT_BACKGROUND);								
		}
	};
    /**
     * Tests mBg in this order: "wallpaper", "internal", a leading '#' for a solid color, then
     * anything else as custom. The color swatch is visible only in the solid case, and
     * getColorFromStr receives the background color resource as its second argument.
     */
    private void loadBgColor()
    {
		if ("wallpaper".equals(mState.mBg))
		{
			mwBackgroundColor.setVisibility(View.GONE);
			mwBackgroundButton.setText(R.string.wallpaper_transparent); 
		}
		else if ("internal".equals(mState.mBg))
		{
			mwBackgroundColor.setVisibility(View.GONE);
			mwBackgroundButton.setText(R.string.wallpaper_internal); 
		}
		else if (mState.mBg.charAt(0) == '#')
		{
			// getColorFromStr turns the '#' string into the swatch color, with the background
			// resource color as its second argument.
			mwBackgroundColor.setVisibility(View.VISIBLE);
			mwBackgroundColor.setColor(Background.getColorFromStr(mState.mBg, getResources().getColor(R.color.background)));
			mwBackgroundButton.setText(R.string.wallpaper_solid); 
		}
		else
		{
			mwBackgroundColor.setVisibility(View.GONE);
			mwBackgroundButton.setText(R.string.wallpaper_custom); 
		}
    }

    // Early Alarm
    private void setEarlyAlarmGroup(boolean isEarlyAlarm)
    {
		if (isEarlyAlarm)
		{
			mwPreAlarmGroup.setVisibility(View.VISIBLE);
			// Moves focus to the pre-alarm sound button when the group opens.
			mwPreSound.requestFocus();
		}
		else
			mwPreAlarmGroup.setVisibility(View.GONE);
    }
}
