package com.valbelia.media;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Static logging helpers that take format strings with varargs, plus printers for Rect and RectF;
 * TAG names the log source.
 */
public class Logger {
	public static final String TAG = "MediaEngine";

	public static void d(String message, Object... args)
	{
	}

	public static void e(String message, Object... args)
	{
	}

	public static void printStackTrace(Exception e)
	{
	}

	public static void printRect(String label, RectF rect)
	{
	}

	public static void printRect(String label, Rect rect)
	{
	}
}
