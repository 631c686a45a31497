/*
 * Stores two user settings in a private SharedPreferences file: a count under watermarkCount that
 * starts at 0, and a large-size notification flag that reads as true until it is set.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.content.SharedPreferences;

class UserPreferences {
	
	private static final String PREF_FILE = "userPref";

	private static final String PARAM_WATERMARK_COUNT = "watermarkCount";
	private static final String PARAM_NOTIFY_LARGE_SIZE = "notifyLargeSize";

	public static void incrementWatermarkCount(Context context) {
		// Adds one to the stored value, so with nothing stored the first call writes 1.
		int count = getWatermarkCount(context);
		count++;
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PARAM_WATERMARK_COUNT, count);
		// commit writes synchronously, so the new count is stored by the time this method returns.
		editor.commit();
	}

	public static int getWatermarkCount(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		return pref.getInt(PARAM_WATERMARK_COUNT, 0);
	}
	
	public static void setNotifyLargeSize(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PARAM_NOTIFY_LARGE_SIZE, value);
		editor.commit();
	}

	public static boolean getNotifyLargeSize(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		return pref.getBoolean(PARAM_NOTIFY_LARGE_SIZE, true);
	}
}
