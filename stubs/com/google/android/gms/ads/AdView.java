// Stand-in for the AdMob banner view: no ad network here, so no ad ever loads and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Nothing to load from: no ad is shown.
		Log.i("Ads", "banner requested, no ad network: nothing loads");
	}
}
