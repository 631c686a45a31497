/*
 * Exercises rendering: a full run from the editor through WatermarkProcessActivity to the output
 * gallery, the pixels of one overlay frame from WatermarkRenderer, and cancel with its
 * confirmation. It also covers the error dialogs for inputs without usable tracks and the release
 * of a WatermarkPipeline before it has encoded anything. Inputs come from TestMedia.video or from
 * ShadowMediaExtractor tracks registered by hand. startRender builds the process activity from an
 * intent carrying a WatermarkModel extra.
 */
package com.valbelia.watermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.valbelia.baf.Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * Used both in the size given to TestMedia.video and in the expected output length.
     */
    private static final int FRAMES = 60;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void rendersTheWatermarkedVideoAndListsIt() throws Exception {
        WatermarkActivity editor = TestMedia.openEditor(
                TestMedia.video("clip.mp4", 640, 360, 10000, 1000L, 512 * FRAMES));
        // Enters text and a green 64x64 logo so both overlays go into the render.
        AlertDialog textDialog = TestMedia.open(editor, R.id.edit_text);
        ((EditText) textDialog.findViewById(R.id.text)).setText("Hello");
        TestMedia.ok(textDialog);
        TestMedia.selectLogo(editor, TestMedia.png("logo.png", 64, 64, Color.GREEN), 64, 64);

        // The watermark button asks for an output name; out becomes out.mp4 in the video
        // directory.
        editor.findViewById(R.id.watermark).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename)).setText("out");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Robolectric starts nothing itself, so the render activity is built from the captured
        // intent.
        Intent render = shadowOf(editor).getNextStartedActivityForResult().intent;
        WatermarkProcessActivity process = Robolectric.buildActivity(WatermarkProcessActivity.class, render)
                .setup().get();
        ProgressBar progress = process.findViewById(R.id.pb);
        AtomicInteger maxProgress = new AtomicInteger();
        TestMedia.waitFor(() -> {
            // Keeps the highest value seen while waiting, so the check below shows progress was
            // reported during the run.
            maxProgress.set(Math.max(maxProgress.get(), progress.getProgress()));
            return process.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
        assertTrue(maxProgress.get() > 0);
        // With FRAMES at 60 the expected length below is 12 * 60 + 512 * 60 / 2 = 16080 bytes.
        File out = new File(FileUtils.getVideoDirectory(editor), "out.mp4");
        // Every frame went through the encoder (12 bytes each), and the audio samples were copied.
        assertEquals(12 * FRAMES + 512 * FRAMES / 2, out.length());

        // The OK result counts one watermark, closes the editor and starts the output gallery.
        shadowOf(editor).receiveResult(render, Activity.RESULT_OK, null);
        assertEquals(1, UserPreferences.getWatermarkCount(editor));
        assertTrue(editor.isFinishing());
        Activity gallery = Robolectric.buildActivity(OutGalleryActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.gv);
        TestMedia.waitFor(() -> grid.getAdapter().getCount() == 1);
        // The new video is the gallery's only entry.
        assertEquals(out.getAbsolutePath(), ((VideoFileData) grid.getAdapter().getItem(0)).fullPath);
    }

    @Test
    public void theOverlayFrameHoldsTheTextAndTheLogo() throws Exception {
        // A 200x100 frame for the overlay.
        WatermarkRenderer renderer = new WatermarkRenderer(
                Robolectric.buildActivity(Activity.class).setup().get(), 200, 100, 1f, 0);
        TextParameter text = new TextParameter();
        text.text = "Hi";
        text.textJustification = TextJustification.LEFT;
        text.textSize = 20;
        text.textColor = Color.WHITE;
        text.bgColor = Color.BLACK;
        text.textFont = Font.createDefault();
        renderer.setTextParameter(text);
        // Default alignment at (0, 0) puts the text box in the top left corner of the view.
        renderer.setTextPosition(new Alignment(), 0, 0);
        renderer.setLogo(TestMedia.png("logo.png", 64, 64, Color.GREEN).getAbsolutePath(), new android.graphics.Rect(0, 0, 64, 64), 50, 40);
        // The logo, scaled to 50x40, sits at x 150..200, y 60..100 in view rows, which are frame
        // rows 0..40 after the flip.
        renderer.setLogoPosition(new Alignment(), 150, 60);
        renderer.generate();

        // The frame is upside down (GL's rows): the text's black box sits at the bottom left, the
        // green logo at the top right, transparent elsewhere.
        ByteBuffer frame = (ByteBuffer) renderer.getFrame(0).getBuffer();
        assertEquals(0xff000000, pixel(frame, 200, 2, 97));
        // (175, 20) falls inside the flipped logo area, and (100, 50), between the two overlays,
        // is transparent.
        assertEquals(0xff00ff00, pixel(frame, 200, 175, 20));
        assertEquals(0, pixel(frame, 200, 100, 50));
    }

    @Test
    public void cancelAsksThenStopsTheRenderAndRemovesThePartialFile() throws Exception {
        // Long enough that the render is still running when the test cancels it.
        TestMedia.video("long.mp4", 320, 240, 600000, 1000L, 512 * 20000);
        WatermarkProcessActivity process = startRender("long.mp4", "partial");
        ProgressBar progress = process.findViewById(R.id.pb);
        // Once progress shows, the output file has been created.
        TestMedia.waitFor(() -> progress.getProgress() > 0);
        File out = new File(FileUtils.getVideoDirectory(process), "partial.mp4");
        assertTrue(out.exists());

        // Back asks first; No keeps rendering.
        process.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // No in the back-key dialog keeps the render going.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestMedia.idle();
        assertFalse(process.isFinishing());

        process.findViewById(R.id.cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(process.getString(R.string.cnf_cancel), shadowOf(ask).getMessage().toString());
        // Yes finishes the activity with RESULT_CANCELED.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertTrue(process.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(process).getResultCode());
        // The partial file's removal can follow the finish, so this waits for it.
        TestMedia.waitFor(() -> !out.exists());
        // The bar stopped short of the end.
        assertTrue(progress.getProgress() < 100);
    }

    @Test
    public void anInputWithNoTracksEndsInItsError() throws Exception {
        File empty = new File(Device.folder(Environment.DIRECTORY_MOVIES), "empty.mp4");
        // A zero-byte file with no registered tracks gives the no-tracks error.
        new FileOutputStream(empty).close();
        WatermarkProcessActivity process = startRender("empty.mp4", "none");
        TestMedia.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(process.getString(R.string.error_no_av_tracks), shadowOf(error).getMessage().toString());
        // OK on the error closes the process activity.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertTrue(process.isFinishing());
    }

    @Test
    public void anInputWithAudioAloneEndsInTheTrackError() throws Exception {
        File voice = new File(Device.folder(Environment.DIRECTORY_MOVIES), "voice.mp4");
        new FileOutputStream(voice).close();
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 1000000);
        // A single registered audio track and no video track gives the track-not-found error
        // rather than the no-tracks one.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.getAbsolutePath()), audio, new byte[1024]);
        WatermarkProcessActivity process = startRender("voice.mp4", "none");
        TestMedia.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(process.getString(R.string.error_track_not_found), shadowOf(error).getMessage().toString());
    }

    @Test
    public void aPipelineReleasedBeforeItsMuxerStartsReleasesTheMuxer() throws Exception {
        File in = TestMedia.video("clip.mp4", 320, 240, 1000, 1000L, 512 * 30);
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        File out = new File(FileUtils.getVideoDirectory(context), "early.mp4");
        // Built with 320x240 but never started, so no frame has been encoded.
        WatermarkPipeline pipeline = new WatermarkPipeline(context, in.getAbsolutePath(), out.getAbsolutePath(), 320, 240);
        // As after a cancel or a failure before the first encoded frame.
        pipeline.release();
        // Release clears the muxer field even though the muxer never started.
        assertNull(TestMedia.field(pipeline, "mMuxer"));
    }

    /** Starts the render of a video in Movies as the editor does, with a text watermark. */
    private static WatermarkProcessActivity startRender(String in, String outName) {
        File input = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), in);
        // A text watermark and a 320x240 display size give the render something to draw.
        WatermarkModel model = new WatermarkModel(input.getAbsolutePath(), 600000000L);
        model.setText("Hello");
        model.setImageDisplaySize(320, 240);
        // Built but not set up: it only serves as a context for the video directory and the
        // intent.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        model.setOutFilename(new File(FileUtils.getVideoDirectory(context), outName + ".mp4").getAbsolutePath());
        // The model is passed as a Parcelable extra under the key model.
        Intent intent = new Intent(context, WatermarkProcessActivity.class).putExtra("model", model);
        return Robolectric.buildActivity(WatermarkProcessActivity.class, intent).setup().get();
    }

    /** The colour at (x, y) of a frame of the given width, as ARGB read from RGBA bytes. */
    private static int pixel(ByteBuffer frame, int width, int x, int y) {
        // Four bytes per pixel in rows of width pixels: (175, 20) in a 200-wide frame starts at 4
        // * (20 * 200 + 175) = 16700.
        int i = 4 * (y * width + x);
        // Bytes are R, G, B, A; each is masked with 0xff so a byte such as 0xff, which Java reads
        // as -1, adds only its own eight bits.
        return (frame.get(i + 3) & 0xff) << 24 | (frame.get(i) & 0xff) << 16
                | (frame.get(i + 1) & 0xff) << 8 | (frame.get(i + 2) & 0xff);
    }
}
