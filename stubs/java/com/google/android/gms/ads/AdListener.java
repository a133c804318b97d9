// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not rebuilt): listener of ad load results.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
