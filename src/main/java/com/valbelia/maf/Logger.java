/*
 * Every method has an empty body, so all trace output is discarded and a call costs only the
 * evaluation of its arguments.
 */
package com.valbelia.maf;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Central place for the trace output of the library.
 */
public class Logger {
	public static final String TAG = "valbelia.maf";

	public static void printStackTrace(Exception e) {
	}
	
	public static void d(String fmt, Object... obj) {
	}
	
	public static void e(String fmt, Object... obj) {
	}
	
	public static void printRect(String prefix, Rect r) {
	}
	
	public static void printRect(String prefix, RectF r) {
	}
}
