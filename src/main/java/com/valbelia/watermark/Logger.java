/*
 * Declares static logging methods and a tag. Every method body is empty, so calls like those in
 * ConfigMenuView produce no output.
 */
package com.valbelia.watermark;

import android.graphics.Rect;
import android.graphics.RectF;

public class Logger {
    public static void e(String msg, Object... params) {
    }

    public static void d(String msg, Object... params) {
    }

    public static void printRect(String tag, RectF rect) {
    }

    public static void printRect(String tag, Rect rect) {
    }

    public static void printStackTrace(Exception ex) {
    }

    public static final String TAG = "valbelia.watermark";
}
