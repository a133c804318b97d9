/*
 * Decides whether ads are shown and applies that decision to the banner and the interstitial.
 * setStatus computes mShowAds, which every other method checks. showBanner must run after the
 * activity's layout is set so it can find the ad view. prepareInterstitialAd must come before
 * showInterstitialAd, which does nothing until the ad has loaded.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The trial's ads: the banner in R.id.adView and the interstitial after an alarm.
 */
public class AdViewAdmob {

	private boolean mShowAds;
	private AdView mAdView = null;
	private InterstitialAd mInterstitialAd = null;

	public AdViewAdmob(Activity activity) {
		setStatus();
	}

	public void setStatus() {
		// Ads are shown only when they are enabled and the build is either the trial or
		// unlicensed. Calling this again after the licence changes affects later banner and
		// interstitial calls.
		mShowAds = App.SHOW_GOOGLE_ADS && (App.TRIAL_VERSION || !App.mEncryption.isLicensed());
	}

	public boolean showingAds() {
		return mShowAds;
	}

	/**
	 * Shows the banner of the activity's current layout; the listener (may be null) gets the load result.
	 */
	public void showBanner(Activity activity, AdListener listener) {
		mAdView = (AdView) activity.findViewById(R.id.adView);
		setBannerStatus(mShowAds);
		if (mShowAds && mAdView != null) {
			mAdView.setAdListener(listener);
			mAdView.loadAd(new AdRequest.Builder().build());
		}
	}

	public void setBannerStatus(boolean on) {
		if (mAdView != null) {
			// The banner is visible only when the caller asks for it and ads are on; without an ad
			// view in the layout nothing happens.
			mAdView.setVisibility(on && mShowAds ? View.VISIBLE : View.GONE);
		}
	}

	public void prepareInterstitialAd(Activity activity) {
		if (mShowAds) {
			mInterstitialAd = new InterstitialAd(activity);
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	public void showInterstitialAd() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
