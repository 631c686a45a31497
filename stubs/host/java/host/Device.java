/*
 * The device the app runs on in Robolectric: external storage mounted (Robolectric's default is
 * "removed"), the media store stand-in registered under the "media" authority, and an image
 * decoder that refuses data that is not an image, as a device's does. Tests and the start call
 * setUp() before they launch a screen.
 */
package host;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class Device {

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A public folder of the device's storage, such as Environment.DIRECTORY_MOVIES, created. */
    public static File folder(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }
}
