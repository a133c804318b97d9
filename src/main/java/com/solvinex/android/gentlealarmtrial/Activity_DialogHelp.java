/*
 * An activity that shows a help screen with buttons for update checks, sending the log, store and
 * forum links, email and an about box, plus the managed dialogs those buttons open. setLayout
 * builds the screen and attaches all listeners, and it runs on both creation and configuration
 * changes. An update check runs VersionInfo.checkOnlineVersions through a ThreadHandler with a
 * progress dialog, and its done callback compares the online version code with the installed one.
 * For the app, getAppVersionInfoInBackground then fetches release notes into mVersionInfo and
 * opens DIALOG_VERSION_APP_INFO, which formats that text. The fields mVersion and mVersionInfo
 * carry results from the background jobs to the done callbacks and onCreateDialog.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Activity_DialogHelp extends Activity
{
	/**
	 * Dialog ids handed to Util.showMyDialog and matched in onCreateDialog, so each must be
	 * distinct.
	 */
	private final int DIALOG_VERSION_APP_INFO = 0;
	private final int DIALOG_DEATH = 1;
	private final int DIALOG_UPDATE = 3;
	private final int DIALOG_ABOUT = 4;
	
	/**
	 * Selects which online version checkVersionInBackground compares: APP reads
	 * mVersion.versionApp and WIDGET reads mVersion.versionWidget.
	 */
	private final int APP = 0, WIDGET = 1;
	
	/**
	 * Holds the result of the latest online check; it is replaced on each check and read in the
	 * done callback.
	 */
	private VersionInfo mVersion;
	/**
	 * Release-notes text that getAppVersionInfoInBackground downloads and that
	 * DIALOG_VERSION_APP_INFO formats into its message.
	 */
	private String mVersionInfo;
	
	/**
	 * Builds a dialog for the given id, and each branch passes it through createDialog so it is
	 * discarded on dismiss; an id without a case returns null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		// Action of the download button: depending on App.DISTRO it either opens a store search
		// page, swallowing any exception so a missing viewer cannot crash the screen, or downloads
		// the app package in the background as update.apk.
		Runnable updateAppNow = new Runnable() 
		{	public void run() 
			{	switch (App.DISTRO)
				{	case GOOGLE:
						try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:sampledev"))); }
						catch (Exception e) { }
						break;
					case PAYPAL:
						VersionInfo.downloadAndInstallInBackground(Activity_DialogHelp.this, "https://www.alarmapp.example/downloads/GentleAlarm_PP.apk", "update.apk");
						break;
				}
			}
		};
		
		Resources res = getResources();
		switch (id)
		{
		case DIALOG_VERSION_APP_INFO:
			Dialog_Info dlg = new Dialog_Info(this, R.style.dialogInfo);
			// The format receives the installed version name and then mVersionInfo; Locale.ENGLISH
			// keeps number formatting independent of the device language, and a null runnable
			// makes the second button only close the dialog.
			dialog = dlg.setMsg(res.getString(R.string.title_version_history),
								String.format(	Locale.ENGLISH, res.getString(R.string.msg_version_info),
								VersionInfo.getVersionNameApp(this), mVersionInfo))
						.setButtons(R.string.button_download, R.string.button_not_now, updateAppNow, null);
			// Because dismissing removes the dialog, the next showing rebuilds it with the current
			// mVersionInfo instead of reusing stale notes.
			dialog = createDialog(dialog, id);
			break;
		

		case DIALOG_DEATH: 
			dlg = new Dialog_Info(this, R.style.dialogError)
					.setMsg(getString(R.string.info_title_death), String.format(getString(R.string.info_msg_death)));
			dialog = createDialog(dlg, id);
			break;
			
		case DIALOG_UPDATE:
			dlg = new Dialog_Info(this, R.style.dialogInfo)
						.setMsg(R.string.info_title_update, R.string.info_msg_update_only);
			dialog = createDialog(dlg, id);
			break;
			
		case DIALOG_ABOUT:
			dialog = new Dialog(this);
			dialog.setTitle(R.string.app_gentlealarmtrial);
			dialog.setContentView(R.layout.dialog_about);
	        // The framework title view may not exist in this dialog, hence the null check before
	        // styling it.
	        TextView wTitle = (TextView) dialog.findViewById(android.R.id.title);
	        if (wTitle != null)
	        {	wTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);    
	        	wTitle.setTextColor(getResources().getColor(R.color.color4));
	        	wTitle.setTextSize((float) 25.0);
	        }
	        TextView wVersionLicense = (TextView) dialog.findViewById(R.id.version);
	        wVersionLicense.setText(VersionInfo.getVersionAndLicense(this));
	        
	        // A null result hides both the label and the credits text.
	        String sTranslationCredits = Util.getTranslationCredits(this);
	        if (sTranslationCredits != null)
	        	((TextView) dialog.findViewById(R.id.translation_credits)).setText(sTranslationCredits);
	        else
	        {	dialog.findViewById(R.id.translated_by).setVisibility(View.GONE);
	        	dialog.findViewById(R.id.translation_credits).setVisibility(View.GONE);        	
	        }
	        
	        View wEmail = dialog.findViewById(R.id.email);
	        wEmail.setOnClickListener(new View.OnClickListener() 
	        	{	public void onClick(View v) 
	        		{	Util.sendEmail(Activity_DialogHelp.this);
	        		}
	        	});
	        
	        dialog = createDialog(dialog, id);
			break;
		}
		return dialog;
	}	
	
	/**
	 * Registers a dismiss listener that calls removeDialog(id), so the activity drops its cached
	 * instance and onCreateDialog runs again on the next request; it returns the same dialog for
	 * assignment.
	 */
	private Dialog createDialog(Dialog dlg, final int id)
	{
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{	public void onDismiss(DialogInterface dialog) 
			{	removeDialog(id);
			}
		});	
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.v(getClass(), "onConfigurationChanged");
		super.onCreate(savedInstanceState);
		// Building the screen in setLayout lets onConfigurationChanged repeat exactly the same
		// steps.
		setLayout();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		Log.v(getClass(), "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// setContentView replaces every view, so the whole screen is rebuilt and all listeners are
		// reattached, reapplying the language and orientation.
		setLayout();
	}

	private void setLayout()
	{
		// The language is applied before inflating so that the layout and title strings resolve in
		// the chosen language.
		App.updateConfigLang(this);
		setContentView(R.layout.dialog_help);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
		setTitle(R.string.dialog_help);
        TextView wTitle = (TextView) findViewById(android.R.id.title);
        wTitle.setTextColor(getResources().getColor(R.color.h1));
        wTitle.setTextSize((float) 25.0);
        wTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // A boolean "death" extra set to true opens DIALOG_DEATH at once; missing extras or false
        // show nothing.
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{	boolean deathWarning = extras.getBoolean("death", false);
			if (deathWarning)
				Util.showMyDialog(this, DIALOG_DEATH);
		}
		
		// A tap runs the version check first, while a long press downloads and installs the app
		// package directly without checking.
		if (!App.USE_UPDATE_SERVER_APP)
			findViewById(R.id.group_update).setVisibility(View.GONE);		
		else
		{	findViewById(R.id.update).setOnClickListener(new View.OnClickListener() 
				{	public void onClick(View v) 
					{	checkVersionInBackground(APP);
					}
				});
			findViewById(R.id.update).setOnLongClickListener(new View.OnLongClickListener() 
				{	public boolean onLongClick(View v)
					{	VersionInfo.downloadAndInstallInBackground(Activity_DialogHelp.this, "https://www.alarmapp.example/downloads/GentleAlarm_PP.apk", "update.apk");
						return true;
					}
				});
		}

		// The widget update group appears only when the widget is installed.
		if (!VersionInfo.isWidgetInstalled(this))
			findViewById(R.id.group_update_widget).setVisibility(View.GONE);		
		else
		{	findViewById(R.id.updateWidget).setOnClickListener(new View.OnClickListener() 
				{	public void onClick(View v) 
					{	checkVersionInBackground(WIDGET);
				 	}
				});
			findViewById(R.id.updateWidget).setOnLongClickListener(new View.OnLongClickListener() 
				{	public boolean onLongClick(View v)
					{	VersionInfo.downloadAndInstallInBackground(Activity_DialogHelp.this, "https://www.alarmapp.example/downloads/GentleAlarmWidget.apk", "widget.apk");
						return true;
					}
				});
		}

		findViewById(R.id.sendLog).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	startActivity(new Intent(Activity_DialogHelp.this, Activity_SendLog.class));
			 	}
			});
		
		findViewById(R.id.versionlog).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	Util.showMyDialog(Activity_DialogHelp.this, DIALOG_UPDATE);
			 	}
			});

		// Only visibility depends on the flag; the listener is attached either way.
		if (!App.SHOW_PAYPAL_ADS)
			findViewById(R.id.group_paypal).setVisibility(View.GONE);
		findViewById(R.id.paypal).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.paypal)))); }
					catch (Exception e) { }
			 	}
			});
		
		if (!App.SHOW_GOOGLE_ADS)
			findViewById(R.id.group_androidmarket).setVisibility(View.GONE);
		findViewById(R.id.androidmarket).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:sampledev"))); }
					catch (Exception e) { }
			 	}
			});
		
		findViewById(R.id.amazon).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=sampledev"))); }
					catch (Exception e) { }
			 	}
			});
		
		if (!App.SHOW_FORUM)
			findViewById(R.id.group_forum).setVisibility(View.GONE);
		findViewById(R.id.forum).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.alarmapp.example/phpBB3/index.php"))); }
					catch (Exception e) { }
			 	}
			});
		
		findViewById(R.id.email).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	Util.sendEmail(Activity_DialogHelp.this);
			 	}
			});
		
		findViewById(R.id.about).setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) 
				{	Util.showMyDialog(Activity_DialogHelp.this, DIALOG_ABOUT);
			 	}
			});
	}
	
	/**
	 * Returns at once for APP when the update server is disabled, and shows a toast instead of
	 * checking when the device is offline.
	 */
	private void checkVersionInBackground(final int type)
    {	if (type == APP && !App.USE_UPDATE_SERVER_APP) return;
    
    	// Reset to an empty VersionInfo before each check so that the callback never reads a
    	// previous run's numbers.
    	mVersion = new VersionInfo();
		if(!Util.isOnline(this))
			ToastManager.displayToastLong(this, R.string.error_update_network, true);
		else
		{	ThreadHandler threadRunner = new ThreadHandler(new Runnable()
			{	public void run()
				{	mVersion = VersionInfo.checkOnlineVersions(Activity_DialogHelp.this);
				}
			})
			.setOnDone(new Runnable()
			{	public void run()
				{	switch (type)
					{
						case APP:
							// An online version of 0 is treated as no result and shows nothing;
							// for example, an online 42 against an installed 40 fetches the notes,
							// while 40 against 40 shows the up-to-date toast.
							int versionAppOnline = mVersion.versionApp;
							if (versionAppOnline != 0)
							{	int versionAppCode = VersionInfo.getVersionCodeApp(Activity_DialogHelp.this);
								Log.i(Activity_DialogHelp.class, "VersionCheck app " + versionAppOnline + " " + versionAppCode);
								if (versionAppOnline > versionAppCode)
									getAppVersionInfoInBackground();
								else
									ToastManager.displayToastLong(Activity_DialogHelp.this, R.string.msg_version_current, true);
							}
							break;
				
						case WIDGET:
							int versionWidgetOnline = mVersion.versionWidget;
							if (versionWidgetOnline != 0)
							{
								int versionWidgetCode = VersionInfo.getVersionCodeWidget(Activity_DialogHelp.this);
								Log.i(Activity_DialogHelp.class, "VersionCheck widget " + versionWidgetOnline + " " + versionWidgetCode);
								// When the widget is newer there is no notes dialog; depending on
								// App.DISTRO the screen either opens the store search or downloads
								// the widget package.
								if (versionWidgetOnline > versionWidgetCode)
								{	switch (App.DISTRO)
									{	case GOOGLE:
											try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:sampledev"))); }
											catch (Exception e) { }
											break;
										case PAYPAL:
										case AMAZON:
											VersionInfo.downloadAndInstallInBackground(Activity_DialogHelp.this, "https://www.alarmapp.example/downloads/GentleAlarmWidget.apk", "update.apk");
											break;
									}
								}
								else
									ToastManager.displayToastLong(Activity_DialogHelp.this, R.string.msg_version_current, true);
							}
							break;
					}
				}
			});
			// The progress dialog is shown while the background job runs; start launches the job.
			threadRunner.showProgressDialog(this, getString(R.string.text_checking_update), true).start();
		}
    }
    
    /**
     * Downloads the release notes as text into mVersionInfo, then opens DIALOG_VERSION_APP_INFO to
     * display them.
     */
    private void getAppVersionInfoInBackground()
    {	if (App.USE_UPDATE_SERVER_APP)
    	{	mVersionInfo = null;
			ThreadHandler threadRunner = new ThreadHandler(new Runnable()
			{	public void run()
				{	try {
						mVersionInfo = DownloadManager.readTextFromServer(new URL("http://alarmapp.example/status/verInfo_ga.txt"), false);
					} 
					catch (MalformedURLException e) {  }
					catch (IOException e) { }
					// A failed download leaves null here; replacing it with "" makes the dialog
					// show empty notes rather than the word "null" from String.format.
					if (mVersionInfo == null)
						mVersionInfo = "";
				}
			})
			.setOnDone(new Runnable()
			{	public void run()
				{	if (mVersionInfo == null)
						ToastManager.displayToastLong(Activity_DialogHelp.this, R.string.msg_update_failed, true);
					else
						Util.showMyDialog(Activity_DialogHelp.this, DIALOG_VERSION_APP_INFO);
				}
			});
			// Same progress-dialog pattern as checkVersionInBackground, so the two checks run one
			// after the other, each with its own spinner.
			threadRunner.showProgressDialog(this, getString(R.string.text_checking_update), true).start();
    	}
    }
}
