/*
 * The start: runs the app in Robolectric, its host, on the stand-in device. Robolectric creates
 * WatermarkApplication from the manifest, then the launcher WatermarkVideoGalleryActivity is
 * started and what its first screen shows is printed: the title, the menu items and the videos
 * listed. An optional folder's videos are copied into the device's Movies folder first.
 *
 *   mvn -q test-compile exec:exec -Dvideos=/path/to/folder
 */
package host;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.valbelia.watermark.R;
import com.valbelia.watermark.WatermarkVideoGalleryActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.videos", args[0]);
        }
        Result result = new JUnitCore().run(Request.aClass(Start.class));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launcher() throws Exception {
        Device.setUp();
        String videos = System.getProperty("start.videos");
        if (videos != null) {
            copyVideos(new File(videos), Device.folder(Environment.DIRECTORY_MOVIES));
        }

        Activity activity = Robolectric.buildActivity(WatermarkVideoGalleryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv);
        waitForRows(grid);

        System.out.println("Screen: " + activity.getTitle());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i > 0 ? " | " : "").append(menu.getItem(i).getTitle());
        }
        System.out.println("Menu: " + items);
        ListAdapter adapter = grid.getAdapter();
        System.out.println("Videos, newest first: " + adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            long taken = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN));
            System.out.println(String.format(Locale.ROOT, "  %d. %s  (taken %tF %<tT)", i + 1,
                    c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)), taken));
        }
    }

    private static void copyVideos(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("Not a folder: " + from);
        }
        for (File f : files) {
            if (f.isFile()) {
                File copy = new File(to, f.getName());
                Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES,
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The gallery's loader queries on a worker thread and hands the cursor over on the main one. */
    private static void waitForRows(GridView grid) throws InterruptedException {
        for (int i = 0; i < 100 && ((CursorAdapter) grid.getAdapter()).getCursor() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
