package com.solvinex.android.gentlealarmtrial;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
