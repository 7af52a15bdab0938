// Stand-in for the AdMob interstitial ad: no ad network here, so it never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// No ad network answers, so nothing gets loaded.
		Log.i("Ads", "interstitial " + adUnitId + " requested, no ad network: nothing loads");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.i("Ads", "interstitial shown");
	}
}
