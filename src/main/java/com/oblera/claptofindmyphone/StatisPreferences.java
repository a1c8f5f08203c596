/*
 * Holds the preference key strings and defaults for Starter's settings; volume has no default here
 * because Starter falls back to the seek bar's maximum.
 */
package com.oblera.claptofindmyphone;

public class StatisPreferences {
	public static String VOLUME = "bt";
	
	public static String RINGTONE = "vfd";
	public static int RINGTONE_DEF = 0;
	
	public static String FLASHLIGHT = "ces";
	public static boolean FLASHLIGHT_DEF = true;
	
	public static String VIBRATE = "VIBRATE";
	public static boolean VIBRATE_DEF = true;
	
	public static String SOUND = "nyd";
	public static boolean SOUND_DEF = true;
}
