/*
 * Shows a splash screen that, when the device is online, tries to show a full-screen ad before
 * moving on to DefaultActivity. A Facebook Audience Network interstitial is requested first. If it
 * reports an error, an AdMob interstitial is requested instead. Closing either ad, or AdMob
 * failing to load, leads to callHome. The progress dialog is shared state: it is created only on
 * the online path and dismissed once an ad loads or when callHome runs, while offline devices go
 * straight to callHome without any ad.
 */
package com.oblera.claptofindmyphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.oblera.claptofindmyphone.Utils.CommonUtilities;
import com.oblera.claptofindmyphone.exit.services.ConnectionDetector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity1 extends Activity {

	/**
	 * Facebook interstitial, created in loadInterstitialAd and shown from its own onAdLoaded
	 * callback.
	 */
	com.facebook.ads.InterstitialAd interstitialAd;
	/**
	 * Assigned only by showProgressDialog, so it stays null on the offline path.
	 */
	SweetAlertDialog pDialog;

	ConnectionDetector connectionDetector;

	/**
	 * AdMob fallback interstitial, created only after the Facebook ad reports an error.
	 */
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		ProgressBar progress_status = this
				.findViewById(R.id.Progress_status_text);
		progress_status.setVisibility(View.VISIBLE);

		int newwid = (width * 8) / 100;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				newwid, newwid);

		try {
			connectionDetector = new ConnectionDetector(this);

			// Online, the dialog stays up while an ad loads and the ad callbacks decide when to
			// leave; offline, the splash leaves at once with no ad.
			if (connectionDetector.isConnectingToInternet()) {
				showProgressDialog();

				loadInterstitialAd();
			} else {
				callHome();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void callHome() {

		// Navigation runs 100 ms later through a Handler bound to the calling thread's looper, not
		// inline.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				// On the offline path no dialog was ever created and pDialog is null; the catch
				// keeps that from stopping the navigation below.
				try {
					pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent i = new Intent(SplashActivity1.this,
						DefaultActivity.class);
				startActivity(i);
				// Finishing removes the splash from the back stack, so Back from DefaultActivity
				// does not return here.
				finish();

				overridePendingTransition(R.anim.right_in, R.anim.left_out);

			}

		}, 100);

	}

	public void showProgressDialog() {

		pDialog = new SweetAlertDialog(SplashActivity1.this,
				SweetAlertDialog.PROGRESS_TYPE);

		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("Loading");
		// Not cancelable, so the user cannot close it by hand; only an ad load or callHome
		// dismisses it.
		pDialog.setCancelable(false);

		pDialog.show();

	}

	public void loadInterstitialAd() {

		interstitialAd = new com.facebook.ads.InterstitialAd(
				SplashActivity1.this, CommonUtilities.BG_Intertitial_KEY);

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// On this path the splash is left only after the user closes the ad.
				callHome();
			}

			@Override
			public void onError(Ad ad, AdError adError) {

				Log.e("FB", "Add Error");
				Log.e("FB", adError.getErrorMessage() + "");
				// Fall back to AdMob when the Facebook ad fails
				displayAdMobInAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				try {
					// The dialog is dismissed before the ad is shown so it does not remain on
					// screen with the ad.
					pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				interstitialAd.show();
				Log.e("FB", "Add Loaded");
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});

		// Load ads into Interstitial Ads
		interstitialAd.loadAd();

	}

	public void displayAdMobInAd() {

		try {
			interstitial = new InterstitialAd(SplashActivity1.this);
			interstitial.setAdUnitId(CommonUtilities.AM_INTERTITIAL);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(CommonUtilities.TestDeviceID).build();

		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();

				// Closing the ad and failing to load it both end in callHome.
				callHome();

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				callHome();

				Log.e("AM", "Add Error");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				Log.e("AM", "Add Loaded");
				try {
					pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				displayInterstitial();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});

	}

	public void displayInterstitial() {
		try {
			// Shows the ad only if AdMob reports it as loaded; exceptions from the check or the
			// show are ignored.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		} catch (Exception e) {
		}
	}

}
