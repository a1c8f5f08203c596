/*
 * Robolectric tests of DetectingService. Two tests run the real service with a scripted microphone
 * through ShadowAudioRecord, switch detection on with Starter's button, and idle the main looper
 * so the posted alert runs. The third test calls hear directly. Frame levels come as alternating
 * quiet and loud runs, and preferences are written before the service starts to the file it reads.
 */
package com.oblera.claptofindmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.media.*;
import android.os.*;

import java.util.concurrent.atomic.*;
import java.util.stream.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetectingServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
	/**
	 * The listen helper waits on this count of frames served, and the stop test checks that it
	 * stops growing.
	 */
	private final AtomicInteger reads = new AtomicInteger();

	/** The peak level of each frame: quiet and loud runs of frames in turn. */
	private static int[] levels(int... runs) {
		// Even-indexed runs are quiet at 300 and odd ones loud at 20000, either side of the 12000
		// threshold; levels(2, 1) is {300, 300, 20000}.
		return IntStream.range(0, runs.length)
				.flatMap(i -> IntStream.generate(() -> i % 2 == 0 ? 300 : 20000).limit(runs[i])).toArray();
	}

	/** Turns detection on in the settings screen and plays the runs to the service's microphone. */
	private ServiceController<DetectingService> listen(int... runs) throws InterruptedException {
		int[] levels = levels(runs);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				int frame = reads.getAndIncrement();
				// Past the script the microphone stays quiet, so the last loud run is followed by
				// quiet frames.
				int level = frame < levels.length ? levels[frame] : 300;
				for (int i = 0; i < size; i++) {
					// Alternating signs still make the level each frame's peak magnitude.
					buffer[offset + i] = (short) (i % 2 == 0 ? level : -level);
				}
				return size;
			}
		});
		// The On click queues the start intent, which buildService takes from the app's started
		// services.
		Activity starter = Robolectric.setupActivity(Starter.class);
		starter.findViewById(R.id.open).performClick();
		ServiceController<DetectingService> service = Robolectric
				.buildService(DetectingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Frame N is read only after frame N - 1 went through hear and any alert was posted, so
		// once reads passes levels.length, every scripted frame has been heard.
		while (reads.get() <= levels.length) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void twoClapsRingVibrateAndFlashUntilStopped() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		StarterTest.Ringtones.install();
		DataSource beta = DataSource.toDataSource(app, StarterTest.Ringtones.BETA);
		ShadowMediaPlayer.addMediaInfo(beta, new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Position 1 is Beta. Runs 20, 3, 15, 3, 20 end claps at frames 24 and 42, 18 frames
		// apart, so two claps alert.
		prefs.edit().putInt("claps", 2).putInt(StatisPreferences.VOLUME, 4).putInt(StatisPreferences.RINGTONE, 1).commit();
		ServiceController<DetectingService> controller = listen(20, 3, 15, 3, 20);
		DetectingService service = controller.get();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);

		assertNotNull(shadowOf(notifications).getNotification(5));
		assertTrue(shadowOf(service.player).isReallyPlaying());
		assertEquals(beta, shadowOf(service.player).getDataSource());
		assertEquals(4, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, service.camera.getParameters().getFlashMode());

		controller.withIntent(new Intent(app, DetectingService.class).putExtra("action", "stop")).startCommand(0, 2);
		int stoppedAt = reads.get();
		// Any read after the stop would move the counter during this pause.
		Thread.sleep(50);
		assertEquals(stoppedAt, reads.get());
		assertNull(shadowOf(notifications).getNotification(5));
		assertNull(service.player);
		assertNull(service.camera);
	}

	@Test
	public void withSoundOffAndNoFlashItOnlyVibrates() throws Exception {
		// Sound is off, the flash feature is unset and claps is unset, so the single burst in 20,
		// 3, 20 alerts with a vibration alone.
		prefs.edit().putBoolean(StatisPreferences.SOUND, false).commit();
		ServiceController<DetectingService> controller = listen(20, 3, 20);

		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
		assertNull(controller.get().player);
		assertNull(controller.get().camera);
		// Ends the listening thread, which would otherwise keep reading.
		controller.destroy();
	}

	private static boolean alerts(int... runs) {
		// Created but never started, so no listening thread competes with the direct hear calls.
		DetectingService service = Robolectric.buildService(DetectingService.class).create().get();
		boolean alert = false;
		for (int level : levels(runs)) {
			alert |= service.hear(level);
		}
		return alert;
	}

	@Test
	public void onlyShortBurstsCloseTogetherCountAsClaps() {
		prefs.edit().putInt("claps", 2).commit();
		assertTrue(alerts(10, 2, 10, 2, 10));
		assertFalse("one clap", alerts(10, 2, 10));
		// The 50-frame loud run is longer than five frames, so only the later burst counts.
		assertFalse("a long loud sound and a clap", alerts(10, 50, 10, 2, 10));
		// Claps end at frames 13 and 215, 202 frames apart, beyond the 150-frame window.
		assertFalse("claps too far apart", alerts(10, 2, 200, 2, 10));
	}
}
