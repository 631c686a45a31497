/*
 * Checks that ThumbnailView reports, through its event listener, the rectangle a bitmap occupies
 * once it is fitted and centred inside the view.
 */
package com.valbelia.maf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailViewTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void reportsTheBoundsOfALetterboxedBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThumbnailView view = new ThumbnailView(activity);
        List<Rect> bounds = new ArrayList<>();
        view.setEventListener(bounds::add);
        ((FrameLayout) activity.findViewById(android.R.id.content))
                .addView(view, new FrameLayout.LayoutParams(1000, 800));

        // A 400x200 bitmap in a 1000x800 view scales by 2.5 to 1000x500. That leaves (800 - 500) /
        // 2 = 150 pixels above and below, hence Rect(0, 150, 1000, 650).
        view.setThumbnail(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // Runs the queued main-thread work so that layout and the callback happen before the
        // checks, which expect exactly one report.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, bounds.size());
        assertEquals(new Rect(0, 150, 1000, 650), bounds.get(0));
    }
}
