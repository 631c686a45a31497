/*
 * Checks three bitmap rules of the gallery code under Robolectric: the power-of-two sample size
 * chosen for a decode budget, the centre crop to an exact output size, and that ImageViewLoader
 * leaves a placeholder usable when it needs no scaling.
 */
package com.valbelia.maf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void sampleSizeIsOneWhenTheBitmapFitsElseThePowerOfTwoThatFits() {
        // The expected values fit a budget of four bytes per pixel, checked inclusively. 100x100x4
        // is exactly 40000, so there is no sampling. For 4000x3000 at sample 4, 1000*750*4 =
        // 3,000,000, exactly the budget, so one byte less needs 8. For 30000x20000, sample 4 gives
        // 150,000,000, which is over 64,000,000, while sample 8 gives 37,500,000.
        assertEquals(1, SampledBitmap.calculateInSampleSize(100, 100, 40000));
        assertEquals(2, SampledBitmap.calculateInSampleSize(4000, 3000, 16000000));
        assertEquals(4, SampledBitmap.calculateInSampleSize(4000, 3000, 3000000));
        assertEquals(8, SampledBitmap.calculateInSampleSize(4000, 3000, 2999999));
        assertEquals(8, SampledBitmap.calculateInSampleSize(30000, 20000, 64000000));
    }

    @Test
    public void centerCropKeepsTheCentreAtTheExactOutputSize() {
        // Each source has a blue band one third of its long side, in the middle. Scaling the short
        // side to 50 turns 300x100 into 150x50, so the middle 50 columns, corners included, are
        // all blue.
        for (Bitmap crop : new Bitmap[] {
                GalleryUtils.centerCrop(blueCentre(300, 100, 100, 0), 50, 50),
                GalleryUtils.centerCrop(blueCentre(100, 300, 0, 100), 50, 50)}) {
            assertEquals(50, crop.getWidth());
            assertEquals(50, crop.getHeight());
            assertEquals(Color.BLUE, crop.getPixel(0, 0));
            assertEquals(Color.BLUE, crop.getPixel(49, 49));
        }
        // The gallery's loader recycles the bitmap it hands in, so the crop must be another one.
        Bitmap sameSize = Bitmap.createBitmap(new int[50 * 60], 50, 60, Bitmap.Config.ARGB_8888);
        // Source and target sizes match, so nothing needs scaling or cropping, yet the result must
        // still survive recycling the source.
        Bitmap crop = GalleryUtils.centerCrop(sameSize, 50, 60);
        sameSize.recycle();
        assertFalse(crop.isRecycled());
    }

    @Test
    public void aPlaceholderAlreadyAtTheImageSizeStaysDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_place_holder);
        // The requested size equals the decoded placeholder's own size, and the bitmap loader
        // yields null, so the view can only end up showing the placeholder.
        ImageViewLoader<Long> loader = new ImageViewLoader<>(context, 100, decoded.getWidth(),
                decoded.getHeight(), R.drawable.thumbnail_place_holder);
        loader.setBitmapLoader((c, source) -> null);
        ImageView view = new ImageView(context);
        loader.setImage(context, view, 1L);
        assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
    }

    /** A red bitmap with a blue centre, left and top pixels in from its edges. */
    private static Bitmap blueCentre(int width, int height, int left, int top) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bmp);
        // drawColor fills only the clip, so the band between the insets turns blue and the rest
        // stays red.
        canvas.clipRect(left, top, width - left, height - top);
        canvas.drawColor(Color.BLUE);
        return bmp;
    }
}
