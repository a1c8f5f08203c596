// Stand-in for Facebook Audience Network's settings: there is no ad server to tell of test devices.
package com.facebook.ads;

public class AdSettings {
	public static void addTestDevice(String deviceId) {
	}
}
