/*
 * Adds API 23 calls: runtime permission requests passed straight to the Activity, and muting or
 * unmuting an audio stream with the mute adjust directions.
 */
package com.solvinex.android.gentlealarmtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;

/**
 * Implementation of VersionedCode to be used on Android 6.0 devices.
 */
@TargetApi(Build.VERSION_CODES.M)
public class VersionedCode_M extends VersionedCode_Lollipop {

	@Override
	public void requestPermissions(Activity a, String[] permissions, int requestCode) {
		a.requestPermissions(permissions, requestCode);
	}

	@Override
	public boolean muteStream(AudioManager am, int streamType) {
		// True only when this call did the muting, so a caller can tell whether the stream was
		// already silent beforehand.
		boolean wasNotMute = false;
		if (!am.isStreamMute(streamType)) {
			am.adjustStreamVolume(streamType, AudioManager.ADJUST_MUTE, 0);
			wasNotMute = true;
		}
		return wasNotMute;
	}

	@Override
	public void unmuteStream(AudioManager am, int streamType) {
		am.adjustStreamVolume(streamType, AudioManager.ADJUST_UNMUTE, 0);
	}

}
