/*
 * Carries an alarm's id, type, times, test flag and wake lock id across an intent as a Parcelable.
 * The Alarm constructor copies the values out, writeToParcel flattens them, and CREATOR rebuilds
 * them through the private Parcel constructor. Because of this, the write order and the read order
 * must stay identical.
 */
package com.solvinex.android.gentlealarmtrial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of an alarm handed to the alarm UI in App.ALARM_INTENT_EXTRA.
 */
public class AlarmIntentInfo implements Parcelable {
	long mAlarmId;
	int mAlarmType;			// Alarm.AlarmType ordinal
	long mAlarmTime;
	long mAlarmDisplayTime;
	boolean mAlarmPlayAsTest;
	int mAlarmWakeLockId;

	AlarmIntentInfo(Alarm alarm, int wakeLockId) {
		mAlarmId = alarm.getAlarmId();
		mAlarmType = alarm.getAlarmType().ordinal();
		mAlarmTime = alarm.getAlarmTime();
		mAlarmDisplayTime = alarm.getAlarmDisplayTime();
		mAlarmPlayAsTest = alarm.isPlayAsTest();
		mAlarmWakeLockId = wakeLockId;
	}

	private AlarmIntentInfo(Parcel in) {
		mAlarmId = in.readLong();
		mAlarmType = in.readInt();
		mAlarmTime = in.readLong();
		mAlarmDisplayTime = in.readLong();
		// The flag is written as the int 1 or 0, and any non-zero value read back counts as true.
		mAlarmPlayAsTest = in.readInt() != 0;
		mAlarmWakeLockId = in.readInt();
	}

	String getAlarmDesc() {
		// The stored ordinal is mapped back onto Alarm.AlarmType, so it only works with the same
		// enum order; a value out of range throws.
		return mAlarmId + " " + Alarm.AlarmType.values()[mAlarmType].name() + " " + Util.getLogTimeStr(mAlarmTime);
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mAlarmId);
		out.writeInt(mAlarmType);
		out.writeLong(mAlarmTime);
		out.writeLong(mAlarmDisplayTime);
		out.writeInt(mAlarmPlayAsTest ? 1 : 0);
		out.writeInt(mAlarmWakeLockId);
	}

	public static final Parcelable.Creator<AlarmIntentInfo> CREATOR = new Parcelable.Creator<AlarmIntentInfo>() {
		public AlarmIntentInfo createFromParcel(Parcel in) {
			return new AlarmIntentInfo(in);
		}

		public AlarmIntentInfo[] newArray(int size) {
			return new AlarmIntentInfo[size];
		}
	};
}
