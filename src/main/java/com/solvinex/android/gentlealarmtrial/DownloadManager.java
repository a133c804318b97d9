/*
 * Fetches files and text over HTTP and hands downloaded package files to the installer.
 * downloadFileFromServer writes into a .part file next to the target and renames it only after a
 * complete read, so the target is only ever replaced by a whole download. readTextFromServer
 * returns the body as one string. FileData supplies every local path, and areSoundsLocal checks
 * that all the nature sound files are present.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads from the app's servers into the app data directory.
 */
public class DownloadManager {

	public enum Result { OK, ERROR_NETWORK, ERROR_SDCARD }

	/**
	 * Downloads url into FileData.appFile(fileName); a partial download leaves no file.
	 */
	public static Result downloadFileFromServer(Context context, URL url, String fileName) {
		final File file = FileData.appFile(context, fileName);
		if (file == null) {
			return Result.ERROR_SDCARD;
		}
		final File part = new File(file.getPath() + ".part");
		// result always names the step in progress: ERROR_SDCARD while touching the file and
		// ERROR_NETWORK while reading the connection, so an exception leaves the matching error.
		// For example, a failed connect ends with ERROR_NETWORK, and a failed write ends with
		// ERROR_SDCARD.
		Result result = Result.ERROR_SDCARD;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			out = new FileOutputStream(part);
			result = Result.ERROR_NETWORK;
			conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();
			final byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				result = Result.ERROR_SDCARD;
				out.write(buf, 0, len);
				result = Result.ERROR_NETWORK;
			}
			result = Result.ERROR_SDCARD;
			// The stream is closed before the rename so every byte is written first. out is set to
			// null so that finally does not close it again.
			out.close();
			out = null;
			// renameTo reports failure by returning false rather than throwing, which keeps result
			// at ERROR_SDCARD.
			if (part.renameTo(file)) {
				result = Result.OK;
			}
		} catch (IOException e) {
			Log.e(DownloadManager.class, "download " + url, e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
			if (conn != null) conn.disconnect();
			// The .part file is deleted on every outcome other than OK, including a failed rename.
			if (result != Result.OK) part.delete();
		}
		Log.i(DownloadManager.class, "download " + url + " " + result);
		return result;
	}

	/**
	 * @param multiLine true: each line ended by '\n'; false: the lines joined by ' '
	 */
	public static String readTextFromServer(URL url, boolean multiLine) throws IOException {
		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// The body is always decoded as UTF-8, whatever charset the server declares.
			final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				final StringBuilder sb = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					// For example, the lines "a" and "b" give "a b" when multiLine is false and
					// "a\nb\n" when it is true.
					if (!multiLine && sb.length() > 0) sb.append(' ');
					sb.append(line);
					if (multiLine) sb.append('\n');
				}
				return sb.toString();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public static void updateApp(Context context, String fileName) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file to the system installer, and NEW_TASK is
		// needed because the context may not be an activity.
		intent.setDataAndType(Uri.fromFile(FileData.appFile(context, fileName)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Creates the data directory (needs the storage permission).
	 */
	public static void updateDirectoryTree(Context context) {
		FileData.ensureAppDataDir(context);
	}

	public static boolean areSoundsLocal(Context context) {
		// The files checked are snd_0.ogg up to snd_(NUM_NATURE_SOUNDS − 1).ogg. The check stops
		// at the first missing file, and a null path also counts as missing.
		for (int i = 0; i < App.NUM_NATURE_SOUNDS; i++) {
			final File f = FileData.appFile(context, "snd_" + i + ".ogg");
			if (f == null || !f.exists()) {
				return false;
			}
		}
		return true;
	}
}
