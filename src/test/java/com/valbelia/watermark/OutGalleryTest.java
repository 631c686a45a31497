/*
 * Opens OutGalleryActivity over a Movies subfolder named after the package and checks the listing
 * order, then share, play and delete on a selected video. Files get fixed modification times so
 * the order is known. The options menu is a standalone MenuBuilder filled by onCreateOptionsMenu,
 * so assertMenuEnabled can prepare it again after each step.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.Window;
import android.widget.ActivityChooserModel;
import android.widget.GridView;
import android.widget.ShareActionProvider;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutGalleryTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void listsOutputsNewestFirstAndSharesPlaysAndDeletesTheSelection() throws Exception {
        // The folder the gallery lists, created here before any file is put in it.
        File dir = new File(Device.folder(Environment.DIRECTORY_MOVIES), "com.valbelia.watermark");
        dir.mkdirs();
        // Newest first is neither the names' order nor the order the directory lists them in.
        File b = file(dir, "b.MP4", 1000000000000L);
        File a = file(dir, "a.mp4", 2000000000000L);
        File c = file(dir, "c.mp4", 3000000000000L);
        // This and the next file are the newest in the folder, yet neither is listed; b.MP4 is,
        // despite its upper-case extension.
        file(dir, "notes.txt", 4000000000000L);
        file(dir, ".mp4", 4000000000000L);

        OutGalleryActivity activity = Robolectric.buildActivity(OutGalleryActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        GridView grid = activity.findViewById(R.id.gv);
        // The adapter is filled after setup, so this waits for the first entry.
        TestMedia.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList(c, a, b), files(grid));
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // With nothing selected, play and delete are disabled.
        assertMenuEnabled(activity, menu, false);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertMenuEnabled(activity, menu, true);
        // Selecting c.mp4, the first item, points the share provider's intent at its file Uri.
        Intent share = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(c), share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadow.clickMenuItem(R.id.menu_play);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(c), view.getData());
        assertEquals("video/*", view.getType());

        shadow.clickMenuItem(R.id.menu_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cnf_delete), shadowOf(ask).getMessage().toString());
        // No in the confirmation leaves the file in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestMedia.idle();
        assertTrue(c.exists());
        shadow.clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertFalse(c.exists());
        // Yes deletes the file and its grid entry, and the selection goes with it.
        assertEquals(Arrays.asList(a, b), files(grid));
        assertMenuEnabled(activity, menu, false);
        // Play on the activity's own menu does nothing: the menu was prepared again.
        assertFalse(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_play, 0));
        // The share intent is cleared along with the selection.
        assertNull(ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent());
    }

    private static File file(File dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        // Fails at once if the file already exists, so the set times apply to files made here.
        assertTrue(f.createNewFile());
        f.setLastModified(modified);
        return f;
    }

    private static List<File> files(GridView grid) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads each entry's fullPath back as a File for comparison with the files made above.
            files.add(new File(((VideoFileData) grid.getAdapter().getItem(i)).fullPath));
        }
        return files;
    }

    private static void assertMenuEnabled(OutGalleryActivity activity, Menu menu, boolean enabled) {
        // Prepares the menu again first, so the enabled state reflects the current selection.
        activity.onPrepareOptionsMenu(menu);
        assertEquals(enabled, menu.findItem(R.id.menu_play).isEnabled());
        assertEquals(enabled, menu.findItem(R.id.menu_delete).isEnabled());
    }
}
