/*
 * Stands in for the device's package manager callbacks that a package monitor registers with.
 * Robolectric's package manager has none (registerPackageMonitorCallback is unsupported), and the
 * share menu's ShareActionProvider registers one as soon as it gets a share intent; here the
 * registration is accepted and no package change is ever reported.
 */
package host.shadows;

import android.content.Context;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowDevicePackageMonitor {

    @Implementation
    protected void register(Context context, Looper looper, boolean externalStorage) {
    }
}
