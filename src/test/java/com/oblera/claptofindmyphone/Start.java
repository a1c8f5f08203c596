/*
 * Walks the screens the app shows at start. It begins with the package's launch intent and builds
 * each activity, printing the visible texts of its window and of a showing dialog. It then draws
 * the resumed window into target/<name>.png. Next it advances the main looper one second and
 * follows the activity that screen started. The walk ends when a screen starts none.
 */
package com.oblera.claptofindmyphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.time.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (mvn test -Dtest=Start), Robolectric as host: the launcher activity, then each
 * screen that the showing one starts. Prints each screen's texts and saves target/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			// asSubclass throws if the intent names a class that is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
			StringBuilder texts = new StringBuilder(type.getSimpleName() + ":");
			texts(screen.get().getWindow().getDecorView(), texts);
			// Only the newest dialog is checked, and only if it is showing after create.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				texts(dialog.getWindow().getDecorView(), texts);
			}
			System.out.println(texts);

			View decor = screen.start().resume().visible().get().getWindow().getDecorView();
			// Width and height come from the layout done by visible(); NATIVE graphics mode makes
			// draw paint real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream png = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			// A screen that starts its successor within this second continues the walk; one that
			// waits longer ends it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			intent = shadowOf(screen.get()).getNextStartedActivity();
		}
	}

	private static void texts(View view, StringBuilder out) {
		// Any TextView subclass counts, buttons included, and only the view's own visibility is
		// checked, not its parents'.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
