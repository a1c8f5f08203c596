package com.oblera.claptofindmyphone.Utils;

/**
 * Ad unit and test-device ids, placeholders to be replaced with the real ones.
 */
public class CommonUtilities {
	public static final String TestDeviceFB = "YOUR_FB_TEST_DEVICE_ID";
	public static final String BG_Intertitial_KEY = "YOUR_FB_INTERSTITIAL_ID";
	public static final String AM_INTERTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static final String TestDeviceID = "YOUR_ADMOB_TEST_DEVICE_ID";
}
