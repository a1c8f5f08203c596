/*
 * Robolectric tests of the Starter settings screen. They cover the on/off button, showing and
 * hiding the sound controls, storing each choice in the shared preferences file, restoring it on a
 * fresh screen, and going back home. Ringtones serves the media content provider, so
 * RingtoneManager lists two known ringtones; DetectingServiceTest installs it too.
 */
package com.oblera.claptofindmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

	/** The phone's media provider, with two ringtones: Alpha (id 1) and Beta (id 2). */
	public static class Ringtones extends ContentProvider {
		/**
		 * The URI RingtoneManager builds for the second row: the row's base URI column followed by
		 * its id.
		 */
		static final Uri BETA = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2");

		static void install() {
			// Registered under the media authority, so MediaStore queries reach query below.
			Robolectric.setupContentProvider(Ringtones.class, "media");
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows hold id, title, base URI and sort key; MatrixCursor.addRow throws unless the
			// projection has four columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Any other URI, external audio included, gets an empty cursor.
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] {1, "Alpha", uri, "alpha"});
				cursor.addRow(new Object[] {2, "Beta", uri, "beta"});
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

	/**
	 * Each call gives a new Starter taken through create, start, resume and visible.
	 */
	private static Activity open() {
		return Robolectric.setupActivity(Starter.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void onOffStartsAndStopsDetection() {
		Activity starter = open();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertEquals("Off", text(starter, R.id.tvonoff));

		starter.findViewById(R.id.open).performClick();
		assertEquals("On", text(starter, R.id.tvonoff));
		assertEquals(R.drawable.clapon, shadowOf(starter.findViewById(R.id.open).getBackground()).getCreatedFromResId());
		assertTrue(prefs.getBoolean("running", false));
		// Taking the start intent off the queue lets the later call see the stop intent.
		assertEquals(DetectingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// No service runs here, so the test posts notification 5 itself to see the Off click
		// cancel it.
		notifications.notify(5, new Notification());
		starter.findViewById(R.id.open).performClick();
		assertEquals("Off", text(starter, R.id.tvonoff));
		assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("action"));
		// Off sends the stop command and also stops the service.
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(notifications).getNotification(5));
	}

	@Test
	public void soundShowsAndHidesTheRingtoneAndVolume() {
		Activity starter = open();
		int[] soundViews = {R.id.ntd, R.id.esf, R.id.bvrs, R.id.ujy};
		// Sound starts on; this click turns it off and hides the ringtone and volume controls.
		starter.findViewById(R.id.radioButton1).performClick();
		assertFalse(prefs.getBoolean(StatisPreferences.SOUND, true));
		for (int id : soundViews) {
			assertEquals(View.INVISIBLE, starter.findViewById(id).getVisibility());
		}
		// A screen opened with sound already off hides the list as GONE, while the click leaves it
		// INVISIBLE.
		assertEquals(View.GONE, open().findViewById(R.id.esf).getVisibility());

		starter.findViewById(R.id.radioButton1).performClick();
		for (int id : soundViews) {
			assertEquals(View.VISIBLE, starter.findViewById(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, starter.findViewById(R.id.radioButton3).getVisibility());
	}

	@Test
	public void choicesAreStoredAndShownAgain() {
		// Set up before the screen opens.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Ringtones.install();
		Activity starter = open();
		// Both boxes start ticked, so each click unticks one, as the fresh screen shows below.
		starter.findViewById(R.id.radioButton2).performClick();
		starter.findViewById(R.id.radioButton3).performClick();
		SeekBar volume = starter.findViewById(R.id.ujy);
		assertEquals(app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				volume.getMax());
		// Progress 3 must come back on the new screen.
		volume.setProgress(3);
		Spinner ringtones = starter.findViewById(R.id.esf);
		assertEquals("Beta", ringtones.getItemAtPosition(1));
		ringtones.setSelection(1);
		((SeekBar) starter.findViewById(R.id.claps)).setProgress(2);
		// Claps bar progress 2 stores 3 claps, one more than the progress.
		assertEquals("Not sensitive", text(starter, R.id.clapsinfo));
		assertEquals(3, prefs.getInt("claps", 0));

		// A new screen must show every stored choice again.
		Activity again = open();
		assertFalse(((CheckBox) again.findViewById(R.id.radioButton2)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.radioButton3)).isChecked());
		assertEquals(3, ((SeekBar) again.findViewById(R.id.ujy)).getProgress());
		assertEquals(1, ((Spinner) again.findViewById(R.id.esf)).getSelectedItemPosition());
		assertEquals(2, ((SeekBar) again.findViewById(R.id.claps)).getProgress());
		assertEquals("Not sensitive", text(again, R.id.clapsinfo));
	}

	@Test
	public void backAndTheBackKeyGoHome() {
		Activity starter = open();
		starter.findViewById(R.id.ivback).performClick();
		SplashAndHomeTest.assertOpened(DefaultActivity.class, starter);

		// A new screen, since the first one has finished.
		starter = open();
		starter.onBackPressed();
		SplashAndHomeTest.assertOpened(DefaultActivity.class, starter);
	}
}
