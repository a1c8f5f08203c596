/*
 * Runs clap detection as a started service. onStartCommand starts one background thread that reads
 * the microphone in 20 ms frames and passes each frame's peak level to hear. When hear reports a
 * full group of claps, it posts alert to the main thread, which plays the chosen ringtone,
 * vibrates and lights the torch, as the stored settings say. A start intent whose "action" extra
 * is "stop" ends detection: stopListening clears the volatile listening flag, waits for the thread
 * to release the recorder, then frees the player and camera and cancels notification 5. The clap
 * counters belong to the listening thread, while player and camera are touched only on the main
 * thread.
 */
package com.oblera.claptofindmyphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Listens to the microphone while clap detection is on. When the claps heard within a few seconds
 * reach the stored "claps" count, it alerts with the ringtone, vibration and flashlight that
 * Starter stores.
 */
public class DetectingService extends Service {

	private static final int RATE = 44100;
	// The level is the peak of each 20 ms frame.
	private static final int FRAME = RATE / 50;
	/**
	 * A frame is loud when its largest sample magnitude reaches this; 16-bit samples go up to
	 * 32768 in magnitude.
	 */
	private static final int LOUD = 12000;
	// A clap is loud for at most 100 ms; claps count together within 3 s.
	private static final int CLAP_FRAMES = 5;
	/**
	 * 150 frames of 20 ms is the 3 s window, counted from a group's first clap, not from the
	 * latest one.
	 */
	private static final int WINDOW_FRAMES = 150;
	/**
	 * How long the vibration runs and the torch stays lit.
	 */
	private static final long ALERT_MS = 3000;

	private SharedPreferences prefs;
	/**
	 * Carries alerts and the torch switch-off to the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The main thread writes this and the listening thread reads it each frame; clearing it ends
	 * the read loop.
	 */
	private volatile boolean listening;
	private Thread listener;
	/**
	 * These are package-private so the tests can check what is playing and lit; each is null when
	 * idle.
	 */
	MediaPlayer player;
	Camera camera;

	/**
	 * Touched only by hear, which runs on the listening thread.
	 */
	private long frame;
	private int loud;
	private int claps;
	private long firstClap;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a sticky restart delivers, counts as a start.
		if (intent != null && "stop".equals(intent.getStringExtra("action"))) {
			stopListening();
			stopSelf();
			return START_NOT_STICKY;
		}
		// A start while the thread runs keeps it and posts nothing new.
		if (listener == null) {
			listening = true;
			listener = new Thread(new Runnable() {
				public void run() {
					listen();
				}
			});
			listener.start();
			// Id 5 is the one stopListening cancels.
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.clapon)
					.setContentTitle("Clap detection is on").setContentText("Listening for claps")
					.setOngoing(true).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(5, notification);
		}
		return START_STICKY;
	}

	private void listen() {
		// FRAME * 2 bytes holds one frame of 16-bit samples; the larger of that and the device
		// minimum is used.
		int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), FRAME * 2);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		short[] buffer = new short[FRAME];
		recorder.startRecording();
		while (listening) {
			// A negative error code skips the level loop, and the read > 0 test keeps hear from
			// counting it.
			int read = recorder.read(buffer, 0, FRAME);
			int level = 0;
			for (int i = 0; i < read; i++) {
				level = Math.max(level, Math.abs(buffer[i]));
			}
			if (read > 0 && hear(level)) {
				handler.post(new Runnable() {
					public void run() {
						alert();
					}
				});
			}
		}
		// Reached once listening is cleared; stopListening joins this thread, so the recorder is
		// released before that call returns.
		recorder.stop();
		recorder.release();
	}

	/**
	 * Takes one frame's level; true when the claps heard reach the stored count. A clap is a loud
	 * run of at most CLAP_FRAMES frames that has fallen quiet again, so a long loud sound is none.
	 */
	boolean hear(int level) {
		frame++;
		if (level >= LOUD) {
			loud++;
			return false;
		}
		boolean clap = loud > 0 && loud <= CLAP_FRAMES;
		loud = 0;
		if (!clap) {
			return false;
		}
		// Example with claps 2 and runs quiet 10, loud 2, quiet 10, loud 2, quiet 10: the first
		// clap ends at frame 13 and opens a group; the second ends at frame 25, 12 frames later,
		// so hear returns true.
		if (claps == 0 || frame - firstClap > WINDOW_FRAMES) {
			claps = 0;
			firstClap = frame;
		}
		// A stored count of 1 or less, or none, alerts on every clap.
		if (++claps < prefs.getInt("claps", 1)) {
			return false;
		}
		// The next alert needs a whole new group.
		claps = 0;
		return true;
	}

	private void alert() {
		// Drops an alert posted just before a stop.
		if (!listening) {
			return;
		}
		if (prefs.getBoolean(StatisPreferences.SOUND, StatisPreferences.SOUND_DEF)) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// With no stored volume, the music stream is set to its maximum.
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					prefs.getInt(StatisPreferences.VOLUME, max), 0);
			RingtoneManager manager = new RingtoneManager(this);
			manager.setType(RingtoneManager.TYPE_RINGTONE);
			// The same list that Starter shows; getRingtoneUri reads the cursor that getCursor opens.
			manager.getCursor();
			Uri uri = manager.getRingtoneUri(
					prefs.getInt(StatisPreferences.RINGTONE, StatisPreferences.RINGTONE_DEF));
			if (uri != null) {
				// Releasing stops any ringtone left from an earlier alert.
				releasePlayer();
				player = MediaPlayer.create(this, uri);
				if (player != null) {
					player.start();
				}
			}
		}
		if (prefs.getBoolean(StatisPreferences.VIBRATE, StatisPreferences.VIBRATE_DEF)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ALERT_MS);
		}
		// camera is non-null while the torch is lit, so an alert within those 3 s leaves it lit
		// instead of opening the camera again.
		if (camera == null && prefs.getBoolean(StatisPreferences.FLASHLIGHT, StatisPreferences.FLASHLIGHT_DEF)
				&& getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
			// If stopListening released the camera first, releaseCamera finds null and does
			// nothing.
			handler.postDelayed(new Runnable() {
				public void run() {
					releaseCamera();
				}
			}, ALERT_MS);
		}
	}

	private void stopListening() {
		listening = false;
		if (listener != null) {
			try {
				// Blocks the main thread until the read loop has stopped and released the
				// recorder.
				listener.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener = null;
		}
		releasePlayer();
		releaseCamera();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(5);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
	}
}
