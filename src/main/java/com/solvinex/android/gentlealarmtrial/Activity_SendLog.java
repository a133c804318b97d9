/*
 * Collects the device log by running logcat in the background and hands it, with a device summary,
 * to an email chooser. onCreate builds the summary in mEmailBody and shows a confirmation dialog;
 * confirming starts CollectLogTask, whose onPreExecute shows a progress dialog and whose
 * doInBackground reads the logcat dump line by line. onPostExecute writes the summary plus the log
 * to a full file and a tail-trimmed short file, or appends a shorter tail to mEmailBody when the
 * files cannot be obtained, then sendEmail attaches the short file. Cancelling the progress dialog
 * or pausing the activity cancels the task and closes the dialogs.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_SendLog extends Activity
{
	/**
	 * Appended after every logcat line and before the log section, so the files and body use the
	 * platform's own line ending.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Character cap for the short log file; only the newest characters are kept, e.g. a
	 * 600000-character log loses its first 100000.
	 */
	final int MAX_LOG_SHORT_MESSAGE_LENGTH = 500000;
	
	/**
	 * Starts as the formatted device summary; onPostExecute and sendEmail append to it, and it
	 * becomes the EXTRA_TEXT of the send intent.
	 */
	private String mEmailBody;
	/**
	 * Kept so cancelCollectTask can stop the task when the progress dialog is cancelled or the
	 * activity pauses.
	 */
	private CollectLogTask mCollectLogTask;
	/**
	 * Passed to logcat as "-v time"; when null, collectAndSendLog adds no format option.
	 */
	private String mFormat = "time";

    /**
     * Ids of the managed dialogs built in onCreateDialog and closed by dismissMainDialog and
     * dismissProgressDialog.
     */
    private final int DIALOG_SEND = 0;
    private final int DIALOG_PROGRESS = 1;
    private final int DIALOG_ERROR = 2;
    
    @Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
			case DIALOG_SEND:
				dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_gentlealarmtrial))
					.setMessage(getString(R.string.main_dialog_text))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
			           public void onClick(DialogInterface dialog, int whichButton)
			           {
			        	   collectAndSendLog();
			           }
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
			           public void onClick(DialogInterface dialog, int whichButton)
			           {
			        	   finish();
			           }
					})
					.create();
				break;

			case DIALOG_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setIndeterminate(true);
				progress.setMessage(getString(R.string.acquiring_log_progress_dialog_message));
				// Cancelling the spinner stops the log task and closes the activity, so no email
				// is sent.
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						cancelCollectTask();
						finish();
					}
				});
				break;
			case DIALOG_ERROR:
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_gentlealarmtrial))
				.setMessage(getString(R.string.failed_to_get_log_message))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
		           public void onClick(DialogInterface dialog, int whichButton)
		           {
		        	  finish();
		           }
				})
				.create();
				break;
		    default:
		        dialog = null;
		        break;
		}
		return dialog;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		// Orientation follows the user's preference for the display that App records as current.
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
			// A positive brightness extra overrides the window brightness; 0 or a missing extra
			// leaves it unchanged.
			int brightness = extras.getInt("brightness", 0);
			if (brightness > 0) App.setDisplayHardwareBrightness(brightness, getWindow());
        }

		// Summary of app version, locale, device model, OS release, kernel version and build,
		// filled into a string resource format; the log is appended later.
		mEmailBody = getString(R.string.device_info_fmt,
			VersionInfo.getVersionApp(this, true),
			App.mLocaleStr,
			android.os.Build.MODEL,
			android.os.Build.VERSION.RELEASE,
			getFormattedKernelVersion(),
			android.os.Build.DISPLAY);

		// The log is only collected after the user confirms this dialog.
		Util.showMyDialog(this, DIALOG_SEND);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(getClass(), "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's chosen language to the new configuration.
		App.updateConfigLang(this);
	}
	
	/**
	 * Builds the extra logcat arguments and starts the background task; the returned task is kept
	 * so it can be cancelled.
	 */
	void collectAndSendLog()
	{
		ArrayList<String> commandLine = new ArrayList<String>();
		if (mFormat != null)
		{
			commandLine.add("-v");
			commandLine.add(mFormat);
		}
		mCollectLogTask = (CollectLogTask) new CollectLogTask().execute(commandLine);
	}
	
	/**
	 * Runs logcat off the main thread; its single parameter is the argument list from
	 * collectAndSendLog and its result is the whole log text.
	 */
	private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder>
	{
		@Override
		protected void onPreExecute()
		{
			Util.showMyDialog(Activity_SendLog.this, DIALOG_PROGRESS);
		}
		
		@Override
		protected StringBuilder doInBackground(ArrayList<String>... commandLines)
		{
			StringBuilder log = new StringBuilder();
			try {
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add("logcat");
				// "-d" makes logcat dump the current buffer and exit, so the read loop below ends
				// at end of stream.
				commandLine.add("-d");
				
				// Only the first varargs list is used; null or empty varargs leave the bare
				// "logcat -d" command.
				ArrayList<String> arguments = ((null != commandLines) && (commandLines.length > 0)) ? commandLines[0] : null;
				if (null != arguments)
				{
					commandLine.addAll(arguments);
				}
				
				Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					log.append(line);
					log.append(LINE_SEPARATOR);
				}
			}
			catch (IOException e)
			{
				// On an I/O failure the log read so far, possibly empty, is still returned and
				// sent.
				Log.e(getClass(), "doInBackground failed", e);
			}
			return log;
		}

		@Override
		protected void onPostExecute(StringBuilder log)
		{
			if (log != null)
			{
				if (mEmailBody == null) mEmailBody = "";
				mEmailBody += LINE_SEPARATOR;
				boolean successShortLog = true;
				File errFileShort = FileData.appFile(Activity_SendLog.this, "debug_short.log");
				File errFileFull = FileData.appFile(Activity_SendLog.this, "debug_full.log");
				// Both files must be available; if either is null the log goes into the email body
				// instead.
				if ((errFileShort == null) || (errFileFull == null))
				{
					successShortLog = false;
				}
				if (successShortLog)
				{
					// Both files are overwritten (append false) with the summary, then the log is
					// appended, so each file starts with the device info.
					FileData.writeToFile(errFileShort, mEmailBody, false);
					FileData.writeToFile(errFileFull, mEmailBody, false);
					FileData.writeToFile(errFileFull, log.toString(), true);
					// Keeps only the newest MAX_LOG_SHORT_MESSAGE_LENGTH characters for the short
					// file; a 300000-character log gives offset 0 and is written whole, while the
					// full file already holds the untrimmed log.
					int offsetShortLog = Math.max(log.length() - MAX_LOG_SHORT_MESSAGE_LENGTH, 0);
					if (offsetShortLog > 0)
					{
						log.delete(0, offsetShortLog);
					}
					FileData.writeToFile(errFileShort, log.toString(), true);
				}
				else
				{
					// Reports in the body whether storage is mounted, to explain why no attachment
					// comes with it.
					boolean mounted = FileData.isMediaCardMounted(Activity_SendLog.this, true);
					mEmailBody += String.format("Failed to write to SD card (%smounted)\n\n", (mounted ? "" : "not "));
					// The body gets a smaller tail of 100000 characters, e.g. a 250000-character
					// log drops its first 150000.
					int offsetShortLog = Math.max(log.length() - 100000, 0);
					if (offsetShortLog > 0)
					{
						log.delete(0, offsetShortLog);
					}
					mEmailBody += log;
				}

				// The chooser is started before finish, so this activity closes while the chosen
				// app takes over.
				Activity_SendLog.this.sendEmail();
				
				// Both dialogs are closed before finish so none stays attached to the finishing
				// activity.
				dismissProgressDialog();
				dismissMainDialog();
				finish();
			}
			else
			{
				dismissProgressDialog();
				Util.showMyDialog(Activity_SendLog.this, DIALOG_ERROR);
			}
		}
	}

	/**
	 * Attaches debug_short.log when it exists; otherwise the body alone carries the log. With the
	 * debug preference set, a non-empty log_trial.txt is appended to that file before it is attached.
	 */
	private void sendEmail()
	{
		// Rechecked on disk here, since the attachment depends on the file existing rather than on
		// the earlier write.
		File errFileShort = FileData.appFile(this, "debug_short.log");
		boolean hasFile = (errFileShort != null) && errFileShort.exists();
		if (hasFile && Preferences.getXMLPrefDebug(this) == true)
		{
			File logFile = FileData.appFile(this, "log_trial.txt");
			if ((logFile != null) && (logFile.exists()) && (logFile.length() > 0))
			{
				String logStr = FileData.readFromFile(logFile);
				// The note in the body tells the reader that the attachment carries the extra
				// debug section.
				mEmailBody += "\ncontains additional debug data";
				FileData.writeToFile(errFileShort,	"\n--- log data -----------------------------------\n", true);				
				FileData.writeToFile(errFileShort, logStr, true);
			}
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.message_subject) + " " + VersionInfo.getVersionApp(this, true));
		// The declared MIME type decides which apps the chooser offers.
		intent.setType("text/xml");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, mEmailBody);
		// The attachment is added only when the short file exists; the body is sent either way.
		if (hasFile) intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(errFileShort));

		startActivity(Intent.createChooser(intent, getString(R.string.chooser_title)));
	}

	/**
	 * dismissDialog throws when the dialog was never shown by this activity; the empty catch makes
	 * this callable in any state, and removeDialog drops the cached instance so the next request
	 * rebuilds it.
	 */
	void dismissMainDialog()
	{
		try
		{
			dismissDialog(DIALOG_SEND);
			removeDialog(DIALOG_SEND);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Same pattern as dismissMainDialog, for the progress spinner.
	 */
	private void dismissProgressDialog()
	{
		try
		{
			dismissDialog(DIALOG_PROGRESS);
			removeDialog(DIALOG_PROGRESS);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Only a running task is cancelled; cancel(true) also interrupts the worker thread, and a
	 * cancelled task does not reach onPostExecute.
	 */
	void cancelCollectTask()
	{
		if (mCollectLogTask != null && mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mCollectLogTask.cancel(true);
			mCollectLogTask = null;
		}
	}
	
	@Override
	protected void onPause()
	{
		// Leaving the activity abandons log collection and closes its dialogs.
		cancelCollectTask();
		dismissProgressDialog();
		dismissMainDialog();
		super.onPause();
	}
	
	/**
	 * Reads the first line of /proc/version and reformats it into three lines: release, then
	 * builder and build number, then date; any read or parse failure returns "Unavailable".
	 */
	private String getFormattedKernelVersion() {
        String procVersionStr;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            final String PROC_VERSION_REGEX =
                "\\w+\\s+" + /* ignore: Linux */
                "\\w+\\s+" + /* ignore: version */
                "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                "\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
                "([^\\s]+)\\s+" + /* group 3: #26 */
                "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            if (!m.matches()) {
                Log.e(getClass(), null, new RuntimeException("Regex did not match on /proc/version: " + procVersionStr));
                return "Unavailable";
            } else if (m.groupCount() < 4) {
                Log.e(getClass(), null, new RuntimeException("Regex match on /proc/version only returned " + m.groupCount() + " groups"));
                return "Unavailable";
            } else {
                // Layout: group 1, newline, groups 2 and 3 joined by a space, newline, group 4.
                return (new StringBuilder(m.group(1)).append("\n").append(
                        m.group(2)).append(" ").append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
            }
        } catch (IOException e) {
            Log.e(getClass(),
                "IO Exception when getting kernel version for Device Info screen",
                e);

            return "Unavailable";
        }
    }
} ////////////////////////////////////////////////////////////// class Activity_SendLog
