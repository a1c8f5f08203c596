/*
 * The home screen has two buttons. Settings replaces this screen with Starter and slides it in
 * from the right. Policy hands the Starter.POLICY address to any app that can view it and leaves
 * this screen open.
 */
package com.oblera.claptofindmyphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen. It opens the settings screen and the privacy policy.
 */
public class DefaultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);

		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DefaultActivity.this, Starter.class);
				startActivity(i);
				// Finishing removes this screen, so Back from Starter cannot return to this
				// instance.
				finish();

				// This takes effect only right after startActivity or finish, and replaces the
				// default transition.
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Starter.POLICY)));
			}
		});
	}
}
