package com.valbelia.widget;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Static logging entry points under TAG. The bodies emit no output.
 */
public class Logger {
    public static final String TAG = "valbelia.widget";

    public static void d(String msg, Object...args) {
    }

    public static void e(String msg, Object...args) {
    }

    public static void printStackTrace(Exception e) {
    }

    public static void printRect(String pre, Rect r) {
    }

    public static void printRect(String pre, RectF r) {
    }
}
