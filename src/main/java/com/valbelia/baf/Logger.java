/*
 * Static logging helpers under one tag; every method body is empty, so each call returns at once
 * and prints nothing.
 */
package com.valbelia.baf;

import android.graphics.Rect;
import android.graphics.RectF;

public class Logger {
  public static final String TAG = "valbelia.baf";

  public static void d(String format, Object... args) {
  }

  public static void e(String format, Object... args) {
  }

  public static void printStackTrace(Exception e) {
  }

  public static void printRect(String str, Rect r) {
  }

  public static void printRect(String str, RectF r) {
  }
}
