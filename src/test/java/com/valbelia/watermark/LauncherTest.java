/*
 * Starts the gallery launcher with two generated videos. It checks that the grid lists first the
 * video created with the larger value 2000000000, that the first cell's thumbnail loads, and that
 * the first tracker hit names the main screen. Tapping a cell must then open the editor with that
 * row's id and file path.
 */
package com.valbelia.watermark;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.valbelia.baf.BAFApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void listsTheDevicesVideosNewestFirstAndOpensTheTappedOne() throws Exception {
        File older = TestMedia.video("older.mp4", 320, 240, 5000, 1000000000L, 1024);
        File newer = TestMedia.video("newer.mp4", 320, 240, 5000, 2000000000L, 1024);

        Activity launcher = Robolectric.buildActivity(WatermarkVideoGalleryActivity.class).setup().get();
        GridView grid = launcher.findViewById(R.id.gv);
        // Polls until the adapter holds both videos and the grid has created both cells.
        TestMedia.waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);

        assertEquals(newer.getAbsolutePath(), path(grid, 0));
        assertEquals(older.getAbsolutePath(), path(grid, 1));
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.img);
        // Polls until the thumbnail bitmap in the first cell is blue at its centre.
        TestMedia.waitFor(() -> pixel(thumbnail) == Color.BLUE);
        // The first hit sent to the tracker carries the screen name /Main under the cd key.
        assertEquals("/Main", ((BAFApplication) launcher.getApplication()).getTracker()
                .getSentHits().get(0).get("cd"));

        // Clicks cell 0, passing the adapter's own id for that row.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(grid.getAdapter().getItemId(0), next.getLongExtra("videoID", -1));
        assertEquals(newer.getAbsolutePath(), next.getStringExtra("videoFile"));
    }

    private static String path(GridView grid, int position) {
        Cursor c = (Cursor) grid.getAdapter().getItem(position);
        // The adapter's items are cursor rows, and the file path comes from the DATA column.
        return c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
    }

    private static int pixel(ImageView view) {
        Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }
}
