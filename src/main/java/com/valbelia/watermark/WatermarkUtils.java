/*
 * Tells the paid build from the free one by comparing the app's package name with the paid package
 * name, logging the outcome.
 */
package com.valbelia.watermark;

import android.content.Context;

public class WatermarkUtils {
	public static boolean isPaidVersion(Context context) {
		boolean result;
		String pkg = context.getPackageName();
		Logger.d("Package Name = %s", pkg);
		if (pkg.equals("com.valbelia.watermark.paid")) {
			result = true;
			Logger.d("Paid version");
		} else {
			result = false;
			Logger.d("Free version");
		}
		return result;
	}
}
