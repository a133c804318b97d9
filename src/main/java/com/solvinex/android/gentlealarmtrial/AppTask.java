/*
 * Runs background work for a service on an AsyncTask, selected by the task type carried in a
 * Payload. Its only task downloads the numbered nature sound files that are not yet present
 * locally and reports the index of each file as it starts. Progress and the final
 * DownloadManager.Result are passed back through Service_Download on the UI thread. Any failure
 * becomes a result value instead of an exception.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Service;
import android.os.AsyncTask;

import com.solvinex.android.gentlealarmtrial.DownloadManager.Result;

import java.io.File;
import java.net.URL;

public class AppTask extends AsyncTask<AppTask.Payload, Object, AppTask.Payload> {

	public final static String TAG = "AppTask";

	/**
	 * The task type selects the work in doInBackground, and result is filled there and read again
	 * in onPostExecute.
	 */
	public static class Payload {
		
		public int taskType;
		public Object[] data;
		public Object result;
		public Exception exception;
		
		public Payload(int taskType, Object[] data) {
			this.taskType = taskType; 
			this.data = data;
		}

	}

	// TASK TYPES
	public final static int TASK_DOWNLOAD_SOUNDS = 1001;

	/**
	 * Used both to find local sound files and as the target for progress and result reports.
	 */
	private Service mService;
	
	AppTask(Service service) {
		mService = service;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	public void onPostExecute(Payload pay) {
		Log.d(getClass(), "onPostExecute");
		switch (pay.taskType) {

			case TASK_DOWNLOAD_SOUNDS:
				// Unknown task types leave result null, so nothing is posted to the service for
				// them.
				if (pay.result != null) {
					Result result = (Result) pay.result;
					Service_Download.postResult(mService, result);
				}
				break;
				
			default:
			break;
		}
	}

	@Override
	public void onProgressUpdate(Object... value) {
		Log.v(getClass(), "onProgressUpdate");
		// value[0] is the task type and value[1] the index of the file being fetched, for example
		// publishProgress(1001, 3) for snd_3.ogg.
		int type = (Integer) value[0];
		switch (type) {
		
			case TASK_DOWNLOAD_SOUNDS:
				Service_Download.postProgress(mService, (Integer)value[1]);
				break;
				
			default:
			break;
		}
		Log.v(getClass(), "onProgressUpdate done");
	}
	
	@Override
	public void onCancelled() {
		Log.i(getClass(), "onCancelled");
	}
	
	@Override
	public Payload doInBackground(Payload... params) {
		Log.d(getClass(), "doInBackground");
		// Only the first payload is processed; any others passed to execute are ignored.
		Payload payload = params[0];
		try {
			switch (payload.taskType) {
			
				case TASK_DOWNLOAD_SOUNDS:
					// Walks snd_0.ogg through snd_11.ogg and downloads only the files that are
					// missing, so a rerun resumes after the files already fetched.
					for (int fileId = 0; fileId < App.NUM_NATURE_SOUNDS; fileId++) {
						try {
							String fileName = "snd_" + fileId + ".ogg";
							File soundFile = FileData.appFile(mService, fileName);
							if (soundFile == null || ! soundFile.exists()) {
								publishProgress(Integer.valueOf(TASK_DOWNLOAD_SOUNDS), fileId);
								URL url = new URL(App.URL_SOUNDS + fileName);
								Result result = DownloadManager.downloadFileFromServer(mService, url, fileName);
								// Stops at the first failed download and returns that result,
								// leaving the later files untouched.
								if (result != Result.OK) {
									payload.result = result;
									return payload;
								}
							}
							Thread.sleep(50); // short pause between files
						} catch (InterruptedException ex) {
							Log.w(getClass(), "interrupted");
							payload.result = Result.ERROR_NETWORK;
							return payload; 
						}
					}
					payload.result = Result.OK;
					break;

			default:
				// NOP
				break;
			}
		} catch (Exception ex) {
			// Any other exception, such as a malformed URL, is also reported as ERROR_NETWORK.
			Log.e(getClass(), "exception" , ex);
			payload.result = Result.ERROR_NETWORK;
		}
		return payload;
	}

}
