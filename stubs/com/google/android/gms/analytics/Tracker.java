// Stand-in for the Google Analytics tracker: each hit is logged with android.util.Log (tag "Analytics"), never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "Analytics";

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		// For example "screen=/Menu {category=Exit, action=Clicked, value=17}".
		Log.i(TAG, "screen=" + screenName + " " + hit);
	}
}
