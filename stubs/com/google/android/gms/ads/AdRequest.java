// Stand-in for the AdMob ad request: no ad network here, so the request carries nothing anyone reads.
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			// No ads are served, so test devices make no difference.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
