// Stand-in for Facebook Audience Network's interstitial ad. There is no ad server here: a load
// answers onError after the call has returned, and show() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onError(InterstitialAd.this, new AdError("No ad server"));
			}
		});
	}

	public boolean show() {
		return false;
	}
}
