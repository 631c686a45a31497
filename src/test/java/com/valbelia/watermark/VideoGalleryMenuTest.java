/*
 * Checks the gallery launcher's menu: the picker result opens WatermarkActivity with the media
 * store id and path of the chosen video, the out gallery item opens OutGalleryActivity, and a
 * picked Uri that cannot be read opens nothing. The picker is answered through
 * ShadowActivity.receiveResult with a content Uri. idOf finds a file's id by querying the media
 * store for the file's path.
 */
package com.valbelia.watermark;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryMenuTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void pickerResultOpensTheEditorAndOutGalleryOpensTheResults() throws Exception {
        TestMedia.video("a.mp4", 320, 240, 5000, 1000000000L, 1024);
        // A second video makes the test show the editor gets the one picked, not just the only one
        // present.
        File picked = TestMedia.video("b.mp4", 320, 240, 5000, 2000000000L, 1024);
        Activity launcher = Robolectric.buildActivity(WatermarkVideoGalleryActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);

        shadow.clickMenuItem(R.id.in_gallery);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        // The id has to be looked up, since the media store assigns it.
        long id = idOf(launcher, picked);
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the media store id and the absolute path behind the picked Uri.
        assertEquals(id, editor.getLongExtra("videoID", -1));
        assertEquals(picked.getAbsolutePath(), editor.getStringExtra("videoFile"));

        shadow.clickMenuItem(R.id.out_gallery);
        assertEquals(OutGalleryActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedItemThatCannotBeReadOpensNothing() throws Exception {
        Activity launcher = Robolectric.buildActivity(WatermarkVideoGalleryActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // No provider answers for the first Uri, so its query gives no cursor; the second
        // provider's row lacks the media columns.
        for (Uri uri : new Uri[] {Uri.parse("content://gone/1"), TestMedia.IdOnlyProvider.register()}) {
            shadow.clickMenuItem(R.id.in_gallery);
            Intent picker = shadow.getNextStartedActivityForResult().intent;
            // Drops anything started so far, so that the final check sees only what the results
            // started.
            shadow.clearNextStartedActivities();
            shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        }
        // The cursor from the id-only provider is closed even though its row is rejected.
        assertTrue(TestMedia.IdOnlyProvider.last.isClosed());
        // Neither Uri led to an activity being started.
        assertNull(shadow.getNextStartedActivity());
    }

    /**
     * Queries id and file path for all videos, returns the id of the first row whose path equals
     * the file's absolute path, and fails with an AssertionError if no row matches; the try closes
     * the cursor on both ways out.
     */
    private static long idOf(Activity activity, File file) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                if (file.getAbsolutePath().equals(c.getString(1))) {
                    return c.getLong(0);
                }
            }
        }
        throw new AssertionError("not in the media store: " + file);
    }
}
