// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, not rebuilt): loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
