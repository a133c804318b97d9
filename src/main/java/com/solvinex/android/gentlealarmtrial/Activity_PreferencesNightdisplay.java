/*
 * Shows the night display settings screen and keeps its summaries in step with the stored
 * preferences. onCreate loads the screen from XML and removes entries that do not apply to the
 * running SDK level. Two entries open separate dialog activities, which store their choice while
 * this screen is paused; onResume then re-reads those values and refreshes the summaries. Between
 * onResume and onPause a shared-preference listener updates the flight mode summaries and sets a
 * restart flag. The back key turns that flag into the activity result.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;

public class Activity_PreferencesNightdisplay extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	/**
	 * Last display mode shown in the summary; onResume compares the stored value against it so the
	 * summary is redrawn only after the mode dialog changed it.
	 */
	private Preferences.NightDisplayMode mDisplayMode;
	/**
	 * Ringer mode as 0, 1 or 2; it is only read and shown below Lollipop.
	 */
	private int mSilentMode;
	/**
	 * Set by onSharedPreferenceChanged for the status and battery_10 keys, and read when back is
	 * pressed to pick the result code.
	 */
	private boolean mRestartNightdisplay;
	/**
	 * Taken from the "unlock" extra; below HONEYCOMB_MR2 it makes onResume disable the keyguard
	 * and onPause enable it again.
	 */
	private boolean mKeepUnlocked;
	/**
	 * -1 means no keyguard handle is held; otherwise it holds the value returned by
	 * disableKeyguard.
	 */
	private int mKeyguardId;
	/**
	 * Taken from the "brightness" extra; 0 or a missing extra leaves the window brightness
	 * unchanged.
	 */
	private int mBrightness;

	/**
	 * Id passed to Util.showMyDialog by the flight mode listener and matched in onCreateDialog.
	 */
	private final int DIALOG_FLIGHTMODE_SDK17 = 1;	

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dlg = null;
		switch (id) {
			case DIALOG_FLIGHTMODE_SDK17:
				dlg = new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.pref_flightmode_title, R.string.info_nightdisplay_flightmode_sdk17_not_rooted); 
				dlg = createDialog(dlg, id, null);
				break;
		}
		return dlg;
	}
	
	/**
	 * With a non-null section that Dialog_Info.willBeShown rejects, null is returned instead of
	 * the dialog. Otherwise a dismiss listener calls removeDialog(id), so the dialog is built
	 * again next time instead of reused.
	 */
	private Dialog createDialog(Dialog dlg, final int id, final Dialog_Info.Info section) {
		if (section != null && Dialog_Info.willBeShown(this, section) == false) {
			dlg = null;
		}
		else {
			dlg.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(id);
				}
			});
		}
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Set before the first onResume, so onPause never re-enables the keyguard without a
		// handle.
		mKeyguardId = -1;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBrightness = extras.getInt("brightness",0);
			if (mBrightness > 0) {
				App.setDisplayHardwareBrightness(mBrightness, getWindow());
			}
			mKeepUnlocked = extras.getBoolean("unlock",false);
		}
		
		addPreferencesFromResource(R.xml.nightdisplay);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
				
		mDisplayMode = Preferences.getPrefNightmodeDisplay(this);
		setSummaryDisplayMode();
		findPreference("nm_display").setOnPreferenceClickListener(this);
		findPreference("nd_ringermode").setOnPreferenceClickListener(this);

		PreferenceCategory categGeneral = (PreferenceCategory)findPreference("nd_general");
		PreferenceCategory categBattery = (PreferenceCategory)findPreference("nd_battery");
		
		// Below Lollipop, priority is removed and the ringer and flight mode entries stay. From
		// Lollipop the ringer, mute and both flight mode entries are removed, and then alarmsonly
		// is removed below M and priority from M on.
		if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) {
			categGeneral.removePreference(findPreference("priority"));
			mSilentMode = Preferences.getPrefNightmodeRingermode(this);
			setSummaryFlightmode();
			setSummarySilentMode();
			// On SDK 17 and later without root, mFlightmodeSDK17 blocks turning either flight mode
			// box on.
			if (Util.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && App.isDeviceRooted() == false) {
				findPreference("flightmode").setOnPreferenceChangeListener(mFlightmodeSDK17);
				findPreference("battery_25_flightmode").setOnPreferenceChangeListener(mFlightmodeSDK17);
			}
		}
		else {
			categGeneral.removePreference(findPreference("nd_ringermode"));
			categGeneral.removePreference(findPreference("mute_notifications"));
			categGeneral.removePreference(findPreference("flightmode"));
			categBattery.removePreference(findPreference("battery_25_flightmode"));
			if (Util.getSDKVersion() < Build.VERSION_CODES.M) {
				categGeneral.removePreference(findPreference("alarmsonly"));
			}
			else {
				categGeneral.removePreference(findPreference("priority"));
			}
		}
	}
		    
	@Override
	protected void onResume() {
		super.onResume();
		if (mKeepUnlocked && Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Log.d(getClass(), "onResume disable keyguard");
			mKeyguardId = App.mWakeLock.disableKeyguard(this);
		}
		// The dialogs started in onPreferenceClick write these preferences, so they are read again
		// on every resume.
		Preferences.NightDisplayMode mode = Preferences.getPrefNightmodeDisplay(this);
		if (mode != mDisplayMode) {
			mDisplayMode = mode;
			setSummaryDisplayMode();
		}
		if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) {
			int silentMode = Preferences.getPrefNightmodeRingermode(this);
			if (silentMode != mSilentMode) {
				mSilentMode = silentMode;
				setSummarySilentMode();
			}
			setSummaryFlightmode();
		}
		// The listener is registered only while in the foreground and is paired with the
		// unregister call in onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);       
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mKeepUnlocked && Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Log.d(getClass(), "onResume enable keyguard");
			// The keyguard is enabled only if a handle was obtained, and the returned value is
			// stored back in mKeyguardId.
			if (mKeyguardId != -1) {
				mKeyguardId = App.mWakeLock.enableKeyguard(mKeyguardId);
			}
		}
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		Log.v(getClass(), "onPreferenceClick " + key);
		if ("nm_display".equals(key)) {
			startActivity(new Intent(this, Activity_DialogNightdisplayMode.class));
		}
		else if ("nd_ringermode".equals(key)) {
			Intent intent = new Intent(this, Activity_DialogRingerMode.class);
			// The preference key goes to the ringer mode dialog as its "mode" extra.
			intent.putExtra("mode", "nd_ringermode");
			startActivity(intent);
		}
		return true;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("nightdisplay_status".equals(key)) {
			mRestartNightdisplay = true;
		}
		else if ("battery_10".equals(key)) {
			mRestartNightdisplay = true;			
		}
		else if ("battery_25_flightmode".equals(key) || "flightmode".equals(key)) {
			setSummaryFlightmode();			
		}
	}   	

    /**
     * Below Lollipop, sets both flight mode summaries. On SDK 17 or later, a red note is added
     * only to the summary whose box is checked. For example, on SDK 19 with flightmode on and
     * battery_25_flightmode off, flightmode shows the "on" text plus the red sdk18 note, and the
     * battery entry shows its plain text.
     */
    private void setSummaryFlightmode() {
    	int sdk = Util.getSDKVersion();
    	if (sdk < Build.VERSION_CODES.LOLLIPOP) {
    		CharSequence msgFlightmode1;
    		if (Preferences.getXMLPrefFlightmode(this)) {
    			msgFlightmode1 = getString(R.string.pref_flightmode_summary_on);
    		}
    		else {
    			msgFlightmode1 = getString(R.string.pref_flightmode_summary_off);
    		}
    		CharSequence msgFlightmode2 = getString(R.string.pref_battery_25_flightmode);
    		if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    			SpannableString addStr;
    			if (sdk == Build.VERSION_CODES.JELLY_BEAN_MR1) {
    				addStr = new SpannableString(" " + getString(R.string.pref_nightdisplay_flightmode_sdk17_rooted));
    			}
    			else {
    				addStr = new SpannableString(" " + getString(R.string.pref_nightdisplay_flightmode_sdk18_rooted));
    			}
    			// The span covers the whole added string, including its leading space.
    			addStr.setSpan(new ForegroundColorSpan(Color.RED), 0, addStr.length(), 0);
    			if (Preferences.getXMLPrefFlightmode(this)) {
    				msgFlightmode1 = TextUtils.concat(msgFlightmode1, addStr);
    			}
    			if (Preferences.getXMLPrefBattery25Flightmode(this)) {
    				msgFlightmode2 = TextUtils.concat(msgFlightmode2, addStr);
    			}
    		}
        	findPreference("flightmode").setSummary(msgFlightmode1);
        	findPreference("battery_25_flightmode").setSummary(msgFlightmode2);
    	}
    }
    
	/**
	 * Maps the cached display mode to its title string; any mode without a case leaves the summary
	 * unchanged.
	 */
	private void setSummaryDisplayMode() {
		Preference pref = findPreference("nm_display");
		if (pref != null) {
			switch (mDisplayMode) {
				case AFTER_DELAY:
					pref.setSummary(getString(R.string.nightdisplay_0_title));
					break;
				case STAY_ON:
					pref.setSummary(getString(R.string.nightdisplay_1_title));
					break;
				case TOUCH:
					pref.setSummary(getString(R.string.nightdisplay_2_title));
					break;	
				case STAY_ON_SCREENBURN:
					pref.setSummary(getString(R.string.nightdisplay_3_title));
					break;
				case KEEP_ALIVE:
					pref.setSummary(getString(R.string.nightdisplay_5_title));
					break;
			}
		}
	}

	private void setSummarySilentMode() {
		if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP) {
			Preference pref = findPreference("nd_ringermode");
			if (pref != null) {
				// Values other than 0, 1 and 2 leave the previous summary in place.
				switch (mSilentMode) {
					case 0:
						pref.setSummary(getString(R.string.pref_nd_ringermode_0));
						break;
					case 1:
						pref.setSummary(getString(R.string.pref_nd_ringermode_1));
						break;
					case 2:
						pref.setSummary(getString(R.string.pref_nd_ringermode_2));
						break;
				}
			}
		}
	}

    // Without root, flight mode cannot be switched on SDK 17+: show info and keep the box unchecked
    private final OnPreferenceChangeListener mFlightmodeSDK17 = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
        	if (newValue instanceof Boolean && (Boolean)newValue == true) {
        		Util.showMyDialog(Activity_PreferencesNightdisplay.this, DIALOG_FLIGHTMODE_SDK17);
        		((CheckBoxPreference)preference).setChecked(false);
        	}
        	return false;
        }
    };    
    
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// result 1 asks the caller to restart the night display
    		if (mRestartNightdisplay) {
    			setResult(1);
    		}
    		else {
    			setResult(RESULT_OK);
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }    
}
