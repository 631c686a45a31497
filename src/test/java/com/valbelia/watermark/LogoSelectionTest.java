/*
 * Drives the logo choice through Robolectric: the editor's select_logo button starts
 * LogoSelectionActivity for a result, a tap on its grid starts LogoRegionSelectionActivity, and
 * each result intent is handed back by hand with receiveResult, since Robolectric launches no
 * started activity itself. The tests check that the picked file reaches the editor's model and the
 * recently used list, that the recent strip reopens a file, and that cancel and an undecodable
 * file are handled. They also cover a crop reaching past the image edge and gallery-picker results
 * that cannot be read. Files get set modification times because the tests expect the newer picture
 * at grid position 0.
 */
package com.valbelia.watermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's select_logo → LogoSelectionActivity → LogoRegionSelectionActivity and back. */
@RunWith(RobolectricTestRunner.class)
public class LogoSelectionTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void pickedImageBecomesTheLogo() throws Exception {
        // The only picture in this test, so it is grid item 0; 8x8 keeps it small enough for the
        // small-logo notice checked below.
        File small = png("small.png", 8, 8, 1000L);
        WatermarkActivity editor = TestMedia.openEditor(TestMedia.video("clip.mp4", 640, 360, 10000, 1000L, 4096));
        editor.findViewById(R.id.select_logo).performClick();
        // Kept so the selection's result can later be matched to the request the editor made.
        Intent selIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        LogoSelectionActivity sel = Robolectric.buildActivity(LogoSelectionActivity.class, selIntent).setup().get();
        // Nothing has been used yet, so the recent strip's first slot stays hidden;
        // recentStripReopensTheLastImage shows it after one use.
        assertFalse(sel.findViewById(R.id.image1).isShown());

        LogoRegionSelectionActivity region = tapImage(sel, 0);
        assertEquals(small.getAbsolutePath(), region.getIntent().getStringExtra("imageFile"));
        region.findViewById(R.id.ok).performClick();
        assertTrue(region.isFinishing());
        Intent crop = shadowOf(region).getResultIntent();
        // The region activity's own start intent identifies the request, and the crop extras go
        // back as its result.
        shadowOf(sel).receiveResult(region.getIntent(), Activity.RESULT_OK, crop);
        // An OK crop makes the selection activity finish at once with OK, passing the crop on to
        // the editor.
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());

        shadowOf(editor).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        WatermarkModel model = TestMedia.field(editor, "mModel");
        assertEquals(small.getAbsolutePath(), model.getLogoFilename());
        // An 8x8 logo grows to 1/32 of the 320 px wide display, still under 1/24: the notice shows.
        Bitmap logo = TestMedia.field(editor.findViewById(R.id.logo), "mBitmap");
        assertEquals(10, logo.getWidth());
        assertEquals(10, model.getLogoHeight());
        assertEquals(editor.getString(R.string.notify_small_logo_size), ShadowToast.getTextOfLatestToast());
        // A completed pick puts the file at the head of the recently used list.
        assertEquals(small.getAbsolutePath(), RecentlyUsedImages.getRecentlyUsedImages(editor).get(0).filename);
    }

    @Test
    public void recentStripReopensTheLastImage() throws Exception {
        File big = png("big.png", 400, 300, 2000L);
        // Older by modification time, so big.png at 2000 comes first and is grid item 0.
        png("older.png", 50, 50, 1000L);
        LogoSelectionActivity sel = Robolectric.buildActivity(LogoSelectionActivity.class).setup().get();
        LogoRegionSelectionActivity region = tapImage(sel, 0);
        region.findViewById(R.id.ok).performClick();
        // Completing this pick is what records big.png as recently used.
        shadowOf(sel).receiveResult(region.getIntent(), Activity.RESULT_OK, shadowOf(region).getResultIntent());

        LogoSelectionActivity next = Robolectric.buildActivity(LogoSelectionActivity.class).setup().get();
        // One recent image fills only the first slot of the strip.
        assertTrue(next.findViewById(R.id.image1).isShown());
        assertFalse(next.findViewById(R.id.image2).isShown());
        // A recent slot goes straight to region selection with its stored path, without the grid.
        next.findViewById(R.id.image1).performClick();
        Intent again = shadowOf(next).getNextStartedActivityForResult().intent;
        assertEquals(LogoRegionSelectionActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(big.getAbsolutePath(), again.getStringExtra("imageFile"));
    }

    @Test
    public void cancelAndAnUndecodableImage() throws Exception {
        png("good.png", 50, 50, 2000L);
        File bad = new File(Device.folder(Environment.DIRECTORY_PICTURES), "bad.png");
        // Text bytes, so the file is listed but cannot be decoded as an image; time 1000 places it
        // after good.png, at position 1.
        Files.write(bad.toPath(), "not an image".getBytes());
        bad.setLastModified(1000L);
        LogoSelectionActivity sel = Robolectric.buildActivity(LogoSelectionActivity.class).setup().get();

        LogoRegionSelectionActivity region = tapImage(sel, 0);
        region.findViewById(R.id.cancel).performClick();
        assertTrue(region.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(region).getResultCode());
        // A cancel leaves the selection open for another choice and records nothing as recently
        // used.
        shadowOf(sel).receiveResult(region.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(sel.isFinishing());
        assertTrue(RecentlyUsedImages.getRecentlyUsedImages(sel).isEmpty());

        // Checks that the background lands on the img view's parent.
        region.setBackgroundResource(R.drawable.thumbnail_place_holder);
        assertNotNull(((View) region.findViewById(R.id.img).getParent()).getBackground());

        region = tapImage(sel, 1);
        assertEquals(bad.getAbsolutePath(), region.getIntent().getStringExtra("imageFile"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An undecodable file still opens region selection, which shows the invalid-file error
        // instead of a crop.
        assertEquals(region.getString(R.string.error_invalid_file), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        // Accepting the error closes the region activity.
        assertTrue(region.isFinishing());
    }

    @Test
    public void aCropPastTheImageEdgeEndsAtTheEdge() throws Exception {
        // 64x64, so a crop with right 80 and bottom 74 reaches past both edges.
        File image = png("wide.png", 64, 64, 1000L);
        WatermarkActivity editor = TestMedia.openEditor(TestMedia.video("clip.mp4", 640, 360, 10000, 1000L, 4096));
        editor.findViewById(R.id.select_logo).performClick();
        Intent selIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent crop = new Intent().putExtra("imageFile", image.getAbsolutePath()).putExtra("left", 40f)
                .putExtra("top", 10f).putExtra("right", 80f).putExtra("bottom", 74f).putExtra("sampledSize", 1);
        // The crop goes straight to the editor, skipping both selection activities.
        shadowOf(editor).receiveResult(selIntent, Activity.RESULT_OK, crop);
        WatermarkModel model = TestMedia.field(editor, "mModel");
        // Left 40 and top 10 are kept as given, while right 80 and bottom 74 are cut to the
        // image's 64x64 size.
        assertEquals(new Rect(40, 10, 64, 64), model.getLogoRect());
    }

    @Test
    public void aPickedImageThatCannotBeReadDoesNothing() throws Exception {
        LogoSelectionActivity sel = Robolectric.buildActivity(LogoSelectionActivity.class).setup().get();
        // No provider answers for the first Uri, so its query gives no cursor; the second
        // provider's row lacks the media columns.
        for (Uri uri : new Uri[] {Uri.parse("content://gone/1"), TestMedia.IdOnlyProvider.register()}) {
            shadowOf(sel).clickMenuItem(R.id.in_image_gallery);
            Intent picker = shadowOf(sel).getNextStartedActivityForResult().intent;
            // Cleared so the null check at the end only sees activities the picked Uri itself
            // would start.
            shadowOf(sel).clearNextStartedActivities();
            shadowOf(sel).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        }
        // The provider's cursor is closed even though its row was unusable.
        assertTrue(TestMedia.IdOnlyProvider.last.isClosed());
        // Neither Uri starts region selection, and the activity stays open.
        assertNull(shadowOf(sel).getNextStartedActivity());
        assertFalse(sel.isFinishing());
    }

    /** Taps grid item pos of the gallery and starts the region selection it asks for. */
    private static LogoRegionSelectionActivity tapImage(LogoSelectionActivity sel, int pos) {
        GridView gv = sel.findViewById(R.id.gv);
        // The grid fills after the activity is set up, so this waits until item pos has a view to
        // click.
        TestMedia.waitFor(() -> gv.getChildCount() > pos);
        // The item id comes from the adapter so the listener gets the same arguments as from a
        // real tap.
        gv.performItemClick(gv.getChildAt(pos), pos, gv.getItemIdAtPosition(pos));
        Intent intent = shadowOf(sel).getNextStartedActivityForResult().intent;
        LogoRegionSelectionActivity region = Robolectric.buildActivity(LogoRegionSelectionActivity.class, intent)
                .setup().get();
        // Runs work the region activity queued while starting before callers inspect it.
        TestMedia.idle();
        return region;
    }

    private static File png(String name, int w, int h, long modified) throws Exception {
        // Transparent content; the size and the modification time, which sets the grid order, are
        // what the tests rely on.
        File f = TestMedia.png(name, w, h, Color.TRANSPARENT);
        f.setLastModified(modified);
        return f;
    }
}
