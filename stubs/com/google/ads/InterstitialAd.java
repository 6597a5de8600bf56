// Stand-in for the Google AdMob SDK's InterstitialAd: it shows nothing.
package com.google.ads;

public class InterstitialAd implements Ad {
	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
