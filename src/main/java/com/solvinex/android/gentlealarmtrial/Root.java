/*
 * Reports the device as rooted as soon as any path in a fixed list of su locations exists, logging
 * that first match; with no match it returns false.
 */
package com.solvinex.android.gentlealarmtrial;

import java.io.File;

/**
 * Root detection: looks for the su binary in the Android system paths.
 */
public class Root {

	private static final String[] SU_PATHS = {
		"/system/bin/su",
		"/system/xbin/su",
		"/system/sbin/su",
		"/system/bin/failsafe/su",
		"/system/sd/xbin/su"
	};

	public boolean isDeviceRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				Log.i(Root.class, "su found " + path);
				return true;
			}
		}
		return false;
	}
}
