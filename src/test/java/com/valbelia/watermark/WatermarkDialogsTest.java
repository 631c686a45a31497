package com.valbelia.watermark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.valbelia.baf.FilenameInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatermarkDialogsTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void watermarkNeedsDataThenANameAndStartsTheRenderWithTheOutFile() throws Exception {
        File f = TestMedia.video("holiday_in_the_mountains.mp4", 320, 240, 5000, 1000000000L, 1024);
        WatermarkActivity activity = TestMedia.openEditor(f);
        ShadowActivity shadow = shadowOf(activity);
        View watermark = activity.findViewById(R.id.watermark);

        watermark.performClick();
        assertEquals(activity.getString(R.string.msg_no_watermark_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing may start while the watermark has no text or other data.
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.edit_text).performClick();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.text)).setText("Hi");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The next click expects "Hi" to count as watermark data, so pending work is run first.
        TestMedia.idle();

        watermark.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FilenameInputDialog);
        EditText name = dialog.findViewById(R.id.filename);
        // The suggestion keeps only the first 16 characters of "holiday_in_the_mountains", then
        // "-watermark-", then four digits and five dash-separated two-digit groups. The first
        // argument prints the actual name when the match fails.
        assertTrue(name.getText().toString(),
                name.getText().toString().matches("holiday_in_the_m-watermark-\\d{4}(-\\d\\d){5}"));
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without starting the render.
        assertNull(shadow.getNextStartedActivity());

        watermark.performClick();
        dialog = ShadowDialog.getLatestDialog();
        name = dialog.findViewById(R.id.filename);
        View ok = dialog.findViewById(R.id.ok);
        // A name of spaces only counts as empty, so OK stays disabled until real text is typed.
        name.setText("  ");
        assertFalse(ok.isEnabled());
        name.setText("trip");
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult render = shadow.getNextStartedActivityForResult();
        assertEquals(WatermarkProcessActivity.class.getName(), render.intent.getComponent().getClassName());
        WatermarkModel model = render.intent.getParcelableExtra("model");
        // The typed "trip" gets the .mp4 extension added and lands in a com.valbelia.watermark
        // folder under the device's Movies folder.
        File out = new File(Device.folder(Environment.DIRECTORY_MOVIES), "com.valbelia.watermark/trip.mp4");
        assertEquals(out.getAbsolutePath(), model.getOutFilename());
        assertEquals("Hi", model.getText());
    }
}
