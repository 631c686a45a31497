/*
 * Drives the watermark editor's preview with synthetic touches. Dragging the text or the logo
 * moves it in the model, relative to the thumbnail, and clears its alignment. Short or quick
 * touches count as taps that open the text dialog or the logo picker, and a press at the logo's
 * lower-right corner resizes it. setUp gets the editor from TestMedia and reads its model and
 * thumbnail rectangle from private fields. Each drag ends with TestMedia.idle so the touch
 * handling has finished before the checks.
 */
package com.valbelia.watermark;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dragging the text, and dragging and resizing the logo, on the editor's preview. */
@RunWith(RobolectricTestRunner.class)
public class DragTest {

    private WatermarkActivity editor;
    private WatermarkModel model;
    private Rect thumb;
    private float quarterInch;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        editor = TestMedia.openEditor(TestMedia.video("clip.mp4", 640, 360, 10000, 1000L, 4096));
        // Private fields are read by name, so renaming them breaks these tests.
        model = TestMedia.field(editor, "mModel");
        thumb = TestMedia.field(editor, "mThumbnailRect");
        // A quarter inch in pixels at the screen's horizontal density, the distance the tap checks
        // are measured against.
        quarterInch = editor.getResources().getDisplayMetrics().xdpi * 0.25f;
    }

    @Test
    public void draggingTheTextMovesItInTheModel() throws Exception {
        View text = editor.findViewById(R.id.text);
        int left = text.getLeft();
        int top = text.getTop();
        drag(text, 5, 5, -quarterInch - 10, 20, 0);
        // The expected x is truncated to whole pixels and measured from the thumbnail's left edge,
        // since the model keeps positions relative to the thumbnail.
        assertEquals((int) (left - quarterInch - 10) - thumb.left, model.getTextX());
        assertEquals(top + 20 - thumb.top, model.getTextY());
        assertEquals(Alignment.HorizontalAlignment.NONE, model.getTextAlignment().getHorizontalAlignment());
        assertEquals(Alignment.VerticalAlignment.NONE, model.getTextAlignment().getVerticalAlignment());
    }

    @Test
    public void textMovesUnderAQuarterInchAreTapsAndDragsStayOnTheThumbnail() throws Exception {
        View text = editor.findViewById(R.id.text);
        // One pixel short of a quarter inch counts as a tap: the text dialog opens and the centred
        // alignment is kept.
        drag(text, 5, 5, quarterInch - 1, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TextInputDialog);
        assertEquals(Alignment.HorizontalAlignment.CENTER, model.getTextAlignment().getHorizontalAlignment());

        // A move of the whole thumbnail width is clamped so that the text's right edge stops at
        // the thumbnail's right edge.
        drag(text, 5, 5, thumb.width(), 0, 0);
        assertEquals(thumb.width() - text.getWidth(), model.getTextX());
    }

    @Test
    public void draggingAndResizingTheLogo() throws Exception {
        View logo = selectLogo(200, 120);
        // Capped at half the 320x180 thumbnail, aspect kept.
        assertEquals(150, model.getLogoWidth());
        assertEquals(90, model.getLogoHeight());
        int left = logo.getLeft();
        int top = logo.getTop();
        // The touch lands in the middle of the 150x90 logo and is held 320 ms before moving, which
        // makes it a drag rather than a tap.
        drag(logo, 75, 45, -40, 30, 320);
        assertEquals(left - 40 - thumb.left, model.getLogoX());
        assertEquals(top + 30 - thumb.top, model.getLogoY());
        assertEquals(Alignment.HorizontalAlignment.NONE, model.getLogoAlignment().getHorizontalAlignment());
        layout();

        // A held touch on the logo's last pixel, its lower-right corner, resizes instead of
        // moving. Width and height grow by the 20 and 10 moved, while the left edge stays where
        // the drag put it.
        drag(logo, 149, 89, 20, 10, 320);
        assertEquals(170, model.getLogoWidth());
        assertEquals(100, model.getLogoHeight());
        layout();
        assertEquals(left - 40, logo.getLeft());

        // No hold and no movement make a tap, which opens the logo picker.
        drag(logo, 75, 45, 0, 0, 0);
        Intent next = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(LogoSelectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void quickLogoMovesAreTapsAndResizeStopsAtTheMinimum() throws Exception {
        View logo = selectLogo(200, 120);
        // Without the hold, the same move that dragged above is a tap, so the alignment stays
        // RIGHT and the picker opens.
        drag(logo, 75, 45, -40, 30, 0);
        assertEquals(Alignment.HorizontalAlignment.RIGHT, model.getLogoAlignment().getHorizontalAlignment());
        assertEquals(LogoSelectionActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Shrinking by 130x80 from the corner would take the width to 20, and the model keeps 150
        // instead.
        drag(logo, 149, 89, -130, -80, 320);
        assertEquals(150, model.getLogoWidth());
        // getNextStartedActivityForResult already consumed the earlier start, so null here means
        // the resize opened nothing.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    /** Sets a w x h PNG from the Pictures folder as the logo, as LogoSelectionActivity returns it. */
    private View selectLogo(int w, int h) throws Exception {
        TestMedia.selectLogo(editor, TestMedia.png("logo.png", w, h, Color.TRANSPARENT), w, h);
        layout();
        return editor.findViewById(R.id.logo);
    }

    private static void layout() {
        // Advances the main looper by 100 ms so that pending layout passes run and the views take
        // their new positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Touches v at (x, y), holds for holdMs, moves by (dx, dy) and lifts. */
    private static void drag(View v, float x, float y, float dx, float dy, long holdMs) throws Exception {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // holdMs is the pause between touching down and moving. The tests pass 320 to drag or
        // resize the logo and 0 for a quick touch.
        Thread.sleep(holdMs);
        long now = SystemClock.uptimeMillis();
        // MOVE and UP share one time and one position, so the gesture ends where it moved.
        v.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        TestMedia.idle();
    }
}
