// Stand-in for the ads SDK's InterstitialAd (the ad service is not rebuilt here): loadAd makes it loaded
// with an empty ad and no network; show() uses it up, and the ad is closed, calling onAdClosed(), on the main
// looper's next turn, as when a user closes a shown ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private boolean loaded;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored here, while the SDK needs an ad unit ID set before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (adListener != null) {
			new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
		}
	}
}
