// Stand-in for the Facebook SDK's app events: no Facebook service is here, so nothing is logged.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {
	}
}
