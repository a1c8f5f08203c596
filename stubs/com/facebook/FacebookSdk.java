// Stand-in for the Facebook SDK: no Facebook service is here, so nothing is set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
