package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad request, which is not served here. It carries nothing.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
