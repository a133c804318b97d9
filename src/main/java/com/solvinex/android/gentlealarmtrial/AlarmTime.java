/*
 * Holds the result of a search for the next alarm, where a time of 0 means that no alarm was
 * found.
 */
package com.solvinex.android.gentlealarmtrial;

/**
 * Id and time of the next alarm, see DbAdapter.getNextAlarmTime.
 */
public class AlarmTime {
	long mId = -1;
	long mTime = 0;		// 0: no alarm found

	boolean existsAlarmTime() {
		return mTime != 0;
	}
}
