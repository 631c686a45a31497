/*
 * Opens the watermark editor on a generated video and on a file that holds no video. The first
 * test checks what the editor derives from the video: duration and end time in the model, a
 * warning naming the odd size, the first frame shown at full size, and a thumbnail rectangle
 * centred between four black bars. The second checks that an unreadable file brings up the
 * invalid-file error and that its OK button finishes the activity.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorSetupTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void showsTheFirstFrameLetterboxedAndWarnsOfAnOddSize() throws Exception {
        File video = TestMedia.video("odd.mp4", 1278, 720, 12500, 1000, 2048);
        WatermarkActivity editor = TestMedia.openEditor(video);

        WatermarkModel model = TestMedia.field(editor, "mModel");
        // The 12500 passed to TestMedia.video shows up as 12500000 in the model, and the end time
        // starts at the full duration.
        assertEquals(12500000L, model.getDuration());
        assertEquals(12500000L, model.getEndTime());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(warning).getMessage().toString();
        // Both dimensions, 1278 and 720, must appear in the warning message.
        assertTrue(message, message.contains("1278") && message.contains("720"));

        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertEquals(1278, shown.getWidth());
        assertEquals(720, shown.getHeight());
        Rect frame = TestMedia.field(editor, "mThumbnailRect");
        assertEquals(frame.width(), model.getImageDisplayWidth());
        // The rectangle keeps the video's aspect ratio to within 2 pixels of rounding.
        assertEquals(1278 * frame.height() / 720, frame.width(), 2);
        // Each side bar is as wide as the rectangle's left inset, and the top and bottom bars are
        // as tall as its top inset, so the frame sits centred.
        assertEquals(frame.left, editor.findViewById(R.id.left_black).getLayoutParams().width);
        assertEquals(frame.left, editor.findViewById(R.id.right_black).getLayoutParams().width);
        assertEquals(frame.top, editor.findViewById(R.id.top_black).getLayoutParams().height);
        assertEquals(frame.top, editor.findViewById(R.id.bottom_black).getLayoutParams().height);
        ViewGroup preview = (ViewGroup) editor.findViewById(R.id.img).getParent();
        // Twice the top inset fills the preview's leftover height to within one pixel.
        assertEquals(preview.getHeight() - frame.height(), 2 * frame.top, 1);
    }

    @Test
    public void aFileThatHoldsNoVideoShowsTheFatalErrorAndOkFinishes() throws Exception {
        File notes = new File(Device.folder("Movies"), "notes.mp4");
        Files.write(notes.toPath(), "Plain text, not a video.".getBytes(StandardCharsets.UTF_8));
        String path = notes.getAbsolutePath();
        // The editor receives the media id and the file path as the videoID and videoFile extras,
        // the same pair the launcher sends.
        Intent intent = new Intent().putExtra("videoID", 1L).putExtra("videoFile", path);
        WatermarkActivity editor = Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
        // Lets the editor's queued work run so that the error dialog exists before it is looked
        // up.
        TestMedia.idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.error_invalid_file), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertTrue(editor.isFinishing());
    }
}
