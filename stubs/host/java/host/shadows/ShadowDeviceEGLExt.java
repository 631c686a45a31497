/*
 * Stands in for the device's GPU driver for android.opengl.EGLExt (Robolectric has no shadow for
 * it, so its natives would answer false): eglPresentationTimeANDROID stores the time, in
 * nanoseconds, per EGLSurface; ShadowDeviceEGL14.eglSwapBuffers stamps the frame it sends to an
 * encoder with it.
 */
package host.shadows;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class ShadowDeviceEGLExt {
    private static final Map<EGLSurface, Long> sPresentationTimes =
            Collections.synchronizedMap(new WeakHashMap<EGLSurface, Long>());

    @Implementation
    protected static boolean eglPresentationTimeANDROID(
            EGLDisplay dpy, EGLSurface surface, long time) {
        if (surface == null) {
            return false;
        }
        sPresentationTimes.put(surface, time);
        return true;
    }

    /** The time last given for surface, in nanoseconds; 0 when none was given. */
    static long getPresentationTime(EGLSurface surface) {
        Long time = sPresentationTimes.get(surface);
        return time == null ? 0 : time;
    }
}
