/*
 * Shows the app's settings screen and keeps each setting's summary text in step with the stored
 * value. It also opens the dialogs behind the backup, restore and language entries. onCreate
 * inflates the preference XML, loads label/value arrays and routes clicks to onPreferenceClick.
 * That method either starts a separate dialog activity or shows one of the numbered dialogs built
 * in onCreateDialog. Summaries are refreshed in onResume, and some of them again in
 * onSharedPreferenceChanged while the listener is registered between onResume and onPause. Backup
 * and restore share mFileDatabase and mFileBackup, which onCreateDialog sets before backupDb or
 * the restore worker reads them.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.solvinex.android.gentlealarmtrial.Activity_DialogTtsFormat.TTS_MODE;

import java.io.File;

public class Activity_Preferences extends PreferenceActivity 
                                  implements OnSharedPreferenceChangeListener,
                                             OnPreferenceClickListener {
    /**
     * Dialog ids handled by the switch in onCreateDialog and passed to Util.showMyDialog; each
     * case there builds the dialog for one id.
     */
    private static final int      DIALOG_BACKUP                 = 0;
    private static final int      DIALOG_RESTORE                = 1;
    private static final int      DIALOG_BACKUP_SUCCESS         = 2;
    private static final int      DIALOG_RESTORE_SUCCESS        = 3;
    private static final int      DIALOG_RESTORE_FAILURE        = 4;
    private static final int      DIALOG_LOCALE                 = 5;
    /**
     * Both are assigned in the DIALOG_BACKUP and DIALOG_RESTORE cases before any copy starts;
     * backupDb and the restore worker depend on that order.
     */
    private File                  mFileDatabase, mFileBackup;
    /**
     * Written by the restore worker thread and read by its onDone callback to choose between the
     * success and failure dialog.
     */
    private boolean               mRestored;
    /**
     * Paired arrays: each label shares its index with its stored value, so getPrefKey and
     * setSummaryLocale need the value array to be at least as long as the label array.
     */
    private CharSequence          mPuzzleDotsSpeed[],
                                  mPuzzleDotsValues[],
                                  mPuzzleMathDifficulty[],
                                  mPuzzleMathDifficultyValues[],
                                  mLocaleDescriptions[],
                                  mLocaleValues[];
    private Preference            mPrefTTSInfo;
    private Preference_ColorPicker  
                                  mWidgetColorPicker, mWidgetBgColorPicker;
    /**
     * Used only to learn the TTS language support once; the callback passed in onCreate shuts it
     * down after setting the summary.
     */
    private TTS                   mTTS;
    
    /**
     * Builds the dialog for each id. Dialogs wrapped by createDialog are removed again on dismiss,
     * so they are rebuilt with fresh file state, such as a new backup timestamp, each time.
     * DIALOG_BACKUP_SUCCESS, DIALOG_RESTORE_FAILURE and DIALOG_LOCALE are returned without that
     * wrapper.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
        case DIALOG_BACKUP: {
            dlg.setTitle(R.string.pref_db_backup_title);
            dlg.setCancelable(true);
            // Without an app data directory there is nowhere to write, so only an error message
            // with an OK button is shown.
            if (FileData.ensureAppDataDir(this) == null) {
                dlg.setMessage(R.string.error_no_writable_sdcard);
                dlg.setPositiveButton(R.string.button_ok, null );
                dialog = createDialog(dlg.create(), id);
                break;
            }
            mFileDatabase = getDatabasePath("GentleAlarm");
            mFileBackup = FileData.appFile(this, "backup.db");
            // If appFile gives null, no dialog is built and dialog stays null.
            if (mFileBackup != null) {
                if ( !mFileDatabase.exists() ) {
                    dlg.setMessage(R.string.error_no_database);
                    dlg.setPositiveButton(R.string.button_ok, null);
                    dialog = createDialog(dlg.create(), id);
                    break;
                } else if (mFileBackup.exists()) {
                    dlg.setMessage(String.format(
                                  getString(R.string.warning_backup_exists), 
                                  Util.getLogTimeStr(mFileBackup.lastModified())));
                    dlg.setPositiveButton(R.string.button_yes, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            backupDb();
                        }});
                    dlg.setNegativeButton(R.string.button_no, null);
                    dialog = createDialog(dlg.create(), id);
                    break;
                } 
                // No older backup exists, so the copy runs at once without a confirmation. dialog
                // stays null here, and backupDb shows the success dialog itself.
                backupDb();
            }
            break; }
            
        case DIALOG_RESTORE: {
            dlg.setTitle(R.string.pref_db_restore_title);
            dlg.setCancelable(true);
            mFileDatabase = getDatabasePath("GentleAlarm");
            mFileBackup = FileData.appFile(this, "backup.db");
            // The checks run in order and stop at the first true one. A zero-length backup file
            // counts the same as a missing one, so restore never copies an empty file over the
            // database.
            if (    FileData.ensureAppDataDir(this) == null
                    || !mFileBackup.exists() 
                    || mFileBackup.length() == 0) {
                dlg.setMessage(R.string.error_no_backup);
                dlg.setPositiveButton(R.string.button_ok, null );
                dialog = createDialog(dlg.create(), id);
                break;
            }
            dlg.setMessage(String.format(
                           getString(R.string.msg_restore), 
                           Util.getLogTimeStr(mFileBackup.lastModified())));
            dlg.setPositiveButton(R.string.button_yes, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The copy runs through ThreadHandler with a non-cancelable progress dialog.
                    // The alarm notification is cancelled before the database file is replaced.
                    // Preferences and the in-memory database are reloaded only when the copy
                    // reports success.
                    new ThreadHandler(new Runnable() {
                        public void run() {
                            Activity_DialogNotification.cancelAlarmNotification(Activity_Preferences.this);
                            mRestored = FileData.copyFile(mFileBackup, mFileDatabase, true);
                            if (mRestored) {
                                Preferences.loadPreferences(Activity_Preferences.this);
                                App.reloadDb(Activity_Preferences.this);
                            }
                        }})
                        .setOnDone(new Runnable() {
                            public void run() {
                                // The next alarm is rescheduled on both the done path and the
                                // abort path, so scheduling follows whatever database is now in
                                // place; the dialog tells whether the copy succeeded.
                                Alarm.scheduleNextAlarmKeepOngoing(Activity_Preferences.this);
                                Util.showMyDialog(Activity_Preferences.this, mRestored ? DIALOG_RESTORE_SUCCESS : DIALOG_RESTORE_FAILURE);
                            }})
                        .setOnAbort(new Runnable() {
                            // Abort path: the next alarm is still rescheduled, and the failure
                            // dialog is always shown because mRestored may not have been set.
                            public void run() {
                                Alarm.scheduleNextAlarmKeepOngoing(Activity_Preferences.this);
                                Util.showMyDialog(Activity_Preferences.this, DIALOG_RESTORE_FAILURE);
                            }})
                        .showProgressDialog(Activity_Preferences.this, getString(R.string.text_wait), false)
                        .start();
                }});
            dlg.setNegativeButton(R.string.button_no, null);
            dialog = createDialog(dlg.create(), id);
            break; }
            
        case DIALOG_BACKUP_SUCCESS: {
            dlg.setCancelable(true)
               .setMessage(R.string.msg_backup_success)
               .setPositiveButton(R.string.button_ok, null);
            dialog = dlg.create();
            break; }
            
        case DIALOG_RESTORE_SUCCESS: {
            dlg.setCancelable(true)
               .setMessage(R.string.msg_restore_success)
               .setPositiveButton(R.string.button_ok, null);
            dialog = createDialog(dlg.create(), id);
            break; }
            
        case DIALOG_RESTORE_FAILURE: {
            dlg.setCancelable(true)
               .setMessage(R.string.msg_restore_failure)
               .setPositiveButton(R.string.button_ok, null );
            dialog = dlg.create();
            break; }
            
        case DIALOG_LOCALE: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The tapped row index selects the matching code in mLocaleValues, which lines up with
            // mLocaleDescriptions.
            builder.setItems(mLocaleDescriptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Preferences.setVSLocale(Activity_Preferences.this, (String) mLocaleValues[item]);
                    // The language config is applied first, so the date format built next follows
                    // the new language.
                    App.updateConfigLang(Activity_Preferences.this);
                    App.mDateFormat = new UtilDateFormat(Activity_Preferences.this);
                    // Flags the main screen to rebuild itself with the new language.
                    App.mMainScreenMustRestart = true;
                    setResult(RESULT_OK, new Intent());  // Tell Activity_Main to restart.
                    finish();
                    startActivity(new Intent(Activity_Preferences.this, Activity_Preferences.class));   // Restart this Activity
                }
            });
            dialog = builder.create();
            break; }
        }
        return dialog;
    }
    /**
     * Attaches a dismiss listener that calls removeDialog with the same id, so the next request
     * for that id runs onCreateDialog again instead of reusing the old dialog.
     */
    private Dialog createDialog(Dialog dlg, final int id) {
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                removeDialog(id);
            }});
        return dlg;
    }
    
    
    
    /**
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle state) {
        // Orientation and language are set before the XML is inflated, so titles and the resource
        // arrays below come out in the chosen language.
        super.onCreate(state);
        
        setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
        App.updateConfigLang(this);
        
        // Init ressources:
        addPreferencesFromResource(R.xml.preferences);
        Resources res = getResources();
        // Each label array is read next to its value array, matching the pairing rule on the
        // fields above.
        mPuzzleDotsSpeed = res.getTextArray(R.array.puzzle_dots_speed);
        mPuzzleDotsValues = res.getTextArray(R.array.puzzle_dots_speed_values);
        mPuzzleMathDifficulty = res.getTextArray(R.array.puzzle_math_difficulty);
        mPuzzleMathDifficultyValues = res.getTextArray(R.array.puzzle_math_difficulty_values);
        mLocaleDescriptions = res.getTextArray(R.array.locale);
        mLocaleValues = res.getTextArray(R.array.locale_values);
                
        // Set Preferences's EULA via association between Java and XML:
        ((DialogPreference)(findPreference("eula"))).setDialogMessage(Eula.readEula(this));
        
        // Set listeners:
        findPreference("dock").setOnPreferenceClickListener(this);
        findPreference("db_backup").setOnPreferenceClickListener(this);
        findPreference("db_restore").setOnPreferenceClickListener(this);
        findPreference("locale").setOnPreferenceClickListener(this);
        findPreference("nd_screen").setOnPreferenceClickListener(this);
        findPreference("notify").setOnPreferenceClickListener(this);
        findPreference("tts_nightdisplay").setOnPreferenceClickListener(this);
        findPreference("tts_alarm").setOnPreferenceClickListener(this);
        findPreference("tts_dismiss").setOnPreferenceClickListener(this);
        findPreference("widget_date").setOnPreferenceClickListener(this);
        findPreference("widget_launchmode").setOnPreferenceClickListener(this);
        findPreference("yield_ringermode").setOnPreferenceClickListener(this);
        mWidgetColorPicker = (Preference_ColorPicker)findPreference("widget_color");
        mWidgetBgColorPicker = (Preference_ColorPicker)findPreference("widget_bg_color");
        mPrefTTSInfo = findPreference("tts_info");
        
        // TTS:
        mTTS = new TTS(this, false, new Runnable() {
            @Override
            public void run() {
                switch (mTTS.getTTSLangAvailability()) {
                case FULL:
                    mPrefTTSInfo.setSummary(R.string.tts_lang_user);
                    break;
                case ENGLISH_ONLY:
                    mPrefTTSInfo.setSummary(R.string.tts_lang_english);
                    break;
                case NONE:
                    mPrefTTSInfo.setSummary(R.string.tts_lang_none);
                    break;
                }
                mTTS.shutdown();
            }});
        
        // Restrictions:
        if (Util.getSDKVersion() < Build.VERSION_CODES.LOLLIPOP || Util.getSDKVersion() >= Build.VERSION_CODES.M) {
            PreferenceScreen prefScreen = (PreferenceScreen)findPreference("screen_dismiss");
            prefScreen.removePreference(findPreference("override_no_interruptions"));
        }   
        // From Lollipop on, the "categ_notif" category is removed from the "screen_other" screen.
        if (Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            PreferenceScreen prefScreen = (PreferenceScreen)findPreference("screen_other");
            prefScreen.removePreference(findPreference("categ_notif"));
        }        
    }

    
    
    /**
     * @see android.preference.PreferenceActivity#onResume()
     */
    @Override
    protected void onResume() {
        // Settings can change in the dialog activities started from this screen while the listener
        // is unregistered, so every summary is recomputed here before the listener is registered
        // again.
        super.onResume();
        setSummaryLaunchmodes();
        setSummaryRingermode();
        setSummaryPuzzleDotsShowSpeed();
        setSummaryPuzzleDotsPathLength();
        setSummaryPuzzleMathDifficulty();
        setSummaryPuzzleMathCnt();
        setSummaryPuzzleMathTime();    
        setSummaryNotification(); 
        setSummaryTTS(); 
        setSummaryLocale();
        // Pushes the stored widget colors into both color picker preferences so they show the
        // current values.
        mWidgetColorPicker.colorChanged(Preferences.getPrefWidgetColor(this));
        mWidgetBgColorPicker.colorChanged(Preferences.getPrefWidgetBgColor(this));
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    
    
    /**
     * @see android.preference.PreferenceActivity#onPause()
     */
    @Override
    protected void onPause() {      
        super.onPause();
        // Pairs with the registration in onResume, so no change callbacks arrive while the screen
        // is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        Log.setContext(this, false);
    }


    
    /**
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
    public boolean onPreferenceClick(Preference preference) {
        // Dispatches on the preference key. Keys not listed here do nothing, and true is returned
        // in every case to mark the click handled.
        String key = preference.getKey();
        Log.v(getClass(), "onPreferenceClick " + key);
        if ("db_backup".equals(key)) {
            // The backup dialog appears only when both the storage permission check and the media
            // card check pass; restore passes false instead of true to the card check.
            if (Util.hasStoragePermission(this) && FileData.isMediaCardMounted(this, true)) {
                Util.showMyDialog(this, DIALOG_BACKUP);
            }       
        } else if ("db_restore".equals(key)) {
            if (Util.hasStoragePermission(this) && FileData.isMediaCardMounted(this, false)) {
                Util.showMyDialog(this, DIALOG_RESTORE);
            }  
        } else if ("dock".equals(key)) {
            // "dock" and "widget_launchmode" share one chooser activity, which is told the trigger
            // key through the "trigger" extra.
            chooseLaunchmode(key);
        } else if ("yield_ringermode".equals(key)) {
            Intent intent = new Intent(this, Activity_DialogRingerMode.class);
            intent.putExtra("mode", "yield_ringermode");
            startActivity(intent);
        } else if ("widget_launchmode".equals(key)) {
            chooseLaunchmode(key);
        } else if ("nd_screen".equals(key)) {
            startActivity(new Intent(this, Activity_PreferencesNightdisplay.class));
        } else if ("notify".equals(key)) {
            startActivity(new Intent(this, Activity_DialogNotification.class));
        } else if ("widget_date".equals(key)) {
            Intent intent = new Intent(this, Activity_DialogDateFormat.class);
            intent.putExtra("widget", true);
            startActivity(intent);
        } else if ("tts_nightdisplay".equals(key)) {
            Intent intent = new Intent(this, Activity_DialogTtsFormat.class);
            // The TTS format dialog gets the ordinal of the TTS_MODE as an int extra, so it must
            // map the int back using the same enum order.
            intent.putExtra("mode", TTS_MODE.NIGHTDISPLAY.ordinal());
            startActivity(intent);
        } else if ("tts_alarm".equals(key)) {
            Intent intent = new Intent(this, Activity_DialogTtsFormat.class);
            intent.putExtra("mode", TTS_MODE.ALARM.ordinal());
            startActivity(intent);
        } else if ("tts_dismiss".equals(key)) {
            Intent intent = new Intent(this, Activity_DialogTtsFormat.class);
            intent.putExtra("mode", TTS_MODE.DISMISS.ordinal());
            startActivity(intent);
        } else if ("locale".equals(key)) {
            Util.showMyDialog(this, DIALOG_LOCALE);
        }
        return true;
    }
    private void chooseLaunchmode(String trigger) {
        Intent intent = new Intent(this, Activity_DialogLaunchMode.class);
        intent.putExtra("trigger", trigger);
        startActivity(intent);
    }
  
    
    
    /**
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
                                          String key) {
        // Only the puzzle summaries are refreshed here. Changes to other keys are handled in
        // onResume, except "debug", which resets the log context, and "debugchoice", which flags
        // the main screen to restart.
        if ("captcha_show_speed".equals(key)) {
            setSummaryPuzzleDotsShowSpeed();
        } else if ("captcha_path_length".equals(key)) {
            setSummaryPuzzleDotsPathLength();
        } else if ("math_diff".equals(key)) {
            setSummaryPuzzleMathDifficulty();
        } else if ("math_cnt".equals(key)) {
            setSummaryPuzzleMathCnt();
        } else if ("math_time".equals(key)) {
            setSummaryPuzzleMathTime();
        } else if ("debug".equals(key)) {
            Log.setContext(this, false);
        } else if ("debugchoice".equals(key)) {
            App.mMainScreenMustRestart = true;
        }
    }

    /**
     * Maps the stored ringer mode 0, 1 or 2 to its text; any other value leaves the summary as it
     * was.
     */
    private void setSummaryRingermode() {     
        Preference pref = findPreference("yield_ringermode");
        if (pref == null) {
            return;
        }    
        switch (Preferences.getPrefYieldRingermode(this)) {
        case 0:
            pref.setSummary(R.string.pref_ringer_mode_0);
            break;
        case 1:
            pref.setSummary(R.string.pref_ringer_mode_1);
            break;
        case 2:
            pref.setSummary(R.string.pref_ringer_mode_2);
            break;
        }
    }
    
    /**
     * The stored int is used as an index into LaunchMode.values(), so a value outside the enum
     * range throws. The widget switch has no NEVER case, so a stored NEVER there leaves its
     * summary unchanged.
     */
    private void setSummaryLaunchmodes() {     
        Preference pref = findPreference("dock");
        if (pref != null) {
            switch (Preferences.LaunchMode.values()[Preferences.getPrefDock(this)]) {
            case NEVER:
                pref.setSummary(R.string.pref_dock_0);
                break;
            case MAIN:
                pref.setSummary(R.string.pref_dock_1);
                break;
            case NIGHT:
                pref.setSummary(R.string.pref_dock_2);
                break;
            case NIGHT_FROM_20_TO_6:
                pref.setSummary(R.string.pref_dock_3);
                break;
            }
        }    
        pref = findPreference("widget_launchmode");
        if (pref != null) {
            switch (Preferences.LaunchMode.values()[Preferences.getPrefWidgetLaunchmode(this)]) {
            case MAIN:
                pref.setSummary(R.string.pref_widget_1);
                break;
            case NIGHT:
                pref.setSummary(R.string.pref_widget_2);
                break;
            case NIGHT_FROM_20_TO_6:
                pref.setSummary(R.string.pref_widget_3);
                break;
            }
        }
    }
    
    /**
     * Shows the label for the stored speed, found by getPrefKey through the paired speed arrays,
     * inside the summary format string.
     */
    private void setSummaryPuzzleDotsShowSpeed() {
        Preference pref = findPreference("captcha_show_speed");
        if (pref != null) {
            pref.setSummary(String.format(getString(R.string.pref_puzzle_dots_show_speed_summary), getPrefKey(mPuzzleDotsSpeed, mPuzzleDotsValues, Preferences.getXMLPrefPuzzleDotsShowSpeed(this))));
        }
    }
    private void setSummaryPuzzleDotsPathLength() {
        Preference pref = findPreference("captcha_path_length");
        if (pref != null) {
            pref.setSummary(String.format(getString(R.string.pref_puzzle_dots_path_length_summary), Preferences.getXMLPrefPuzzleDotsPathLength(this)));
        }
    }
    /**
     * The difficulty label alone is the summary; an unmatched value shows "-".
     */
    private void setSummaryPuzzleMathDifficulty() {
        Preference pref = findPreference("math_diff");
        if (pref != null) {
            pref.setSummary(getPrefKey(mPuzzleMathDifficulty, mPuzzleMathDifficultyValues, Preferences.getXMLPrefPuzzleMathDifficulty(this)));
        }
    }
    private void setSummaryPuzzleMathCnt() {
        Preference pref = findPreference("math_cnt");
        if (pref != null) {
            pref.setSummary(String.format(getString(R.string.pref_puzzle_math_cnt_summary), Preferences.getXMLPrefPuzzleMathCnt(this)));
        }
    }
    private void setSummaryPuzzleMathTime() {
        Preference pref = findPreference("math_time");
        if (pref != null) {
            pref.setSummary(String.format(getString(R.string.pref_puzzle_math_time_summary), Preferences.getXMLPrefPuzzleMathTime(this)));
        }
    }
    /**
     * The stored notification mode is an ordinal of NotificationMode, with the same range rule as
     * the launch modes.
     */
    private void setSummaryNotification() {
        Preference pref = findPreference("notify");
        if (pref != null) {
            switch (Preferences.NotificationMode.values()[Preferences.getPrefNotifMode(this)]) {
            case ALWAYS:
                pref.setSummary(R.string.pref_notify_detail_0);
                break;
            case ONLY24HR:
                pref.setSummary(R.string.pref_notify_detail_1);
                break;
            case RIGHT:
                pref.setSummary(R.string.pref_notify_detail_2);
                break;
            case NEVER:
                pref.setSummary(R.string.pref_notify_detail_3);
                break;
            case ONLY12HR:
                pref.setSummary(R.string.pref_notify_detail_4);
                break;
            }
        }
    }
    /**
     * All three keys must exist on the screen, because the helper below uses the Preference
     * without a null check.
     */
    private void setSummaryTTS() {
        setSummaryTTS(findPreference("tts_nightdisplay"), Preferences.getPrefTtsMsgNightdisplay(this));
        setSummaryTTS(findPreference("tts_alarm"), Preferences.getPrefTtsMsgAlarm(this));
        setSummaryTTS(findPreference("tts_dismiss"), Preferences.getPrefTtsMsgDismiss(this));
    }
    private void setSummaryTTS(Preference pref, final String msg) {
        // An empty message means that announcement is off, so the localized "disabled" text is
        // shown instead of a blank summary.
        pref.setSummary("".equals(msg) ? getString(R.string.text_disabled) : msg);
    }
    private void setSummaryLocale() {
        // Finds the stored locale code in mLocaleValues and shows the description at the same
        // index; with no match the summary is left unchanged.
        final String locale = Preferences.getVSLocale(this);
        for (int i = 0; i < mLocaleValues.length; i++) {
            if (mLocaleValues[i].equals(locale)) {
                findPreference("locale").setSummary(mLocaleDescriptions[i]);
                break;
            }
        }
    }
    
    /**
     * Returns the label whose paired value, parsed as an int, equals value. For example, labels
     * {"Slow","Fast"} with values {"1","2"} and value 2 give "Fast"; a value of 3 gives "-". Each
     * value entry must parse as an int, or parseInt throws.
     */
    private String getPrefKey(final CharSequence keys[], final CharSequence values[], final int value) {
        for (int i = 0; i < keys.length; i++) {
            if (value == Integer.parseInt((String)values[i])) {
                return (String)keys[i];
            }
        }
        return "-";     
    }
    
    /**
     * Copies the database to the backup file, then runs Preferences.savePreferences; both steps
     * run only after the copy reports success. When the copy fails, no dialog is shown.
     */
    private void backupDb() {
        if (FileData.copyFile(mFileDatabase, mFileBackup, true)) {
            Preferences.savePreferences(this);
            Util.showMyDialog(Activity_Preferences.this, DIALOG_BACKUP_SUCCESS);
        }
    }
}
