/*
 * Plays the editor's preview against a ShadowMediaPlayer that knows the clip as 20000 ms long, and
 * checks the timer and the text and logo visibility against the trimmed range, while seeking and
 * on stop. Tests move the main looper's clock with idleFor, then use until to run queued work
 * until the timer catches up. The model's times are in microseconds and the player's position in
 * milliseconds: a start of 5000000 gives a position near 5000.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewPlaybackTest {
    private WatermarkActivity activity;
    private File clip;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        clip = TestMedia.video("clip.mp4", 320, 240, 20000, 1000000000L, 1024);
        // Registers the clip with a 20000 ms duration and no preparation delay, so the player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        activity = TestMedia.openEditor(clip);
    }

    @Test
    public void playShowsTimeAndOverlaysOnlyInRangeSeeksAndStops() {
        activity.findViewById(R.id.edit_text).performClick();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.text)).setText("Hi");
        // Gives the preview text to show, so its visibility follows the range.
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        // The trimmed range, as the range bar sets it.
        WatermarkModel model = TestMedia.field(activity, "mModel");
        // 5 s to 8 s, in microseconds.
        model.setStartTime(5000000);
        model.setEndTime(8000000);

        view(R.id.player_btn).performClick();
        TestMedia.idle();
        assertPlaying(true);
        // At 00:00, before the 5 s start, both overlays are hidden.
        TestMedia.waitFor(() -> view(R.id.text).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.logo).getVisibility());
        assertEquals("00:00", playTime());

        // Six seconds on the clock puts playback inside 5..8 s, so both overlays show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        until("00:06");
        assertEquals(View.VISIBLE, view(R.id.text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.logo).getVisibility());

        SeekBar seek = (SeekBar) view(R.id.player_seek);
        // Three quarters along the track between the paddings, which is 15 s of the 20 s clip,
        // past the 8 s end.
        float x = seek.getPaddingLeft() + 0.75f * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        touch(seek, MotionEvent.ACTION_DOWN, x);
        touch(seek, MotionEvent.ACTION_UP, x);
        until("00:15");
        assertEquals(View.GONE, view(R.id.text).getVisibility());
        assertEquals(View.GONE, view(R.id.logo).getVisibility());

        view(R.id.player_btn).performClick();
        // Stopping brings the editor back with both overlays shown, whatever the position.
        assertPlaying(false);
        assertEquals(View.VISIBLE, view(R.id.text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.logo).getVisibility());
    }

    @Test
    public void blankTextStaysHiddenAndTheEndOfTheVideoRestoresTheEditor() {
        view(R.id.player_btn).performClick();
        TestMedia.idle();
        assertPlaying(true);
        // No range was set here, so the logo shows from 00:00, while the text, never entered,
        // stays hidden.
        until("00:00");
        assertEquals(View.GONE, view(R.id.text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.logo).getVisibility());

        // 21 s runs past the 20 s clip, which stops playback without a button press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertPlaying(false);
        assertEquals(View.VISIBLE, view(R.id.text).getVisibility());
    }

    @Test
    public void thePlayerStartsAtTheStartTimeItIsGiven() throws Exception {
        // Built directly with a 20000000 µs duration, outside the editor's button flow.
        WatermarkPreviewPlayer player = new WatermarkPreviewPlayer(activity, (TextureView) view(R.id.video),
                TestMedia.field(activity, "mThumbnailRect"), clip.getAbsolutePath(), 20000000L);
        player.setEventListener(activity);
        player.startPlayback(5000000, 8000000);
        TestMedia.idle();
        // Within 100 ms of the 5000000 µs start.
        assertEquals(5000, player.getCurrentPosition(), 100);
        player.stopPlayback();
        player.release();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String playTime() {
        return ((TextView) view(R.id.play_time)).getText().toString();
    }

    private void assertPlaying(boolean playing) {
        // Playing hides the thumbnail and the range bar, shows the player seek bar and disables
        // the watermark button; stopped is the reverse.
        assertEquals(playing, view(R.id.img).getVisibility() == View.GONE);
        assertEquals(playing, view(R.id.seek).getVisibility() == View.GONE);
        assertEquals(playing, view(R.id.player_seek).getVisibility() == View.VISIBLE);
        assertEquals(playing, !view(R.id.watermark).isEnabled());
    }

    /** Runs the main looper, without moving its clock, until the timer shows the time. */
    private void until(String time) {
        // Polls every 10 ms for up to 5 s of wall time; the final assert reports the last time
        // shown if it never matched.
        long end = System.currentTimeMillis() + 5000;
        while (!time.equals(playTime()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            TestMedia.idle();
        }
        assertEquals(time, playTime());
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // At mid-height so the touch lands on the bar; the assert checks the bar took the event.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0);
        assertTrue(v.dispatchTouchEvent(e));
        e.recycle();
    }
}
