/*
 * Checks how the video gallery launcher and the render screen react when external storage is
 * missing or turns read-only, judged by the message of the latest alert dialog and by whether its
 * OK finishes the activity. Each test sets the storage state through ShadowEnvironment before the
 * code that reads it runs: before the launcher is built in one test, and before the mount
 * broadcast in the other. The render test goes from editor to WatermarkProcessActivity by passing
 * on the intent the editor started for a result.
 */
package com.valbelia.watermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void withoutStorageTheLauncherSaysSoAndOkClosesIt() {
        // Set before setup() so the storage check in the launcher's lifecycle callbacks already
        // sees the removed state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity launcher = Robolectric.buildActivity(WatermarkVideoGalleryActivity.class).setup().get();
        // Lets the main looper run posted work so the error dialog is showing before it is read.
        TestMedia.idle();

        assertEquals(launcher.getString(R.string.error_external_device_not_available), message());
        TestMedia.ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storageTurningReadOnlyCancelsTheRender() throws Exception {
        // 512 * 3000 bytes makes 3000 samples of 512 bytes over 60 s, so the render is still
        // running when storage changes.
        File video = TestMedia.video("in.mp4", 320, 240, 60000, 1000000000L, 512 * 3000);
        WatermarkActivity editor = TestMedia.openEditor(video);
        editor.onFilenameInputDone("out"); // what the file name dialog's OK does
        // The render job the editor asked for is replayed into the process activity.
        Intent job = shadowOf(editor).getNextStartedActivityForResult().intent;
        WatermarkProcessActivity process = Robolectric.buildActivity(WatermarkProcessActivity.class, job)
                .setup().get();
        ProgressBar progress = process.findViewById(R.id.pb);
        // Waits for progress above 0 so the storage change hits a render already under way.
        TestMedia.waitFor(() -> progress.getProgress() > 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // As a device sends it: with the storage's file: Uri.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        TestMedia.idle();
        assertEquals(process.getString(R.string.error_external_device_not_writeable), message());
        // The engine field going back to null is what shows the render stopped; it is polled
        // because the stop does not happen within the broadcast itself.
        TestMedia.waitFor(() -> TestMedia.field(process, "mEngine") == null);
        assertFalse(new File(FileUtils.getVideoDirectory(process), "out.mp4").exists());
        assertNotEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
        TestMedia.ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(process.isFinishing());
    }

    /**
     * Reads the text of the message view of the dialog shown last; it fails with a
     * NullPointerException if no dialog has been shown.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
