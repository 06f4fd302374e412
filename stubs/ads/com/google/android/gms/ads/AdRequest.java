/*
 * Stand-in for Google Mobile Ads' AdRequest, which is not served from a package registry: an ad
 * service is not rebuilt, so this holds only the members the app calls and asks for no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
