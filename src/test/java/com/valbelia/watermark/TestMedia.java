package com.valbelia.watermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.BaseColumns;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import host.Device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test inputs on the stand-in device: video files in its storage and what its media shadows
 * (retriever, extractor) serve for them.
 */
final class TestMedia {

    /**
     * A file of 'bytes' bytes in Movies, last modified at 'modified'. The retriever serves its
     * duration and size and a width x height frame at time 0; the extractor serves a video track
     * of 'bytes' bytes (one 512-byte sample a frame) and an audio track.
     */
    static File video(String name, int width, int height, long durationMs, long modified, int bytes)
            throws IOException {
        File f = new File(Device.folder(Environment.DIRECTORY_MOVIES), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(modified);
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        frame(path, 0, width, height);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", width, height);
        video.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[bytes]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[bytes / 2]);
        return f;
    }

    /** Registers a blue frame of the given size at timeUs; returns it. */
    static Bitmap frame(String path, long timeUs, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, timeUs, bmp);
        return bmp;
    }

    /** A width x height PNG of one colour in the device's Pictures folder. */
    static File png(String name, int width, int height, int color) throws IOException {
        File f = new File(Device.folder(Environment.DIRECTORY_PICTURES), name);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Gives the editor the whole width x height image as its logo, as logo selection returns it. */
    static void selectLogo(WatermarkActivity editor, File image, int width, int height) {
        editor.findViewById(R.id.select_logo).performClick();
        Intent crop = new Intent().putExtra("imageFile", image.getAbsolutePath()).putExtra("left", 0f)
                .putExtra("top", 0f).putExtra("right", (float) width).putExtra("bottom", (float) height)
                .putExtra("sampledSize", 1);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, crop);
    }

    /** Clicks a button of the activity and returns the dialog it opens. */
    static AlertDialog open(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's OK and lets its handler run. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the editor on a video as the gallery does, and waits until its preview is laid out. */
    static WatermarkActivity openEditor(File video) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("videoID", 1L)
                .putExtra("videoFile", video.getAbsolutePath());
        WatermarkActivity activity = Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
        waitFor(() -> field(activity, "mThumbnailRect") != null);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue("condition not met in time", cond.getAsBoolean());
    }

    static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /**
     * A provider, registered under the "idonly" authority, whose one row holds only an _id column,
     * like providers outside the media store that a system picker may answer from. last is the
     * cursor it gave out last.
     */
    public static class IdOnlyProvider extends ContentProvider {
        static Cursor last;

        static Uri register() {
            Robolectric.setupContentProvider(IdOnlyProvider.class, "idonly");
            return Uri.parse("content://idonly/1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID});
            cursor.addRow(new Object[] {1L});
            last = cursor;
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private TestMedia() {
    }
}
