/*
 * Tests the launch path and the home screen. Online, SplashActivity1 shows a Loading dialog until
 * both interstitial ads fail. Offline, it shows no dialog. In both cases it ends on
 * DefaultActivity, whose buttons open the policy and Starter. StarterTest reuses the helpers.
 */
package com.oblera.claptofindmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import java.time.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {

	/**
	 * Each call removes the intent from Robolectric's queue of started activities.
	 */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void assertOpened(Class<?> screen, Activity from) {
		assertEquals(screen.getName(), next(from).getComponent().getClassName());
		// Opening the next screen must also finish this one.
		assertTrue(from.isFinishing());
	}

	@Test
	public void onlineShowsLoadingThenBothAdsFailAndItGoesHome() {
		ActivityController<SplashActivity1> splash = Robolectric.buildActivity(SplashActivity1.class).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog is already showing after create alone.
		assertEquals("Loading", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());

		splash.start().resume().visible();
		// Both ad loads answer with failures posted to the main looper; a second of looper time
		// delivers them and lets the splash screen move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
		assertOpened(DefaultActivity.class, splash.get());
	}

	@Test
	public void offlineGoesHomeWithoutDialog() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the app sees the phone as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity splash = Robolectric.setupActivity(SplashActivity1.class);
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertOpened(DefaultActivity.class, splash);
	}

	@Test
	public void homeOpensSettingsAndThePolicy() {
		Activity home = Robolectric.setupActivity(DefaultActivity.class);
		home.findViewById(R.id.policy).performClick();
		Intent browser = next(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Starter.POLICY, browser.getDataString());

		home.findViewById(R.id.settings).performClick();
		assertOpened(Starter.class, home);
	}
}
