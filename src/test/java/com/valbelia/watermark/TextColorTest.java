/*
 * Checks that a colour picked in the editor's text colour and background colour dialogs reaches
 * both WatermarkModel and the WatermarkTextView preview. The pick helper opens a dialog from its
 * button, touches the picker at a fraction of its width and height, optionally moves the opacity
 * slider, then presses OK.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextColorTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void pickedColoursReachTheModelAndThePreview() throws Exception {
        WatermarkActivity editor = TestMedia.openEditor(TestMedia.video("clip.mp4", 640, 360, 10000, 1000L, 1024));
        WatermarkModel model = TestMedia.field(editor, "mModel");
        WatermarkTextView text = editor.findViewById(R.id.text);

        // A third across is hue 120 (green), a quarter down is brightness 0.75; opacity 50 %.
        pick(editor, R.id.text_color, 1 / 3f, 1 / 4f, 50);
        // 0x7f is 127, 50 % of 255 rounded down; 0xbf is 191, brightness 0.75 of 255; red and blue
        // are 0 for hue 120.
        assertEquals(0x7f00bf00, model.getTextColor());
        assertEquals(0x7f00bf00, text.getCurrentTextColor());

        // The top left corner is red; the opacity slider keeps the background's 40 %.
        pick(editor, R.id.text_bg_color, 0, 0, -1);
        // 0x66 is 102, 40 % of 255; 0xff0000 is pure red.
        assertEquals(0x66ff0000, model.getBGColor());
        assertEquals(0x66ff0000, ((ColorDrawable) text.getBackground()).getColor());
    }

    /** Opens a colour button's dialog, touches the picker at a place, sets the opacity, OK. */
    private static void pick(WatermarkActivity editor, int button, float x, float y, int opacity) {
        AlertDialog dialog = TestMedia.open(editor, button);
        View picker = dialog.findViewById(R.id.color_picker);
        // Both events share one down time so the picker reads them as one tap.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                x * picker.getWidth(), y * picker.getHeight(), 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP,
                x * picker.getWidth(), y * picker.getHeight(), 0));
        // A negative opacity leaves the slider where the dialog put it.
        if (opacity >= 0) {
            ((SeekBar) dialog.findViewById(R.id.opacity_seek)).setProgress(opacity);
        }
        TestMedia.ok(dialog);
    }
}
