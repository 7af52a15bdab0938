// Stand-in for the AdMob interstitial ad: no ad network here, so it never loads and is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// No ad network answers, so nothing gets loaded.
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		// Never loaded, so there is nothing to show.
	}
}
