/*
 * Runs the main screen of an alarm clock: it shows the time and the next scheduled alarm, lets the
 * user switch alarms on or off, shift, skip or reactivate the next alarm, and dismiss one that is
 * ringing. Startup work is a resumable chain in doTask, driven by step and dialog flags. Each step
 * either finishes at once or starts a background AsyncTask or a managed dialog, and that task or
 * dialog calls doTask again when it is done. State is shared through static App members (database
 * adapter, license object, display toolbox), Preferences, and the fields mAlarm and mCalendar.
 * setLayout binds the views; onResume reloads the alarm, registers a time-tick receiver and inits
 * the display; onPause unregisters the receiver.
 */
package com.solvinex.android.gentlealarmtrial;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoto.sleepbot.extras.SleepBotConnect;
import com.solvinex.android.gentlealarmtrial.App.Distribution;
import com.solvinex.android.gentlealarmtrial.Dialog_Info.Info;
import com.solvinex.android.gentlealarmtrial.Display.DisplayID;
import com.solvinex.android.gentlealarmtrial.Display.OnSettingChangedListener;
import com.solvinex.android.gentlealarmtrial.Display.ToolButton;
import com.solvinex.android.gentlealarmtrial.ToastManager.Hint;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

/**
 * Also serves as the license-agreement callback, so the startup chain can resume after the user
 * accepts.
 */
public class Activity_Main extends Activity implements Eula.OnEulaAgreedTo
{
	/**
	 * Ids for managed dialogs, passed to Util.showMyDialog and turned into dialogs by
	 * onCreateDialog; each id must match one case there or no dialog is built.
	 */
	private final int DIALOG_TRIAL = 1;
	private final int DIALOG_INSTALL = 2;
	private final int DIALOG_UPDATE_INSTALLED = 3;
	private final int DIALOG_SOLVINEX = 4;
	private final int DIALOG_RESTORE = 6;
	private final int DIALOG_RESTORE_SUCCESS = 7;
	private final int DIALOG_RESTORE_FAILURE = 8;
	private final int DIALOG_PROMPT_KEY = 9;
	private final int DIALOG_INSTALL_SDCARD = 10;
	private final int DIALOG_INVALID_DB = 11;
	private final int DIALOG_POWER_CONFIRM = 12;
	private final int DIALOG_DISMISS_ALARM = 13;
	private final int DIALOG_SKIP_NEXT_ALARM = 14;
	private final int DIALOG_CAPTCHA_DISMISS = 15;
	private final int DIALOG_CAPTCHA_POWER = 16;
	private final int DIALOG_KEY_WRONG = 17;
	private final int DIALOG_DOWNLOAD_SOUNDS = 18;
	private final int DIALOG_DOWNLOAD_WIDGET = 19;
	private final int DIALOG_PUSH_MESSAGE = 20;
	private final static int DIALOG_LOLLIPOP_INTERRUPTIONS = 22;
	/**
	 * Also used as the request code for the runtime storage-permission request, and matched again
	 * in onRequestPermissionsResult.
	 */
	private final static int DIALOG_PERMISSIONS = 23;

	/**
	 * Item ids for options-menu entries added in code; onOptionsItemSelected tells them apart from
	 * the inflated R.menu.main items.
	 */
	private final static int MENU_UNLOCK = 9999;
	private final static int MENU_DOWNLOAD_WIDGET = 9998;
	private final static int MENU_DOWNLOAD_SOUNDS = 9997;

	/**
	 * Shared dismiss/cancel callback for the startup dialogs, so closing any of them moves the
	 * doTask chain on to its next step.
	 */
	private final Runnable mDoTask = new Runnable()
	{
		@Override
		public void run()
		{
			doTask();
		}
	};

	/**
	 * Fades the screen-lock toggle to 20% opacity over one second; fillAfter keeps it faded until
	 * a touch resets it.
	 */
	private final Runnable mDimScreenLockIcon = new Runnable()
	{
		@Override
		public void run()
		{
			Animation mAnimAlpha = new AlphaAnimation(1.0f, 0.2f);
			mAnimAlpha.setDuration(1000);
			mAnimAlpha.setFillAfter(true);
			mwBtnScreenMode.startAnimation(mAnimAlpha);
		}
	};

	/**
	 * Closes the skip-alarm confirmation if nobody answers; it is posted 5 s after the dialog
	 * opens. It catches everything because the dialog may already be gone when it runs.
	 */
	private final Runnable mCancelDialog = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				dismissDialog(DIALOG_SKIP_NEXT_ALARM);
				removeDialog(DIALOG_SKIP_NEXT_ALARM);
			}
			catch (Throwable t)
			{
				// do nothing
			}
		}
	};

	/**
	 * Handles a tap on the next-alarm area by building a command list. mCmd runs parallel to the
	 * item labels, so the chooser's click position indexes straight into it.
	 */
	private final OnClickListener mOnAlarmTimeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Does nothing while the display is in toolbox (customization) mode or when
			// checkAction refuses because the app has expired.
			if (!App.mDisplay.isToolboxMode() && checkAction())
			{
				CharSequence[] items;
				int cntSkipped = App.mDb.getSkipTimesCountForUser();

				// build menu
				if (mAlarm.getAlarmId() == -1)
				{
					items = new CharSequence[1];
					items[0] = getString(R.string.menu_reactivate);
					mCmd = new AlarmCmd[1];
					mCmd[0] = AlarmCmd.REACT;
				}
				else
				{
					// len counts the entries kept: 4 base commands, minus the shift and skip
					// entries while an alarm is ringing. If anything is skipped, reactivate goes
					// at index len. Examples: not ringing with 2 skipped gives 5 entries; ringing
					// with skipped gives edit alarm, edit profile, reactivate; ringing with none
					// gives just the two edit entries.
					int len = 4;
					items = new CharSequence[5];
					items[0] = getString(R.string.context_edit_alarm);
					items[1] = getString(R.string.context_edit_profile);
					items[2] = getString(R.string.context_skip_alarm);
					items[3] = getString(R.string.context_shift_alarm);
					items[4] = ""; // reserve a slot for reactivation
					mCmd = new AlarmCmd[5];
					mCmd[0] = AlarmCmd.EDIT_A;
					mCmd[1] = AlarmCmd.EDIT_P;
					mCmd[2] = AlarmCmd.SKIP;
					mCmd[3] = AlarmCmd.SHIFT;
					// Placeholder filling the reserved fifth slot; it is overwritten by REACT or
					// cut off by the trim below.
					mCmd[4] = AlarmCmd.SHIFT;
					if (isAlarmOngoing()) len -= 2;
					if (cntSkipped != 0)
					{
						items[len] = getString(R.string.menu_reactivate);
						mCmd[len] = AlarmCmd.REACT;
						len++;
					}
					// Trims both arrays to len so the dialog shows no empty reserved slot and the
					// indexes stay aligned.
					if (len < items.length)
					{
						CharSequence[] tmpItems = new CharSequence[len];
						AlarmCmd[] tmpCmd = new AlarmCmd[len];
						System.arraycopy(items, 0, tmpItems, 0, len);
						System.arraycopy(mCmd, 0, tmpCmd, 0, len);
						items = tmpItems;
						mCmd = tmpCmd;
					}
				}

				// With no alarm and nothing skipped the chooser would be empty, so the alarm list
				// opens instead.
				if (mAlarm.getAlarmId() == -1 && cntSkipped == 0)
				{
					// no alarm -> alarm list
					startActivity(new Intent(Activity_Main.this, Activity_ListAlarms.class));
				}
				else
				{
					new AlertDialog.Builder(Activity_Main.this).setTitle("").setItems(
							items,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int item)
								{
									final AlarmCmd cmd = mCmd[item];
									// Any command turns alarms back on first, so the chosen action
									// takes effect even if power was off.
									Preferences.setVSPower(Activity_Main.this, true);
									updatePowerButton();
									if (cmd == AlarmCmd.REACT)
									{
										// reactivate
										App.mDb.purgeSkipTimesForUser();
										scheduleNextAlarmAndLoad();
										mwNextAlarmLayout.startAnimation(mAnimCancel);
									}
									else if (cmd == AlarmCmd.SHIFT)
									{
										quickchangeAlarm();
									}
									else if (cmd == AlarmCmd.SKIP)
									{
										skipNextAlarmDialog();
									}
									else
									{
										// The edit commands read the alarm row. If the cursor is
										// not on a first row the id was not found, and only an
										// error is logged.
										DbAdapter.AlarmDetailCursor cursor = App.mDb.getAlarmDetails(mAlarm.getAlarmId());
										if (cursor.isFirst())
										{
											if (cmd == AlarmCmd.EDIT_A)
											{
												Intent i = new Intent(Activity_Main.this, Activity_ItemAlarm.class);
												i.putExtras(App.mDb.setBundleAlarm(mAlarm.getAlarmId(), cursor));
												startActivity(i);
											}
											else
											{
												DbAdapter.ProfileCursor cursorProfile = App.mDb.getProfiles(cursor
														.getColProfileId());
												// Opens the profile editor only if the alarm's
												// profile row exists; the cursor is closed either
												// way.
												if (!cursorProfile.isAfterLast())
												{
													Intent i = new Intent(Activity_Main.this,
															Activity_ItemProfile.class);
													i.putExtras(App.mDb.setBundleProfile(cursorProfile.getColId(),
															cursorProfile));
													startActivity(i);
												}
												cursorProfile.close();
											}
										}
										else
										{
											Log.e(getClass(), null, new RuntimeException("onSingleTapUp id="
													+ mAlarm.getAlarmId() + " not found"));
										}
										cursor.close();
									}
								}
							}).create().show();
				}
			}
		}
	};

	private View mwNextAlarmLayout;
	private View mwNextAlarmIcon;
	private TextView mwNextAlarm1;
	private TextView mwNextAlarm2;
	private TextView mwNextAlarm3;
	private View mwBtnScreenMode;
	private ImageButton mwMenuPower;
	private TextView mwVersion;
	private TextView mwTextNextAlarm;
	private TextView mwNextAlarmProfile;
	private TextView mwNextAlarmSkipped;
	private Button mwButtonDismiss;
	private EditText mwEditKey;
	private ClockView mwClock;

	/**
	 * Dismiss puzzle currently showing, kept so onPause can cancel it and its callbacks can clear
	 * it.
	 */
	private Dialog mPuzzle;
	private ProgressDialog mProgressDialog;
	private Alarm mAlarm;
	private Calendar mCalendar;
	private BroadcastReceiver mTimeTickReceiver;
	private Handler mHandler;
	private Animation mAnimCancel;
	private AdViewAdmob mAdView;
	/**
	 * Version numbers from the update check; replaced by checkVersion on the background thread and
	 * read in UpdateTask.onPostExecute.
	 */
	private VersionInfo mOnlineVersion;

	public enum AlarmCmd
	{
		SHIFT, EDIT_A, EDIT_P, SKIP, REACT
	}

	/**
	 * Commands matching the items of the most recent next-alarm chooser, by position.
	 */
	private AlarmCmd[] mCmd;

	/**
	 * Set when the launching intent asked the activity to exit; layout rebuilds and onResume work
	 * are skipped meanwhile.
	 */
	private boolean mExiting;
	private boolean mDatabaseRestored;
	/**
	 * Forces the unlock menu entry to appear even when licensed; set by the long press on the
	 * night-display button, cleared after a license check.
	 */
	private boolean mShowLicenseMenu;
	/**
	 * True between onResume and onPause; UpdateTask only shows its toasts while this is set.
	 */
	private boolean mUIVisible;
	/**
	 * Lets background tasks that finish after onDestroy skip their UI work.
	 */
	private boolean mOnDestroyCalled;

	// pending steps of doTask()
	private boolean mTaskInit;
	/**
	 * Startup steps still to do. onCreate sets mTaskInit, and the init step sets the others from
	 * the App feature flags.
	 */
	private boolean mTaskCheckUpdate;
	private boolean mTaskCheckLicense;
	private boolean mTaskStartUI;

	/**
	 * Pending startup dialogs. The startUI step sets them, and each one is cleared just before its
	 * dialog is shown so a re-entry of doTask moves past it.
	 */
	private boolean mDialogTrial;
	private boolean mDialogInvalidDb;
	private boolean mDialogSolvinexShop;
	private boolean mDialogRestoreBackup;
	private boolean mDialogWelcome;
	private boolean mDialogInstallSDcard;
	private boolean mDialogDownloadWidget;
	private boolean mDialogPushMessages;
	private boolean mDialogLollipopInterruptions;
	private boolean mDialogPermissions;

	/**
	 * Whether the user guide still has to open after the dialogs; it opens only once, since the
	 * preference is set when it starts.
	 */
	private boolean mShowUserguide;

	/**
	 * Push message read by loadOnlineConfiguration on a background thread and shown by the
	 * DIALOG_PUSH_MESSAGE case. mPushMessageIdx is stored as the last seen index when the user
	 * picks "show never".
	 */
	private String mPushMessageTitle;
	private String mPushMessageData;
	private int mPushMessageIdx;

	// ======================================================================
	// Dialogs

	private void showProgress(final String msg)
	{
		// Creates a new progress dialog each time; showProgressEnd cancels only the last one
		// created.
		mProgressDialog = new ProgressDialog(Activity_Main.this);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	private void showProgressEnd()
	{
		if (mProgressDialog != null) mProgressDialog.cancel();
	}

	/**
	 * Displays a sequence of tasks. The trivial tasks are grouped together in
	 * one "doTask" call whilst the UI related tasks and the ones where the app
	 * would break are done in separate steps which call back into this method
	 * again for the next step.
	 */
	private void doTask()
	{
		// Init step: it sets the later step flags, moves an old log file into the app directory,
		// then starts loading the online configuration. It clears mTaskInit before that, so the
		// callback's re-entry goes past this block.
		if (mTaskInit)
		{
			Log.d(getClass(), "doTask init");
			mTaskStartUI = true;
			mTaskCheckUpdate = App.USE_UPDATE_SERVER_APP;
			mTaskCheckLicense = App.USE_PAYPAL_KEY_SERVER;

			if (isFinishing()) return;

			// move old log from root of sdcard
			if (FileData.isMediaCardMounted(this, true))
			{
				final File fileOld = new File("/sdcard/solvinex_ga.log");
				if (fileOld.exists())
				{
					final File fileNew = FileData.appFile(this, "gentlealarm.log");
					if (fileNew != null) FileData.moveFile(fileOld, fileNew, false);
				}
			}
			mTaskInit = false;

			// load the online configuration in the background; it calls back
			// into doTask when done
			Log.d(getClass(), "doTask background process");
			// If the download started, ConfigurationTask calls doTask again when done; offline,
			// the chain goes straight on to the license step.
			if (loadOnlineConfigurationInBackground()) return;

			// fall through
		}

		// The license step runs only when the key-server flag is on; LicenseTask calls doTask
		// again after it finishes.
		if (mTaskCheckLicense && App.USE_PAYPAL_KEY_SERVER)
		{
			Log.d(getClass(), "doTask license");
			mTaskCheckLicense = false;
			if (checkLicenseInBackground()) return;

			// fall through
		}

		if (mTaskStartUI)
		{
			Log.d(getClass(), "doTask startUI");
			mTaskStartUI = false;

			// collect the dialogs that could be shown and then nest them
			// below...
			mDialogTrial = true;
			// The shop dialog appears to about one in five users who are neither new nor just
			// updated, since nextInt(5) returns 0 for one of its five values.
			mDialogSolvinexShop = App.SHOW_SOLVINEX_ADS && !App.mIsNewInstall && !App.mIsUpdate
					&& new Random().nextInt(5) == 0;
			mDialogWelcome = true;
			// The interruptions note applies only to SDK versions from LOLLIPOP up to but not
			// including M, and only while its info section is still flagged to show.
			mDialogLollipopInterruptions = Util.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP && // lollipop
					Util.getSDKVersion() < Build.VERSION_CODES.M && // not on marshmallow
					Dialog_Info.getBoolInfoRetained(this, Info.lollipop_interruptions);
			mDialogInvalidDb = !App.mDbValid;
			mDialogRestoreBackup = false;
			mDialogDownloadWidget = App.DISTRO != Distribution.AMAZON && !App.mIsNewInstall && !App.mIsUpdate
					&& !VersionInfo.isWidgetInstalled(this);
			// The external-storage note is only offered along with the widget offer.
			mDialogInstallSDcard = mDialogDownloadWidget && Util.isInstalledOnExternal(this);
			mDialogPermissions = !Util.hasStoragePermission(this);

			mShowUserguide = !Preferences.getVSUserguideShown(this);
		}

		// dialog functions nested. they remove themselves as a first step. if
		// they have a callback, they call back to doTask.
		if (mDialogInvalidDb)
		{
			// database unusable; it gets deleted when the dialog is dismissed
			Log.e(getClass(), null, new RuntimeException("invalid db"));
			mDialogInvalidDb = false;
			// Dismissing this dialog deletes the database and calls doTask again, which goes on to
			// the trial dialog.
			Util.showMyDialog(this, DIALOG_INVALID_DB);
		}
		else if (mDialogTrial)
		{
			Log.i(getClass(), "trial");
			mDialogTrial = false;
			Util.showMyDialog(this, DIALOG_TRIAL);
		}
		else if (mDialogPermissions)
		{
			// mDialogPermissions is not cleared here; onRequestPermissionsResult clears it and, on
			// grant, calls doTask again.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.msg_permission_storage));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					VersionedCode.getInstance().requestPermissions(Activity_Main.this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, DIALOG_PERMISSIONS);
				}
			});
			builder.create().show();
		}
		else if (mDialogLollipopInterruptions)
		{
			Log.i(getClass(), "lollipop");
			mDialogLollipopInterruptions = false;
			Util.showMyDialog(this, DIALOG_LOLLIPOP_INTERRUPTIONS);
		}
		else
		{
			// Each remaining dialog returns right after being shown; its dismiss callback
			// re-enters doTask, and the flags already cleared make the chain pick up at the next
			// item. Sections marked as not to be shown again fall through to the next check.
			if (mDialogWelcome)
			{
				Log.i(getClass(), "welcome");
				mDialogWelcome = false;
				if (Dialog_Info.willBeShown(this, Info.update))
				{
					Util.showMyDialog(this, DIALOG_UPDATE_INSTALLED);
					return;
				}
			}

			if (mDialogPushMessages)
			{
				Log.i(getClass(), "push message");
				mDialogPushMessages = false;
				Util.showMyDialog(this, DIALOG_PUSH_MESSAGE);
				return;
			}

			if (mDialogDownloadWidget)
			{
				Log.i(getClass(), "download widget");
				mDialogDownloadWidget = false;
				if (Dialog_Info.willBeShown(this, Info.widget))
				{
					Util.showMyDialog(this, DIALOG_DOWNLOAD_WIDGET);
					return;
				}
			}

			if (mDialogInstallSDcard)
			{
				Log.i(getClass(), "install sdcard");
				mDialogInstallSDcard = false;
				if (Dialog_Info.willBeShown(this, Info.install_sd))
				{
					Util.showMyDialog(this, DIALOG_INSTALL_SDCARD);
					return;
				}
			}

			if (mDialogSolvinexShop)
			{
				Log.i(getClass(), "solvinex");
				mDialogSolvinexShop = false;
				if (Dialog_Info.willBeShown(this, Info.solvinex))
				{
					Util.showMyDialog(this, DIALOG_SOLVINEX);
					return;
				}
			}

			// Offers a restore only when the card is mounted and a non-empty backup file exists in
			// the app data directory.
			if (mDialogRestoreBackup && FileData.isMediaCardMounted(this, true))
			{
				Log.i(getClass(), "restore backup");
				mDialogRestoreBackup = false;
				final File backup = FileData.appFile(this, "backup.db");
				if (FileData.ensureAppDataDir(this) != null && backup.exists() && backup.length() > 0)
				{
					Util.showMyDialog(this, DIALOG_RESTORE);
					return;
				}
			}

			// Starting the user guide does not return, so the update check below still runs in the
			// same pass.
			if (mShowUserguide)
			{
				mShowUserguide = false;
				Preferences.setVSUserguideShown(this, true);
				startActivity(new Intent(this, Activity_Userguide.class));
			}

			if (mTaskCheckUpdate)
			{
				Log.i(getClass(), "doTask update");
				mTaskCheckUpdate = false;
				// UpdateTask calls doTask again when done; all flags are clear by then, so that
				// call ends at "doTask done".
				if (checkForUpdateInBackground()) return;

				// fall through
			}

			Log.i(getClass(), "doTask done");
		}
	}

	/**
	 * Copies the backup file over the live database, reloads preferences, and reopens the
	 * database. If the restored database fails validation it is deleted again and a failure dialog
	 * is shown; on success the next alarm is rescheduled first.
	 */
	private void restoreDatabase()
	{
		mDatabaseRestored = false;
		// Removes any alarm notification before the database file is replaced.
		Activity_DialogNotification.cancelAlarmNotification(this);
		final File file = FileData.appFile(this, "backup.db");
		if (file != null && file.exists())
		{
			mDatabaseRestored = FileData.copyFile(FileData.appFile(this, "backup.db"), this
					.getDatabasePath("GentleAlarm"), true);
		}
		Preferences.loadPreferences(this);
		if (mDatabaseRestored)
		{
			App.reloadDb(this);
			if (App.mDbValid)
			{
				scheduleNextAlarmAndLoad();
				Util.showMyDialog(this, DIALOG_RESTORE_SUCCESS);
			}
			else
			{
				deleteDb();
				Util.showMyDialog(this, DIALOG_RESTORE_FAILURE);
			}
		}
	}

	// ======================================================================

	@Override
	public void onEulaAgreedTo()
	{
		Log.v(getClass(), "onEulaAgreedTo");
		// continue init
		doTask();
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// Opens the purchase page for the current distribution; any exception from startActivity
		// is swallowed so a missing handler cannot crash the dialog. Other distributions open the
		// help screen.
		final Runnable purchaseNow = new Runnable()
		{
			@Override
			public void run()
			{
				switch (App.DISTRO)
				{
					case GOOGLE:
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://market.android.com/search?q=pub:solvinex")));
						}
						catch (Exception e)
						{}
						break;

					case PAYPAL:
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.paypal))));
						}
						catch (Exception e)
						{}
						break;

					case AMAZON:
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://www.amazon.com/gp/mas/dl/android?s=solvinex")));
						}
						catch (Exception e)
						{}
						break;

					default:
						startActivity(new Intent(Activity_Main.this, Activity_DialogHelp.class));
				}
			}
		};

		Dialog dialog;
		final Info section;

		switch (id)
		{
			// Cannot be cancelled: the user has to dismiss it, and dismissal deletes the database
			// and resumes the chain.
			case DIALOG_INVALID_DB:
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogError).setMsg(getString(R.string.info_title_invalid_db),
								getString(R.string.info_msg_invalid_db)).setNotCancelable().setOnDismissed(
								new Runnable()
								{
									@Override
									public void run()
									{
										deleteDb();
										doTask();
									}
								}), id, null);
				break;

			// Passing the section to createDialog means no dialog is built once the user has
			// chosen not to see this info again.
			case DIALOG_SOLVINEX:
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.info_title_solvinex,
								R.string.info_msg_solvinex).setMsgImg(0, R.drawable.sleepnow).setSection(
								Info.solvinex).setOnDismissed(mDoTask), id, Info.solvinex);
				break;

			// For the AMAZON distribution it only informs, continuing the chain on dismiss. The
			// others get purchase and not-now buttons, and both not-now and cancel continue the
			// chain.
			case DIALOG_TRIAL:
				dialog = App.DISTRO == Distribution.AMAZON ? createDialog(
						new Dialog_Info(this, R.style.dialogError).setMsg(R.string.info_title_trial,
								R.string.info_msg_limitations).setOnDismissed(mDoTask), id, null) : createDialog(
						new Dialog_Info(this, R.style.dialogError).setMsg(R.string.info_title_trial,
								R.string.info_msg_limitations).setOnCancel(mDoTask).setButtons(
								R.string.button_purchase, R.string.button_not_now, purchaseNow, mDoTask), id, null);
				break;

			case DIALOG_INSTALL:
				section = Info.install;
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogInfo).setMsg(getString(R.string.info_title_install),
								getString(R.string.info_msg_common1) + getString(R.string.info_msg_install_only)
								+ getString(R.string.info_msg_common2)).setSection(section).setOnDismissed(mDoTask), id, section);
				break;

			case DIALOG_UPDATE_INSTALLED:
				section = Info.update;
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogInfo).setMsg(getString(R.string.info_title_update),
								getString(R.string.info_msg_common1) + getString(R.string.info_msg_update_only)
								+ getString(R.string.info_msg_common2)).setSection(section).setOnDismissed(mDoTask), id, section);
				break;

			// The section is set on the dialog but not passed to createDialog; doTask already
			// checks willBeShown before asking for this id.
			case DIALOG_INSTALL_SDCARD:
				section = Info.install_sd;
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.info_title_install_sd,
								R.string.info_msg_install_sd).setOnDismissed(mDoTask).setSection(section), id, null);
				break;

			case DIALOG_DOWNLOAD_WIDGET:
				section = Info.widget;
				dialog = createDialog(new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.info_title_widget,
						R.string.info_msg_widget).setMsgBtn(0, R.string.button_download, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With the GOOGLE distribution a store view intent is opened and failures
						// are ignored; elsewhere the APK is downloaded and installed in the
						// background.
						if (App.DISTRO == Distribution.GOOGLE)
						{
							try
							{
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri
												.parse("http://market.android.com/details?id=com.solvinex.android.gentlealarmwidget")));
							}
							catch (Exception e)
							{
								return;
							}
						}
						else
							VersionInfo.downloadAndInstallInBackground(Activity_Main.this,
									"https://downloads.example/downloads/GentleAlarmWidget.apk", "widget.apk");
					}
				}).setOnDismissed(mDoTask).setSection(section), id, null);
				break;

			// A null backup file gives a null dialog. "Yes" restores, while "no" and cancel
			// continue the chain.
			case DIALOG_RESTORE:
			{
				final File backup = FileData.appFile(this, "backup.db");
				if (backup == null)
				{
					dialog = null;
				}
				else
				{
					dialog = createDialog(
							new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.pref_db_restore_title, String
									.format(getString(R.string.msg_restore), Util.getLogTimeStr(backup.lastModified())))
									.setButtons(R.string.button_yes, R.string.button_no, new Runnable()
									{
										@Override
										public void run()
										{
											restoreDatabase();
										}
									}, mDoTask).setOnCancel(mDoTask), id, null);
				}
			}
				break;

			case DIALOG_RESTORE_SUCCESS:
				dialog = createDialog(new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.pref_db_restore_title,
						R.string.msg_restore_success).setOnDismissed(mDoTask), id, null);
				break;

			case DIALOG_RESTORE_FAILURE:
				dialog = createDialog(new Dialog_Info(this, R.style.dialogInfo).setMsg(R.string.pref_db_restore_title,
						R.string.msg_restore_failure).setOnDismissed(mDoTask), id, null);
				break;

			// Confirming turns power off and setState cancels the scheduled alarm; cancel leaves
			// everything as it is.
			case DIALOG_POWER_CONFIRM:
				dialog = new AlertDialog.Builder(this).setCancelable(true).setMessage(R.string.msg_power_off)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Preferences.setVSPower(Activity_Main.this, false);
								setState();
							}
						}).setNegativeButton(R.string.button_cancel, null).create();
				break;

			case DIALOG_DISMISS_ALARM:
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogInfo).setMsg(0, R.string.text_dismiss_alarm)
								.setInfoModeKeyCallback(this).setButtons(R.string.button_ok, R.string.button_cancel, new Runnable()
								{
									@Override
									public void run()
									{
										dismissCurrentAlarm();
									}
								}, null).setLargeUI(), id, null);
				break;

			// Both buttons remove the pending auto-cancel, so it cannot later try to close a
			// dialog already answered.
			case DIALOG_SKIP_NEXT_ALARM:
				dialog = createDialog(
						new Dialog_Info(this, R.style.dialogInfo).setMsg(0, R.string.text_skip_alarm).setButtons(
								R.string.button_ok, R.string.button_cancel, new Runnable()
								{
									@Override
									public void run()
									{
										mHandler.removeCallbacks(mCancelDialog);
										skipNextAlarm();
									}
								}, new Runnable()
								{
									@Override
									public void run()
									{
										mHandler.removeCallbacks(mCancelDialog);
										return;
									}
								}).setLargeUI(), id, null);
				break;

			// The puzzle dialog is kept in mPuzzle so onPause can cancel it; solving it dismisses
			// the ringing alarm.
			case DIALOG_CAPTCHA_DISMISS:
				mPuzzle = Dialog_Puzzle.createPuzzleDialog(this, mAlarm, true, Dialog_Puzzle.getPuzzleType(mAlarm
						.getAlarmPuzzle()), new Dialog_Puzzle.PuzzleListener()
				{
					@Override
					public void onPuzzleSolved()
					{
						dismissCurrentAlarm();
						mPuzzle = null;
					}

					@Override
					public void onPuzzleCancelled()
					{
						mPuzzle = null;
					}
				});
				dialog = createDialog(mPuzzle, id, null);
				break;

			// Solving the puzzle is the only way to power off during a ringing puzzle alarm;
			// cancelling leaves power on.
			case DIALOG_CAPTCHA_POWER:
				dialog = createDialog(Dialog_Puzzle.createPuzzleDialog(this, mAlarm, true, Dialog_Puzzle
						.getPuzzleType(mAlarm.getAlarmPuzzle()), new Dialog_Puzzle.PuzzleListener()
				{
					@Override
					public void onPuzzleCancelled()
					{
						// keep it going
					}

					@Override
					public void onPuzzleSolved()
					{
						Preferences.setVSPower(Activity_Main.this, false);
						setState();
					}
				}), id, null);
				break;

			// Only an OK button, which continues the chain; this dialog is shown after NewKeyTask
			// decided not to call doTask itself.
			case DIALOG_KEY_WRONG:
				dialog = createDialog(new Dialog_Info(this, R.style.dialogError).setMsg(R.string.info_title_wrong_key,
						R.string.info_msg_wrong_key).setButtons(R.string.button_ok, 0, mDoTask, null), id, null);
				break;

			case DIALOG_DOWNLOAD_SOUNDS:
				dialog = new AlertDialog.Builder(this).setCancelable(true).setMessage(R.string.download_sounds_text)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								startService(new Intent(Activity_Main.this, Service_Download.class));
							}
						}).setNegativeButton(R.string.button_cancel, null).create();
				break;

			// Built only when the key server is in use. The field is pre-filled with the stored
			// email, and the dialog cannot be cancelled, so one of its two buttons always resumes
			// doTask.
			case DIALOG_PROMPT_KEY:
			{
				if (!App.USE_PAYPAL_KEY_SERVER)
				{
					dialog = null;
					break;
				}

				final View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_textbox, null);
				((TextView) layout.findViewById(R.id.msg)).setText(R.string.msg_enter_key);
				((TextView) layout.findViewById(R.id.msg2)).setText(R.string.msg_enter_key2);
				layout.findViewById(R.id.msg2).setVisibility(View.VISIBLE);
				mwEditKey = (EditText) layout.findViewById(R.id.textbox);
				mwEditKey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				mwEditKey.setText(Preferences.getVSEmail(this));
				dialog = createDialog(new AlertDialog.Builder(this).setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// check whether background action was launched,
								// otherwise go thru the steps
								if (!setNewKeyInBackground(mwEditKey.getText().toString().trim()
										.toLowerCase(Locale.US)))
									doTask();
							}
						}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						doTask();
					}
				}).setCancelable(false).setView(layout).create(), id, null);
			}
				break;

			case DIALOG_PUSH_MESSAGE:
				dialog = createDialog(new Dialog_Info(this, R.style.dialogInfo).setMsg(mPushMessageTitle,
						mPushMessageData).setButtons(R.string.button_close, R.string.button_show_never, null,
						new Runnable()
						{
							@Override
							public void run()
							{
								Preferences.setVSInfoPush(Activity_Main.this, mPushMessageIdx);
							}
						}).setOnDismissed(mDoTask), id, null);
				break;

			// Formats the message with the name of the alarm ringing setting, then continues the
			// chain on dismiss.
			case DIALOG_LOLLIPOP_INTERRUPTIONS:
			{
				section = Info.lollipop_interruptions;
				String msg = String.format(getString(R.string.info_msg_lollipop_interruptions),
						getString(R.string.pref_alarm_rings));
				dialog = createDialog(new Dialog_Info(this, R.style.dialogInfo).setMsg(
						getString(R.string.info_title_lollipop_interruptions), msg).setButtons(R.string.button_close,
						R.string.button_show_never, null, new Runnable()
				{
					@Override
					public void run()
					{
						Preferences.setVSInfoPush(Activity_Main.this, mPushMessageIdx);
					}
				}).setOnDismissed(mDoTask).setSection(section), id, null);
			}
				break;

			default:
				dialog = null;
		}

		return dialog;
	}

	/**
	 * Display dialog only if required.
	 * 
	 * @param dlg
	 *            the dialog to display
	 * @param id
	 *            the dialog id to remove upon dismissal
	 * @param section
	 *            the section to check for, or null if unconditional
	 * @return dlg, or null if no dialog needs to be displayed
	 */
	private Dialog createDialog(final Dialog dlg, final int id, final Info section)
	{
		// A dialog with a section is returned only while that info section is still to be shown;
		// otherwise null is returned and nothing appears.
		if (section == null || Dialog_Info.willBeShown(this, section))
		{
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(final DialogInterface dialog)
				{
					removeDialog(id);
				}
			});
			return dlg;
		}

		return null;
	}

	/**
	 * Sends an alarm launch on to the alarm alert screen and finishes this activity. It reacts
	 * either to the alarm extra on the intent, which is copied across, or to alarm info already
	 * held in App. It returns true when it did so, so callers stop setting up the main screen.
	 */
	public boolean forwardAlarmIntent(Intent intent)
	{
		if (intent.hasExtra("com.solvinex.android.gentlealarmtrial.EXTRA_ALARM"))
		{
			Log.i(getClass(), "launching alarm UI because of intent");
			final Intent alarmIntent = new Intent(this, Activity_AlarmAlert.class);
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			alarmIntent.putExtra("com.solvinex.android.gentlealarmtrial.EXTRA_ALARM",
					(Parcelable) intent.getParcelableExtra("com.solvinex.android.gentlealarmtrial.EXTRA_ALARM"));
			startActivity(alarmIntent);
			finish();
		}
		else if (App.mAlarmIntentInfo != null)
		{
			Log.i(getClass(), "onCreate launching alarm UI because of shared info");
			final Intent alarmIntent = new Intent(this, Activity_AlarmAlert.class);
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(alarmIntent);
			finish();
		}
		else
			return false;

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(getClass(), "onCreate");

		// The theme has to be set before super.onCreate so views created later use it.
		setTheme(Util.getWallpaperTheme());
		super.onCreate(savedInstanceState);

		// Stops early when the intent is an exit request or an alarm launch, since the activity is
		// finishing in both cases.
		if (checkForExit(getIntent()) || forwardAlarmIntent(getIntent())) return;

		final Window win = getWindow();
		// Title removal is only requested below HONEYCOMB, and it must come before setContentView,
		// which runs later in setLayout.
		if (Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB) win.requestFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		mUIVisible = true;
		mTaskInit = true;
		mOnlineVersion = new VersionInfo();

		mShowLicenseMenu = false;
		Activity_DialogNotification.cancelAlarmNotification(this);
		mHandler = new Handler();

		mAlarm = Alarm.getAlarmWithoutInfo(this);
		mAdView = new AdViewAdmob(this);

		if (isFinishing()) return;

		setLayout(Preferences.getPrefOrientation(this, DisplayID.MAIN));

		// If the license agreement was already accepted the startup chain starts now; otherwise
		// onEulaAgreedTo starts it later.
		if (Eula.show(this)) doTask();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Log.i(Activity_Main.class, "onNewIntent");
		super.onNewIntent(intent);
		if (!checkForExit(intent)) forwardAlarmIntent(intent);
	}

	/**
	 * Treats the intent as an exit request only if its "time" extra is at most two minutes old
	 * (120000 ms). One stamped three minutes ago (180000 ms) is expired, and the activity carries
	 * on as normal.
	 */
	private boolean checkForExit(Intent intent)
	{
		mExiting = intent != null && intent.getBooleanExtra("exit", false);
		if (!mExiting) return false;

		long exitTime = intent.getLongExtra("time", 0);
		Log.d(getClass(), "exit switch " + Util.getLogTimeStr(exitTime));
		if (System.currentTimeMillis() - exitTime > 2 * 60 * 1000)
		{
			Log.w(getClass(), "expired");
			mExiting = false;
			return false;
		}

		finish();
		return true;
	}

	/**
	 * Drops the database file and creates a new adapter, so App.mDbValid reflects the new empty
	 * database.
	 */
	private void deleteDb()
	{
		Log.w(Activity_Main.class, "deleteDb");
		deleteDatabase("GentleAlarm");
		App.mDb = new DbAdapter(this);
		App.mDbValid = App.mDb.validateDb();
	}

	/**
	 * Returns whether an update check was started; offline, nothing starts and the caller goes on
	 * at once.
	 */
	private boolean checkForUpdateInBackground()
	{
		boolean started = false;
		if (Util.isOnline(this))
		{
			new UpdateTask().execute();
			started = true;
		}
		return started;
	}

	private boolean loadOnlineConfigurationInBackground()
	{
		boolean started = false;
		if (Util.isOnline(this))
		{
			new ConfigurationTask().execute();
			started = true;
		}
		return started;
	}

	/**
	 * Runs loadOnlineConfiguration off the main thread, then resumes doTask on the main thread
	 * unless the activity was destroyed in the meantime.
	 */
	private class ConfigurationTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg)
		{
			loadOnlineConfiguration();
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			if (!mOnDestroyCalled) doTask();
		}
	}

	/**
	 * Fetches version info in the background. The main thread then shows an update toast for the
	 * app or the widget if the online code is higher, but only while the screen is visible and no
	 * alarm is ringing; the chain resumes either way.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg)
		{
			checkVersion();
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			if (!isAlarmOngoing() && mUIVisible)
			{
				int code;

				// A version of 0 means no online data, so no comparison is made.
				if (App.USE_UPDATE_SERVER_APP && mOnlineVersion.versionApp != 0)
				{
					code = VersionInfo.getVersionCodeApp(Activity_Main.this);
					Log.i(Activity_Main.class, "VersionCheck app " + mOnlineVersion.versionApp + " " + code);
					if (mOnlineVersion.versionApp > code)
					{
						ToastManager.displayToastLong(Activity_Main.this, getString(R.string.app_gentlealarm) + ": "
								+ getString(R.string.msg_version), false);
					}
				}

				if (mOnlineVersion.versionWidget != 0)
				{
					code = VersionInfo.getVersionCodeWidget(Activity_Main.this);
					Log.i(Activity_Main.class, "VersionCheck widget " + mOnlineVersion.versionWidget + " " + code);
					// An installed widget code of 0 is skipped, so no toast is shown when the
					// widget is not installed.
					if (mOnlineVersion.versionWidget > code && code != 0)
					{
						ToastManager.displayToastLong(Activity_Main.this, getString(R.string.pref_widget) + ": "
								+ getString(R.string.msg_version), false);
					}
				}
			}

			doTask();
		}
	}

	private boolean checkLicenseInBackground()
	{
		boolean started = false;
		// Checks the license again when unlicensed or in the grace period, showing a progress
		// dialog that LicenseTask closes.
		if (!App.mEncryption.isLicensed() || App.mEncryption.isGracePeriod(this))
		{
			Log.w(getClass(), "checkLicense rekeying...");
			new LicenseTask().execute(Preferences.getVSEmail(this));
			showProgress(getString(R.string.text_checking_license));
			started = true;
		}
		else
			Log.w(getClass(), "licensed to " + Preferences.getVSEmail(this));
		return started;
	}

	/**
	 * Calls setPermissions with the stored email on a background thread. A null result means the
	 * call raised no error; any other result is a string resource id with the reason for failure.
	 */
	private class LicenseTask extends AsyncTask<String, Void, Integer>
	{
		String mEmail;

		@Override
		protected Integer doInBackground(String... key)
		{
			mEmail = key[0];
			return App.mEncryption.setPermissions(Activity_Main.this, mEmail);
		}

		@Override
		protected void onPostExecute(Integer key)
		{
			if (!mOnDestroyCalled)
			{
				mShowLicenseMenu = false;
				mAdView.setStatus();
				mAdView.showBanner(Activity_Main.this, null);
				// A null result is reported as a login whose success depends on the license state
				// afterward; a non-null result is reported as a failure with its resource text.
				if (key == null)
				{
					final boolean correctPassword = App.mEncryption.isLicensed();
					Analytics.reportEventLicenseLogin(mEmail, correctPassword, !correctPassword ? "wrong key" : null);
				}
				else
					Analytics.reportEventLicenseLogin(mEmail, false, getString(key.intValue()));
				displayLicenseResult(key, false);
				showProgressEnd();
				doTask();
			}
		}
	}

	private boolean setNewKeyInBackground(final String key)
	{
		boolean started = false;
		Log.w(getClass(), "setNewKey");
		Preferences.setVSEmail(this, key);
		Crashlytics.setString("email", key);

		if (App.USE_PAYPAL_KEY_SERVER)
		{
			if (!Util.isOnline(this))
				ToastManager.displayToastLong(this, R.string.error_license_network, true);
			else
			{
				new NewKeyTask().execute(key);
				showProgress(getString(R.string.text_checking_license));
				started = true;
			}
		}
		return started;
	}

	private class NewKeyTask extends AsyncTask<String, Void, Integer>
	{
		String mEmail;

		@Override
		protected Integer doInBackground(String... key)
		{
			mEmail = key[0];
			return App.mEncryption.setPermissions(Activity_Main.this, mEmail);
		}

		/**
		 * Unlike LicenseTask, this also applies the new power state. The chain resumes only if
		 * displayLicenseResult did not open the wrong-key dialog, whose OK button resumes it
		 * instead.
		 */
		@Override
		protected void onPostExecute(Integer key)
		{
			if (key == null)
			{
				final boolean correctPassword = App.mEncryption.isLicensed();
				Analytics.reportEventLicenseSignup(mEmail, correctPassword, correctPassword ? null : "wrong key");
			}
			else
				Analytics.reportEventLicenseSignup(mEmail, false, getString(key.intValue()));
			mAdView.setStatus();
			mAdView.showBanner(Activity_Main.this, null);
			setState();
			showProgressEnd();
			if (!displayLicenseResult(key, true)) doTask();
		}
	}

	/**
	 * Display key verification result.
	 * 
	 * @param key
	 *            the string resource of the reason for failure, or null if
	 *            success.
	 * @param showInvalidKeyMessage
	 *            whether to pop up an error message
	 * @return true if a dialog is displayed
	 */
	private boolean displayLicenseResult(final Integer key, boolean showInvalidKeyMessage)
	{
		// A null key still counts as a wrong key when the license check left the app unlicensed.
		// The generic dialog appears only when asked for, as after a key the user typed in.
		boolean showsDialog = false;
		if (key == null)
		{
			// license verification was OK
			if (App.mEncryption.isLicensed())
				ToastManager.displayToastLong(this, R.string.msg_key_ok, true);
			else if (showInvalidKeyMessage)
			{
				// display generic message
				Util.showMyDialog(this, DIALOG_KEY_WRONG);
				showsDialog = true;
			}
		}
		else
			// license verification was NOT OK
			ToastManager.displayToastLong(this, key.intValue(), true);
		updateDisplay();

		return showsDialog;
	}

	/**
	 * Retrieves the online version, maybe initiating a network fetch.
	 */
	private void checkVersion()
	{
		Log.d(getClass(), "checkVersion");

		// Starts from the stored online version and fetches again only when online and either no
		// app version is known, the last check is at least four days old (345600000 ms), or the
		// stored check time lies in the future.
		final long lastCheck = Preferences.getVSLastVersionCheck(this);
		final long now = System.currentTimeMillis();
		mOnlineVersion = VersionInfo.extractVersionInfo(Preferences.getVSOnlineVersion(this));

		if (Util.isOnline(this)
				&& (mOnlineVersion.versionApp <= 0
						|| lastCheck <= now - 1000L * 60 * 60 * 24 * 4
						|| lastCheck >= now))
		{
			mOnlineVersion = VersionInfo.checkOnlineVersions(this);
		} else
			Log.d(getClass(), "checkVersion skip");
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		Log.d(getClass(), "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);

		// Rebuilds the layout for the new configuration, rebinds the display and reloads the
		// alarm, unless an exit is under way.
		if (!mExiting)
		{
			setLayout(Preferences.getPrefOrientation(this, DisplayID.MAIN));
			initDisplay();
			loadCurrentAlarm();
		}
	}

	/**
	 * getDeath at or below 0 means the build has expired; every action is then refused with an
	 * "update required" toast.
	 */
	private boolean checkAction()
	{
		if (App.mEncryption.getDeath() <= 0)
		{
			ToastManager.displayToastLong(this, R.string.error_update_required, true);
			return false;
		}

		return true;
	}

	// ======================================================================

	private void setLayout(final int orientation)
	{
		Log.d(getClass(), "setLayout " + orientation);
		App.updateConfigLang(this);
		// setContentView replaces every view, so all view fields, listeners and the cancel
		// animation are bound again each time this runs.
		setContentView(R.layout.main);

		// set the UI orientation according to the prefs
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(orientation));
		((View) findViewById(R.id.filter_fg)).setBackgroundColor(Color.BLACK);
		App.setDisplayMetrics(this);

		if (Util.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) VersionedCode.getInstance().showActionBar(this, false);

		mAdView.showBanner(this, null);

		mwButtonDismiss = (Button) findViewById(R.id.dismiss);
		mwClock = (ClockView) findViewById(R.id.clock);
		mwClock.adjustSizeOnSmallDisplay();
		// Scales the dismiss text by the display factor; for example 20 px with a factor of 0.8
		// becomes 16 px.
		mwButtonDismiss.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getDisplaySizeFactor()
				* mwButtonDismiss.getTextSize());
		mwVersion = (TextView) findViewById(R.id.version);
		mwTextNextAlarm = (TextView) findViewById(R.id.textNextAlarm);
		mwNextAlarmSkipped = (TextView) findViewById(R.id.skipped);
		mwNextAlarm1 = (TextView) findViewById(R.id.nextAlarm1);
		mwNextAlarm2 = (TextView) findViewById(R.id.nextAlarm2);
		mwNextAlarm3 = (TextView) findViewById(R.id.nextAlarm3);
		mwNextAlarmProfile = (TextView) findViewById(R.id.nextAlarmProfile);
		mwNextAlarmLayout = findViewById(R.id.nextAlarmLayout);
		mwNextAlarmIcon = (View) findViewById(R.id.nextAlarmIcon);
		// A new calendar in the current default time zone, which displayTime then fills with the
		// current time.
		mCalendar = Calendar.getInstance();
		mwNextAlarmLayout.setOnClickListener(mOnAlarmTimeClickListener);

		mAnimCancel = AnimationUtils.loadAnimation(this, R.anim.cancel_next);
		mAnimCancel.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}

			// Redraws the next alarm when the cancel animation ends, so the new schedule appears
			// after the visual fade.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				displayScheduledAlarm();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{}
		});

		updateScreenMode(Preferences.getPrefMainScreenKeepOn(this));

		// setup toggle for locking the screen open
		mwBtnScreenMode = findViewById(R.id.btn_screen_mode);
		mwBtnScreenMode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the stored keep-on setting, applies it to the window, and shows a toast
				// for the new mode.
				boolean keepOn = !Preferences.getPrefMainScreenKeepOn(Activity_Main.this);
				updateScreenMode(keepOn);
				ToastManager.displayToastLong(Activity_Main.this,
						keepOn ? R.string.toast_display_lock_mode_on : R.string.toast_display_lock_mode_off, true);
				Preferences.setPrefMainScreenKeepOn(Activity_Main.this, keepOn);
			}
		});
		mwBtnScreenMode.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Tints the button while pressed and clears the tint on release; returning
						// false lets the click listener still get the event.
						v.getBackground().setColorFilter(0xa0ffffff, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						break;

					case MotionEvent.ACTION_UP:
						v.getBackground().clearColorFilter();
						v.invalidate();
						break;
				}
				// Every touch queues another fade two seconds later; the first fade is queued five
				// seconds after layout.
				mHandler.postDelayed(mDimScreenLockIcon, 2000);
				return false;
			}
		});
		mHandler.postDelayed(mDimScreenLockIcon, 5000);

		mwMenuPower = (ImageButton) findViewById(R.id.menuPower);
		mwMenuPower.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!App.mDisplay.isToolboxMode())
				{
					// powering off needs the puzzle solved while an alarm with
					// puzzle is ongoing, otherwise a confirmation
					if (Preferences.getVSPower(Activity_Main.this)
							&& isAlarmOngoing()
							&& mAlarm.getAlarmPuzzle() > 0)
					{
						Util.showMyDialog(Activity_Main.this, DIALOG_CAPTCHA_POWER);
					}
					else if (Preferences.getVSPower(Activity_Main.this))
					{
						Util.showMyDialog(Activity_Main.this, DIALOG_POWER_CONFIRM);
					}
					else
					{
						// power on
						Preferences.setVSPower(Activity_Main.this, true);
						setState();
					}
				}
			}
		});
		findViewById(R.id.menuQuickalarm).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!App.mDisplay.isToolboxMode() && checkAction())
				{
					startActivity(new Intent(Activity_Main.this, Activity_QuickAlarm.class));
				}
			}
		});
		findViewById(R.id.menuAlarms).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!App.mDisplay.isToolboxMode() && checkAction())
				{
					startActivity(new Intent(Activity_Main.this, Activity_ListAlarms.class));
				}
			}
		});
		findViewById(R.id.menuProfiles).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!App.mDisplay.isToolboxMode() && checkAction())
				{
					startActivity(new Intent(Activity_Main.this, Activity_ListProfiles.class));
				}
			}
		});
		final View menuNightDisplay = findViewById(R.id.menuNightDisplay);
		menuNightDisplay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!App.mDisplay.isToolboxMode() && checkAction())
				{
					startActivity(new Intent(Activity_Main.this, Activity_Nightmode.class));
				}
			}
		});

		// The long press returns true to consume the event, and it sets mShowLicenseMenu so the
		// next options menu shows the unlock entry even when licensed.
		menuNightDisplay.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (App.mDisplay.isToolboxMode()) return false;

				App.mDb.showAlarms();
				App.mDb.showProfiles();
				mShowLicenseMenu = true;
				return true;
			}
		});

		// Below HONEYCOMB the dots button is hidden and the night button gets the right-edge
		// background; newer versions open the options menu from the dots button.
		if (Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB)
		{
			// no options menu button on older systems
			menuNightDisplay.setBackgroundResource(R.drawable.btn_menu_right);
			findViewById(R.id.menuDots).setVisibility(View.GONE);
		}
		else
		{
			// hook up options menu
			findViewById(R.id.menuDots).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!App.mDisplay.isToolboxMode() && Activity_Main.this.checkAction()) openOptionsMenu();
				}
			});
		}
		Log.i(getClass(), "setLayout done");
	}

	/**
	 * Keeps the window's screen-on flag and the toggle's image in step with the given mode.
	 */
	private void updateScreenMode(boolean keepOn)
	{
		final View btnScreen = findViewById(R.id.btn_screen_mode);
		final Window win = getWindow();
		if (keepOn)
		{
			btnScreen.setBackgroundResource(R.drawable.btn_screen_on);
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			btnScreen.setBackgroundResource(R.drawable.btn_screen_off);
			win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void initDisplay()
	{
		Log.d(getClass(), "initDisplay");
		// Registers this screen with the shared display toolbox, shows its customization buttons,
		// and routes changes back: color, font and date update the clock, and orientation rebuilds
		// the whole layout.
		App.setCurrentActivity(DisplayID.MAIN);
		App.mDisplay.init(DisplayID.MAIN, this, null, null);

		ToolButton.BACKGROUND.setVisibility(true);
		ToolButton.COLOR.setVisibility(true);
		ToolButton.DATE.setVisibility(true);
		ToolButton.FONT.setVisibility(true);
		ToolButton.ORIENTATION.setVisibility(true);
		ToolButton.TIME.setVisibility(true);

		App.mDisplay.setOnColorChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer color)
			{
				setColor(color);
			}
		});

		App.mDisplay.setOnFontChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer font)
			{
				mwClock.setFont(font);
				displayTime();
			}
		});

		App.mDisplay.setOnOrientationChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer orientation)
			{
				setLayout(orientation);
			}
		});

		App.mDisplay.setOnDateChangedListener(new OnSettingChangedListener()
		{
			@Override
			public void onSettingChanged(Integer ignore)
			{
				mwClock.showDateOrHide();
				displayTime();
			}
		});

		updateDisplay();
		displayTime();
	}

	/**
	 * Applies the power state: schedules or cancels the alarm.
	 */
	private void setState()
	{
		// Power counts as on only while the build has not expired and the stored power setting is
		// on.
		final boolean power = App.mEncryption.getDeath() > 0 && Preferences.getVSPower(this);

		Log.w(getClass(), "setState " + Util.toString(power));

		updatePowerButton();

		if (power)
		{
			// When powered, the next alarm is scheduled from the database; when off, the scheduled
			// alarm is cancelled. The view is then reloaded.
			if (mAlarm != null) Alarm.scheduleNextAlarm(this, (Alarm) null);
		}
		else
		{
			Alarm.cancelScheduledAlarm(this, true);
		}

		loadCurrentAlarm();
	}

	private void updatePowerButton()
	{
		mwMenuPower.setImageResource(Preferences.getVSPower(this) ? R.drawable.power_on
				: R.drawable.power_off);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.v(getClass(), "onResume");

		if (mExiting) return;

		// The alarm is loaded first so isPlayAsTest can be checked. Unless it is a test alarm,
		// anything scheduled more than 5 s ago is scheduled again and reloaded.
		loadCurrentAlarm();
		if (!mAlarm.isPlayAsTest() && App.mAlarmSet < System.currentTimeMillis() - 5000)
		{
			// the alarm was set a while ago; reschedule it unless it was
			// played as a test
			Log.i(getClass(), "rescheduling alarm");
			Alarm.scheduleNextAlarm(this, mAlarm);
			loadCurrentAlarm();
		}

		mUIVisible = true;

		// An expired build forces power off each time the screen resumes.
		if (App.mEncryption.getDeath() <= 0)
		{
			Preferences.setVSPower(this, false);
			setState();
		}

		// A pending restart finishes this screen and starts the switchboard with a restart flag,
		// skipping the receiver and display setup.
		if (App.mMainScreenMustRestart)
		{
			Log.i(getClass(), "restarting");
			App.mMainScreenMustRestart = false;
			finish();

			final Intent intent = new Intent(this, Activity_Switchboard.class);
			intent.putExtra("restart", true);
			startActivity(intent);
		}
		else
		{
			IntentFilter updateIntentFilter = new IntentFilter();
			updateIntentFilter.addAction("android.intent.action.TIME_TICK");
			updateIntentFilter.addAction("android.intent.action.TIME_SET");
			updateIntentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");

			// A new receiver is made on each resume. Time ticks redraw the clock and the next
			// alarm. A time-zone change also creates a new calendar, since Calendar.getInstance
			// takes the default zone at creation.
			mTimeTickReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					Log.v(Activity_Main.class, "TimeTickReceiver");
					if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) mCalendar = Calendar.getInstance();
					displayTime();

					try
					{
						displayScheduledAlarm();
					}
					catch (Exception ex)
					{
						Log.e(Activity_Main.class, "mTimeTickReceiver", ex);
					}
				}
			};
			registerReceiver(mTimeTickReceiver, updateIntentFilter);

			initDisplay();
			Log.v(getClass(), "onResume done");
		}
	}

	@Override
	public void onPause()
	{
		Log.v(getClass(), "onPause");
		super.onPause();

		// A puzzle dialog is cancelled when the screen leaves the foreground, so it does not
		// survive into another session.
		if (mPuzzle != null) mPuzzle.cancel();
		mUIVisible = false;
		try
		{
			// Unregistering a receiver that is not registered throws. That happens when an earlier
			// onResume returned before registering but the field still holds an older receiver, so
			// the error is only logged.
			if (mTimeTickReceiver != null) unregisterReceiver(mTimeTickReceiver);
		}
		catch (Exception ex)
		{
			Log.e(getClass(), "onPause", ex);
		}
	}

	@Override
	public void onDestroy()
	{
		Log.i(getClass(), "onDestroy");
		mOnDestroyCalled = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes to the display toolbox first; only when it does not consume the key
		// does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && App.mDisplay.onBackKeyDown()) return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		switch (requestCode)
		{
			case DIALOG_PERMISSIONS:
				mDialogPermissions = false;

				// On grant, the download folders and log context are set up with storage access
				// and the chain resumes. On denial, the user is sent to this app's settings and
				// the screen finishes.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					DownloadManager.updateDirectoryTree(this);
					Log.setContext(this, false);
					doTask();
				}
				else
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.msg_permission_storage_failure));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", getPackageName(), null));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
							finish();
						}
					});
					builder.create().show();
				}

				break;
		}
	}

	// ======================================================================

	private void setColor(int color)
	{
		// Drawable alpha grows with the UI intensity setting: intensity 4 gives 5 + 4 × 25 = 105
		// out of 255.
		mwNextAlarmLayout.getBackground().setAlpha(5 + Preferences.getPrefUiIntensity(this) * 25);

		mwClock.setColor(color);
		mwTextNextAlarm.setTextColor(color);
		mwNextAlarm1.setTextColor(color);
		mwNextAlarm2.setTextColor(color);
		// nextAlarm3 may be absent from the inflated layout, so it is null-checked here and
		// wherever it is used.
		if (mwNextAlarm3 != null) mwNextAlarm3.setTextColor(color);
		mwNextAlarmProfile.setTextColor(color);
	}

	private void updateDisplay()
	{
		Log.v(getClass(), "updatedisplay");
		updatePowerButton();

		mwVersion.setVisibility(View.VISIBLE);
		mwVersion.setText(R.string.app_gentlealarmtrial);
		mwClock.setFont(Preferences.getPrefFontId(this));
		setColor(Preferences.getPrefTimeColor(this, DisplayID.MAIN));
	}

	private void displayScheduledAlarm()
	{
		Log.v(getClass(), "displayScheduledAlarm");
		// Old skip times are purged before counting, so the skipped label shows only those still
		// pending.
		App.mDb.purgeOldSkipTimesForAll();
		App.mDb.logSkipTimes();
		int cntSkipped = App.mDb.getSkipTimesCountForUser();
		if (cntSkipped == 0)
		{
			mwNextAlarmSkipped.setVisibility(View.GONE);
		}
		else
		{
			mwNextAlarmSkipped.setVisibility(View.VISIBLE);
			mwNextAlarmSkipped.setText(getString(R.string.text_skipped_alarms) + " " + cntSkipped);
		}

		if (mAlarm.getAlarmId() == -1)
		{
			mwNextAlarmProfile.setVisibility(View.GONE);
			if (mwNextAlarm3 != null) mwNextAlarm3.setVisibility(View.GONE);
			mwNextAlarmIcon.setVisibility(View.GONE);
			mwNextAlarm1.setText(R.string.text_no_alarm_scheduled);
			mwNextAlarm2.setVisibility(View.GONE);
		}
		else
		{
			mwNextAlarmProfile.setVisibility(View.VISIBLE);
			if (mwNextAlarm3 != null) mwNextAlarm3.setVisibility(View.VISIBLE);
			mwNextAlarmIcon.setVisibility(View.VISIBLE);

			mwNextAlarmProfile.setText(mAlarm.getAlarmName());

			String alarmTimeText = "";
			// A snoozing alarm gets a label line above its time.
			if (mAlarm.getAlarmType() == Alarm.AlarmType.SNOOZE)
			{
				alarmTimeText = getString(R.string.text_alarm_snoozing) + "\n";
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mAlarm.getAlarmDisplayTime());
			alarmTimeText += App.mDateFormat.getTimeWithAmPm(cal);

			// A non-zero shift is appended with its sign, for example -15 gives " (-15min)". The
			// minute unit is dropped when the display factor is 0.9 or less, giving " (-15)".
			int shift = App.mDb.getAlarmShift(mAlarm.getAlarmId());
			if (shift != 0)
			{
				alarmTimeText += " (" + (shift > 0 ? "+" : "") + shift;
				if (App.getDisplaySizeFactor() > 0.9f)
				{
					alarmTimeText += getString(R.string.text_min);
				}
				alarmTimeText += ")";
			}
			mwNextAlarm1.setText(alarmTimeText);

			mwNextAlarm2.setVisibility(View.VISIBLE);
			mwNextAlarm2.setText(App.mDateFormat.getDate(cal));

			if (mwNextAlarm3 != null)
				mwNextAlarm3.setText(Util.getDurationUntilText(this, mAlarm.getAlarmDisplayTime()));
		}
	}

	private void displayTime()
	{
		// The shared calendar is updated in place to now before the clock draws it.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mwClock.displayTime(mCalendar);
	}

	// ======================================================================

	/**
	 * Changes the next alarm.
	 */
	private void quickchangeAlarm()
	{
		Log.v(getClass(), "quickchangeAlarm");
		// Only a scheduled alarm with a stored time can be shifted.
		if (mAlarm.getAlarmId() == -1) return;

		long id = mAlarm.getAlarmId();
		Long currentAlarm = App.mDb.getAlarmTime(id, false);
		if (currentAlarm == null) return;

		// Minutes left are truncated, so 40.9 minutes count as 40, which decides which backward
		// shifts getChangeTimes keeps.
		int minutesToAlarm = (int) ((currentAlarm - System.currentTimeMillis()) / (60 * 1000));
		final ArrayList<Integer> values = getChangeTimes(minutesToAlarm);

		String min = getString(R.string.text_min);
		CharSequence[] items = new CharSequence[values.size()];
		// Value 0 at index 0 is shown as "cancel shift". The others use %+d, so -15 is shown as
		// "-15" followed by the minute unit.
		items[0] = getString(R.string.text_cancel_shift);
		for (int i = 1; i < items.length; i++)
			items[i] = String.format("%+d%s", values.get(i), min);

		new AlertDialog.Builder(this).setTitle(R.string.text_shift_next_alarm).setItems(items,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						long id = mAlarm.getAlarmId();
						// The chosen offset is added to the stored shift: an existing +10 with -15
						// chosen gives -5.
						int shift = App.mDb.getAlarmShift(id) + values.get(item);
						Long currentAlarm = App.mDb.getAlarmTime(id, false);

						// remove all old skip times
						App.mDb.deleteAllSkipTimesForAll(id);
						App.mDb.setAlarmShift(id, shift);
						// Choosing 0, or a sum that returns to 0, goes to the reset branch, which
						// clears the shift.
						if (values.get(item) != 0 && shift != 0)
						{
							if (shift < 0)
							{
								// reactivating will be necessary iff going
								// backwards
								Long alarmtime = App.mDb.getAlarmTime(id, true);
								if (alarmtime != null) App.mDb.addSkipTime(-id, alarmtime);
							}
							if (shift > 0)
							{
								// if the shifted alarm now falls on today while
								// the current one did not, record it
								Long newAlarm = App.mDb.getAlarmTime(id, false);
								if (currentAlarm != null && newAlarm != null)
								{
									Calendar now = new GregorianCalendar();
									Calendar newCal = Calendar.getInstance();
									newCal.setTimeInMillis(newAlarm);
									Calendar curCal = Calendar.getInstance();
									curCal.setTimeInMillis(currentAlarm);

									if (curCal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)
											&& newCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
									{
										App.mDb.addSkipTime(-id, newAlarm);
									}
								}
							}
							ToastManager.displayToastLong(Activity_Main.this, R.string.msg_shift_alarm, true);
						}
						else
						{
							// reset
							App.mDb.setAlarmShift(id, 0);
							ToastManager.displayToastLong(Activity_Main.this, R.string.msg_shift_alarm_none, true);
						}

						scheduleNextAlarmAndLoad();
					}
				}).create().show();
	}

	/**
	 * Builds the offset list: 0, the nine forward steps, then their negatives in the same order.
	 * Because the negatives grow toward the end, trailing entries are removed while their size
	 * reaches the time left. For 40 minutes left, -120, -90, -60 and -45 go, and -30 stays, giving
	 * 15 values.
	 */
	private ArrayList<Integer> getChangeTimes(int minutesToAlarm)
	{
		minutesToAlarm = Math.max(0, minutesToAlarm);
		int times[] = new int[] { 5, 10, 15, 20, 30, 45, 60, 90, 120 };
		final ArrayList<Integer> values = new ArrayList<Integer>(2 * times.length + 1);

		values.add(0);
		// add forward entries
		for (int i = 0; i < times.length; i++)
		{
			values.add(times[i]);
		}
		// add backward entries
		for (int i = 0; i < times.length; i++)
		{
			values.add(-times[i]);
		}

		// remove all negative minutes which try to set the alarm before now
		while (-values.get(values.size() - 1) >= minutesToAlarm)
			values.remove(values.size() - 1);

		return values;
	}

	/**
	 * Skips the next alarm, asking for confirmation if configured.
	 */
	private void skipNextAlarmDialog()
	{
		Log.i(getClass(), "skip next alarm dialog");

		// With confirmation on, the dialog is shown and closes itself after 5 s unless answered;
		// otherwise the skip happens at once.
		if (Preferences.getXMLPrefConfirmOnDismiss(this))
		{
			Util.showMyDialog(this, DIALOG_SKIP_NEXT_ALARM);
			mHandler.postDelayed(mCancelDialog, 5000);
		}
		else
			skipNextAlarm();
	}

	/**
	 * Skips the next alarm and reschedules.
	 */
	private void skipNextAlarm()
	{
		Log.w(getClass(), "skipNextAlarmAction");

		// the animation redisplays the alarm when it ends
		mwNextAlarmLayout.startAnimation(mAnimCancel);

		if (mAlarm != null
				&& (mAlarm.getAlarmType() == Alarm.AlarmType.PRE_ALARM || mAlarm.getAlarmType() == Alarm.AlarmType.MAIN_ALARM))
		{
			// remove shift value
			long id = mAlarm.getAlarmId();
			final int shift = App.mDb.getAlarmShift(id);
			final Long timeWithShift = App.mDb.getAlarmTime(id, false);
			final Long timeWithoutShift = App.mDb.getAlarmTime(id, true);
			// timeWithShift minus the shift in milliseconds gives the unshifted time; any hidden
			// skip at that time is unhidden, and the shift is reset to 0.
			if (timeWithShift != null) App.mDb.unhideSkipTime(id, timeWithShift - shift * 60000L);
			App.mDb.setAlarmShift(id, 0);

			// skip the alarm if the shift accounts for the whole difference
			// between both times
			if (timeWithoutShift != null && timeWithShift != null
					&& timeWithoutShift.longValue() == timeWithShift.longValue() - shift * 60000L)
			{
				App.mDb.addSkipTime(id, App.mDb.getAlarmTime(id, false));
			}
		}
		else
		{
			// otherwise cancel the scheduled alarm
			Alarm.cancelScheduledAlarm(this, false);
		}

		scheduleNextAlarmAndLoad();
	}

	// ======================================================================

	private void loadCurrentAlarm()
	{
		Log.d(getClass(), "loadCurrentAlarm");

		// The dismiss button is shown only while isAlarmOngoing holds, and its listener is set
		// again on each load so it acts on the current mAlarm.
		mAlarm = Alarm.getCurrentAlarm(this);
		displayScheduledAlarm();
		if (isAlarmOngoing())
		{
			mwButtonDismiss.setVisibility(View.VISIBLE);
			mwButtonDismiss.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.i(Activity_Main.class, "awake button");

					// A puzzle alarm needs the puzzle solved; otherwise a confirmation is asked
					// when configured, or the alarm is dismissed directly.
					if (mAlarm.getAlarmPuzzle() > 0)
					{
						Util.showMyDialog(Activity_Main.this, DIALOG_CAPTCHA_DISMISS);
					}
					else if (Preferences.getXMLPrefConfirmOnDismiss(Activity_Main.this))
					{
						Util.showMyDialog(Activity_Main.this, DIALOG_DISMISS_ALARM);
					}
					else
					{
						dismissCurrentAlarm();
					}
				}
			});
		}
		else
		{
			mwButtonDismiss.setVisibility(View.GONE);
		}
	}

	private void dismissCurrentAlarm()
	{
		// Details are loaded first so the text-to-speech data and the launch package are there for
		// the steps below.
		mAlarm.loadAlarmDetails(this, false);
		mAlarm.deleteTTS();
		try
		{
			final String app = mAlarm.getLaunchAppPkg();
			// An empty or null package means no app should start; a failing launch is only logged,
			// and the dismissal goes on.
			if (app != null && !"".equals(app))
			{
				startActivity(getPackageManager().getLaunchIntentForPackage(app));
			}
		}
		catch (Exception e)
		{
			Log.w(getClass(), "launchApp " + mAlarm.getLaunchAppPkg() + ": " + e.getMessage());
		}
		if (Preferences.getXMLPrefSleepbot(this))
		{
			Log.w(getClass(), "dismissCurrentAlarm: sleepbot/sleepmeter punching out");
			SleepBotConnect.PunchTrigger(this, SleepBotConnect.MODE_WAKEUP, true, getPackageName(), "");
			Util.sleepmeter(this, "sleepmeter.waketime");
		}
		// After dismissing, the next alarm is scheduled and the view reloaded.
		mAlarm.dismiss(this, false, false);
		scheduleNextAlarmAndLoad();
	}

	/**
	 * Schedule next alarm and load current alarm.
	 */
	private void scheduleNextAlarmAndLoad()
	{
		Alarm.scheduleNextAlarm(this, null);
		loadCurrentAlarm();
	}

	/**
	 * Returns true if the alarm is currently sounding.
	 */
	private boolean isAlarmOngoing()
	{
		// Ringing means the alarm began under 120 whole minutes ago and its stored time is still
		// ahead by under 60 whole minutes. Example: begun 30 minutes ago with the time 10 minutes
		// ahead gives true; begun 130 minutes ago gives false.
		if (mAlarm == null || mAlarm.getAlarmId() == -1 || mAlarm.getAlarmTime() == 0) return false;

		long now = System.currentTimeMillis();
		long timeSinceStart = now - Preferences.getVSAlarmTimeBegin(this);
		long timeToNextAlarm = mAlarm.getAlarmTime() - now;
		return timeSinceStart / 60000 < 120 && timeToNextAlarm > 0 && timeToNextAlarm / 60000 < 60;
	}

	// ======================================================================
	// Options menu

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		App.updateConfigLang(this);

		// The menu is rebuilt each time it opens, so the conditional entries reflect the current
		// license, widget and sound state.
		menu.clear();

		// unlock (only on PayPal version)
		if (App.USE_PAYPAL_KEY_SERVER
				&& (!App.mEncryption.isLicensed() || Preferences.getPrefGracePeriod(this) != 0 || mShowLicenseMenu))
		{
			MenuItem item = menu.add(0, MENU_UNLOCK, 0, R.string.menu_unlock);
			item.setIcon(R.drawable.ic_menu_login);
		}

		// download widget app
		if (!VersionInfo.isWidgetInstalled(this))
		{
			MenuItem item = menu.add(0, MENU_DOWNLOAD_WIDGET, 0, R.string.menu_widget);
			item.setIcon(R.drawable.ic_menu_my_calendar);
		}

		// download sounds
		if (!DownloadManager.areSoundsLocal(this))
		{
			MenuItem item = menu.add(0, MENU_DOWNLOAD_SOUNDS, 0, R.string.menu_sounds);
			item.setIcon(R.drawable.ic_menu_music);
		}

		// The conditional entries are added before the fixed items from R.menu.main.
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		switch (item.getItemId())
		{
			case MENU_UNLOCK:
				Util.showMyDialog(this, DIALOG_PROMPT_KEY);
				break;

			case MENU_DOWNLOAD_SOUNDS:
				Util.showMyDialog(this, DIALOG_DOWNLOAD_SOUNDS);
				break;

			case MENU_DOWNLOAD_WIDGET:
				Util.showMyDialog(this, DIALOG_DOWNLOAD_WIDGET);
				break;

			case R.id.menu_info:
				launchHelp(false);
				break;

			case R.id.menu_help:
				startActivity(new Intent(this, Activity_Userguide.class));
				break;

			case R.id.menu_settings:
				startActivityForResult(new Intent(this, Activity_Preferences.class), 0);
				break;

			case R.id.menu_customization:
				// Switches to toolbox mode, where the screen's buttons are ignored and the display
				// settings can be edited.
				ToastManager.displayHint(this, Hint.H_SETTINGS);
				App.mDisplay.setToolboxMode(true, true);
				break;

			default:
				consumed = false;
				break;
		}

		return consumed;
	}

	/**
	 * The death extra tells the help screen whether to show the expiry page; the menu passes
	 * false.
	 */
	private void launchHelp(boolean death)
	{
		// load help page
		final Intent intent = new Intent(this, Activity_DialogHelp.class);
		intent.putExtra("death", death);
		startActivity(intent);
	}

	// ======================================================================
	// push info

	private void loadOnlineConfiguration()
	{
		try
		{
			Log.i(Util.class, "loadOnlineConfiguration");

			// load push info id and message address
			String text = DownloadManager.readTextFromServer(new URL("http://status.example/status/ga.cfg"), true);
			if (text == null) return;
			String[] cfg = text.toLowerCase(Locale.US).split("\n");
			// The first line is ignored, so fewer than two lines means there is nothing to act on.
			if (cfg.length < 2) return; // first line is skipped
			String[] args = cfg[1].split(" ");
			if (args.length >= 2
					&& ("all".equals(args[1]) || App.DISTRO.toString().toLowerCase(Locale.US).equals(args[1])))
			{
				try
				{
					// A non-numeric index is logged and ends the load without setting any push
					// message.
					mPushMessageIdx = Integer.valueOf(args[0]);
				}
				catch (NumberFormatException ex)
				{
					Log.e(getClass(), "pushinfo " + args[0], ex);
					return;
				}
				if (Preferences.getVSInfoPush(this) < mPushMessageIdx)
				{
					// load push info message
					text = DownloadManager.readTextFromServer(new URL("http://status.example/status/ga_" + args[0]
							+ ".txt"), true);

					// If the message cannot be read, the index is set to 0 and no dialog is
					// flagged.
					if (text == null)
					{
						// error -> pretend info was loaded already
						mPushMessageIdx = 0;
					}
					else
					{
						final int pos = text.indexOf('\n');
						// pos > 0 requires a non-empty title line; the body is everything after
						// the first newline.
						if (pos > 0 && text.length() > pos)
						{
							mPushMessageTitle = text.substring(0, pos);
							mPushMessageData = text.substring(pos + 1, text.length());
							// doTask reads this flag after the task finishes and shows the message
							// once the welcome step is done.
							mDialogPushMessages = true;
						}
					}
				}
			}
		}
		catch (MalformedURLException ex)
		{
			// do nothing, sorry
		}
		catch (IOException ex)
		{
			// do nothing, sorry
		}
		catch (NumberFormatException ex)
		{
			// do nothing
		}
	}
}
