/*
 * Runs the settings screen for clap detection: it turns DetectingService on or off and stores the
 * alert options the user picks. Each setting control reads its starting value from the app's
 * private SharedPreferences, named after the package, and writes changes straight back with
 * commit. Most values use the keys in StatisPreferences, plus the raw keys "running" and "claps".
 * The "running" flag drives both the service start or stop and the on/off image, which onResume
 * re-reads. An AdMob interstitial is loaded in onCreate and shown after an on/off tap if it is
 * ready, and Back and the back arrow both return to DefaultActivity.
 */
package com.oblera.claptofindmyphone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.oblera.claptofindmyphone.Utils.CommonUtilities;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Starter extends Activity{
	

	public static final String STARTAPP = "YOUR_STARTAPP_APP_ID";
	public static final String POLICY = "http://text-share.com/view/75271f71";
	private Context context = this;
	private ImageView open;
	TextView onOffText;
	private CheckBox sound;
	private CheckBox vibrate;
	private CheckBox flashlight;
	private Spinner ringtone;
	private SeekBar volume;
	private TextView clapsinfo;
	
	private boolean fiveSecLeft = false;
	private boolean shouldShowStartappSplash = true;
	private boolean showingHouseAds = false;
	private ImageView ivback;
	
	private LinearLayout list1;
	private LinearLayout list1below;
	private LinearLayout list2;
	private LinearLayout list2below;
	private boolean list1showed = false;
	private boolean list2showed = false;
	private IndicatorSeekBar claps;
	
	private TextView ringtoneLabel;
	private TextView volumeLabel;
	
	Bundle savedState;
	
	/**
	 * App-private preferences named after the package; assigned first in onCreate, before any code
	 * that reads them.
	 */
	private SharedPreferences prefs;
	/**
	 * Starts DetectingService with no extras; the stop path sends the same class an "action" extra
	 * instead.
	 */
	private void openService() {
		Intent startServiceIntent = new Intent(getApplicationContext(), DetectingService.class);
		startService(startServiceIntent);
	}

	/**
	 * setBackground needs API 16, which the annotation declares; the image and label show Off when
	 * "running" has never been set.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void refreshInfoOnOff() {
		if (prefs.getBoolean("running", false)) {
			open.setBackground(Starter.this.getResources().getDrawable(R.drawable.clapon));
			onOffText.setText("On");
		} else {
			open.setBackground(Starter.this.getResources().getDrawable(R.drawable.clapoff));
			onOffText.setText("Off");
			
		}
	}
	private InterstitialAd interstitialAd;


	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;
	private LinearLayout adView;
	/**
	 * Method to show AdMob AD.
	 */
	private void showAdmobIntrestitial() {

		// The null check covers a call before onCreate creates the ad, and isLoaded skips the show
		// while the request is pending or has failed.
		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}

	}

	@SuppressLint("WrongConstant")
	private void updateSoundInfo() {
		// Initial state: with sound off, the ringtone and volume controls are collapsed with GONE.
		// The sound listener later toggles them with INVISIBLE instead.
		if (prefs.getBoolean(StatisPreferences.SOUND, StatisPreferences.SOUND_DEF)) {
			sound.setChecked(true);
			ringtoneLabel.setVisibility(View.VISIBLE);
			volumeLabel.setVisibility(View.VISIBLE);
			ringtone.setVisibility(View.VISIBLE);
			volume.setVisibility(View.VISIBLE);
		} else {
			sound.setChecked(false);
			ringtoneLabel.setVisibility(View.GONE);
			volumeLabel.setVisibility(View.GONE);
			ringtone.setVisibility(View.GONE);
			volume.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Parallel lists filled by getRingtones: index i in the names matches index i in the URIs, and
	 * the spinner position stored under RINGTONE is that index.
	 */
	private List<String> ringtonesNames = new ArrayList<String>();
	private List<Uri> ringtonesUri = new ArrayList<Uri>();
	
	/**
	 * Walks the RingtoneManager cursor and appends each title and URI; nothing is cleared first,
	 * so a second call would append the same entries again.
	 */
	public void getRingtones(){
	RingtoneManager manager = new RingtoneManager(this);
		
		
		manager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = manager.getCursor();
		HashMap ringtoneMap = new HashMap();
		
		while (cursor.moveToNext()) {
			String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			// Each URI is the cursor's base URI joined to the row ID with a slash, giving one URI
			// per ringtone.
			Uri ringtoneUri = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX));
			ringtonesUri.add(ringtoneUri);
			ringtonesNames.add(ringtoneTitle);
		}
	}


	@Override
	public void onBackPressed(){
	
		// Back starts DefaultActivity and finishes this screen, with the same slide transition as
		// the back arrow.
		Intent i = new Intent(Starter.this,DefaultActivity.class);
		startActivity(i);
		finish();

		overridePendingTransition(R.anim.right_in, R.anim.left_out);

	}
	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// Must be set before updateSoundInfo and the listeners below, which all read or write it.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.starter);
		
		
		ivback = findViewById(R.id.ivback);
		
		ivback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent i = new Intent(Starter.this,DefaultActivity.class);
				startActivity(i);
				finish();

				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		});
		
		ringtoneLabel = findViewById(R.id.ntd);
		volumeLabel = findViewById(R.id.bvrs);
		
		
		clapsinfo = findViewById(R.id.clapsinfo);
		
		ringtone = findViewById(R.id.esf);
		claps = findViewById(R.id.claps);
		volume = findViewById(R.id.ujy);
		list1 = findViewById(R.id.list1);
		list1below = findViewById(R.id.list1below);
		list2below = findViewById(R.id.list2below);
		list1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		list2 = findViewById(R.id.list2);
		list2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		
		open = findViewById(R.id.open);
		onOffText = findViewById(R.id.tvonoff);
		sound = findViewById(R.id.radioButton1);
		vibrate = findViewById(R.id.radioButton2);
		flashlight = findViewById(R.id.radioButton3);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the flag and commits synchronously, so the read below sees the new value:
				// false becomes true and the service starts; true becomes false and the stop path
				// runs.
				prefs.edit().putBoolean("running", !prefs.getBoolean("running", false)).commit();
				Log.v("AAA", "ssA" + prefs.getBoolean("running", false));
				if (prefs.getBoolean("running", false)) {
					openService();
				} else {
					// The stop request is sent as a start command with action set to stop before
					// stopService ends the service; the notification with id 5 is then cancelled,
					// and any failure is ignored.
					Intent dservice =  new Intent(getApplicationContext(), DetectingService.class);
					dservice.putExtra("action", "stop");
					startService(dservice);
					stopService(dservice);
					try {
						NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						mNotifyMgr.cancel(5);
					} catch (Exception ex) {}
				}
				// Updates the image and label, then shows the preloaded interstitial if it is
				// ready.
				refreshInfoOnOff();
				
				

				showAdmobIntrestitial();

				
			}
		});
		
		// Restores the sound box and control visibility before the listener is attached, so
		// restoring the state writes nothing back.
		updateSoundInfo();
		
		
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				prefs.edit().putBoolean(StatisPreferences.SOUND, arg1).commit();
				if(arg1){
					ringtoneLabel.setVisibility(View.VISIBLE);
					volumeLabel.setVisibility(View.VISIBLE);
					ringtone.setVisibility(View.VISIBLE);
					volume.setVisibility(View.VISIBLE);
				}else{
					ringtoneLabel.setVisibility(View.INVISIBLE);
					volumeLabel.setVisibility(View.INVISIBLE);
					ringtone.setVisibility(View.INVISIBLE);
					volume.setVisibility(View.INVISIBLE);
				}
				
				
			}
			
		});
		
		// As with sound, the stored value (default true) is applied before the listener exists.
		if (prefs.getBoolean(StatisPreferences.VIBRATE, StatisPreferences.VIBRATE_DEF)) {

			vibrate.setChecked(true);
		} else {

			vibrate.setChecked(false);
		}
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				prefs.edit().putBoolean(StatisPreferences.VIBRATE, arg1).commit();
				
			}
			
		});
		

        	// Without a camera flash, the flashlight box is hidden and gets no listener, so the stored FLASHLIGHT
        	// value keeps whatever it had (default true).
        	if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
			
				if (prefs.getBoolean(StatisPreferences.FLASHLIGHT, StatisPreferences.FLASHLIGHT_DEF))
					flashlight.setChecked(true);
				else
					flashlight.setChecked(false);
			
				flashlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						prefs.edit().putBoolean(StatisPreferences.FLASHLIGHT, arg1).commit();
						
					}
					
				});
        		} else {
        			flashlight.setVisibility(View.INVISIBLE);
        		}
		
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// The bar runs from 0 to the music stream's maximum; with no stored VOLUME it starts at
		// that maximum, e.g. 15 on a device whose music stream max is 15.
		volume.setMax(audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ));
		volume.setProgress(prefs.getInt(StatisPreferences.VOLUME, volume.getMax()));
		// Attached after setProgress, so only later moves write VOLUME; each position reached
		// while dragging is committed.
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				prefs.edit().putInt(StatisPreferences.VOLUME, arg1).commit();
			}
			
		});
		// Must run before the adapter is built, since the adapter shows ringtonesNames.
		getRingtones();
		
		ArrayAdapter mAdapter = new ArrayAdapter(Starter.this,
				R.layout.txtview, ringtonesNames);
		ringtone.setAdapter(mAdapter);

		// RINGTONE holds a list position, not a URI, so it selects the same title only while the
		// device's ringtone list keeps the same order.
		ringtone.setSelection(prefs.getInt(StatisPreferences.RINGTONE, StatisPreferences.RINGTONE_DEF));
		ringtone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				prefs.edit().putInt(StatisPreferences.RINGTONE, arg2).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With nothing selected, the first entry is selected again and index 0 is stored.
				ringtone.setSelection(0);
				prefs.edit().putInt(StatisPreferences.RINGTONE, 0).commit();
			}

	    });
		
		// "claps" is 1-based while the bar is 0-based: a stored 2 puts the thumb at 1 and shows
		// Medium sensitive; with no value the default 1 gives position 0 and Very sensitive.
		int claps0 = prefs.getInt("claps", 1);
		claps.setProgress(claps0-1);
		
		// Values outside 1 to 3 leave the label's current text unchanged.
		if(claps0 == 1){
			clapsinfo.setText("Very sensitive");
		}else if(claps0 == 2){
			clapsinfo.setText("Medium sensitive");
		}else if(claps0 == 3){
			clapsinfo.setText("Not sensitive");
		}
		
		claps.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick,
					boolean fromUserTouch) {
				
			}
			
			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbIndex) {
				
				
			}
			
			@Override
			public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
				// Stores position plus one, e.g. position 2 saves 3 and shows Not sensitive.
				prefs.edit().putInt("claps", progress+1).commit();
				
				if(progress+1 == 1){
					clapsinfo.setText("Very sensitive");
				}else if(progress+1 == 2){
					clapsinfo.setText("Medium sensitive");
				}else if(progress+1 == 3){
					clapsinfo.setText("Not sensitive");
				}
			}
		});

		// Loaded once per creation so it can be ready when the user taps the on/off image; it is
		// shown only from showAdmobIntrestitial.
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(Starter.this);
		mInterstitialAd.setAdUnitId(CommonUtilities.AM_INTERTITIAL);
		mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build());
	}

	/**
	 * Declared here but assigned in onCreate, so it is null until then.
	 */
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	/**
	 * on Resume
	 */
	@Override
	protected void onResume() {
		
		// Keeps the on/off image in step with "running" whenever the screen returns; any exception
		// is swallowed so the resume goes on.
		try{
			refreshInfoOnOff();
		}catch(Exception e){}

		super.onResume();
	}

}
