/*
 * Checks that the editor's trim range follows both the RangeSeekBar and the start time dialog, and
 * that the thumbnail shows the frame at the time last set. Distinct frames registered for 5 s and
 * 3 s have widths 80 and 96, so the thumbnail's width tells which frame is shown. drag turns
 * fractions of the bar's usable width into touch positions and sends a down, a move and an up.
 */
package com.valbelia.watermark;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.valbelia.widget.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrimRangeTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void rangeBarAndTimeEntriesSetTheTrimRange() throws Exception {
        // A 10 s clip, so every tenth of the bar is 1 s.
        File video = TestMedia.video("clip.mp4", 640, 360, 10000, 1000L, 1024);
        TestMedia.frame(video.getAbsolutePath(), 5000000, 80, 45);
        TestMedia.frame(video.getAbsolutePath(), 3000000, 96, 54);
        WatermarkActivity editor = TestMedia.openEditor(video);
        WatermarkModel model = TestMedia.field(editor, "mModel");
        RangeSeekBar bar = editor.findViewById(R.id.seek);
        View endTime = editor.findViewById(R.id.end_time);
        View startTime = editor.findViewById(R.id.start_time);

        // The end thumb, at the bar's right end, dragged to the middle of the bar.
        drag(bar, 1.0, 0.5);
        // Half of 10 s is 5 s, kept in microseconds.
        assertEquals(5000000, model.getEndTime());
        assertEquals("00:00:05", ((Button) endTime.findViewById(R.id.time)).getText().toString());
        // Moving the end thumb shows the frame at the end time.
        assertEquals(80, thumbnail(editor).getWidth());

        // The start time through its dialog: 3 seconds.
        startTime.findViewById(R.id.time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.second)).setValue(3);
        // The action button confirms the dialog and sets the start time.
        dialog.findViewById(R.id.action).performClick();
        assertEquals(3000000, model.getStartTime());
        assertEquals("00:00:03", ((Button) startTime.findViewById(R.id.time)).getText().toString());
        // Setting the start time shows the frame at the start time.
        assertEquals(96, thumbnail(editor).getWidth());

        // The bar follows: the end thumb cannot pass the new start.
        drag(bar, 0.5, 0.0);
        // Dragged to 0, the end stops at the 3 s start.
        assertEquals(3000000, model.getEndTime());
    }

    private static Bitmap thumbnail(WatermarkActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    /** A drag along the bar from one fraction of its usable width to another. */
    private static void drag(RangeSeekBar bar, double from, double to) {
        // The thumb width comes from its drawable; the usable width is the bar's width less one
        // thumb, so the thumb centres run from half a thumb to width minus half a thumb.
        int thumb = BitmapFactory.decodeResource(bar.getResources(), R.drawable.range_seek_thumb_normal).getWidth();
        float y = bar.getHeight() / 2f;
        // With a 500 px bar and a 40 px thumb, fraction 0.5 gives 20 + 0.5 * 460 = 250.
        float x0 = (float) (thumb / 2f + from * (bar.getWidth() - thumb));
        float x1 = (float) (thumb / 2f + to * (bar.getWidth() - thumb));
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A move halfway makes the bar see a drag rather than a jump.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
    }
}
