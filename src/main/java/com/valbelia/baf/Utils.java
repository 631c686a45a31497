package com.valbelia.baf;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen helpers. Pixel sizes follow the display's physical dpi on each axis, so a dp value is the
 * same physical length on any screen.
 */
public class Utils {

    /**
     * True on large screens, where res/values-large sets the isTablet flag.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Horizontal pixels for dp: dp * xdpi / 160. At 320 xdpi, 16 dp gives 32 px.
     */
    public static int getXPX(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Vertical pixels for dp, using ydpi.
     */
    public static int getYPX(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.ydpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
