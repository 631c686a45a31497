/*
 * Stands in for the device's GPU driver at the EGL window-surface level, on top of Robolectric's
 * ShadowEGL14 (which draws nothing and hands every surface the same handle). Each
 * eglCreateWindowSurface returns a distinct EGLSurface and remembers its window; eglSwapBuffers on a
 * window surface made on an encoder's input Surface (MediaCodec.createInputSurface, see
 * ShadowDeviceMediaCodec) makes that encoder emit one frame at the time last given to
 * eglPresentationTimeANDROID for that EGLSurface (see ShadowDeviceEGLExt).
 */
package host.shadows;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(EGL14.class)
public class ShadowDeviceEGL14 extends ShadowEGL14 {
    private static final AtomicLong sNextSurfaceHandle = new AtomicLong(0x1000);

    private static final Map<EGLSurface, Object> sWindows =
            Collections.synchronizedMap(new WeakHashMap<EGLSurface, Object>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(
            EGLDisplay dpy, EGLConfig config, Object win, int[] attribList, int offset) {
        EGLSurface surface = ReflectionHelpers.callConstructor(
                EGLSurface.class,
                ClassParameter.from(long.class, sNextSurfaceHandle.incrementAndGet()));
        sWindows.put(surface, win);
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        Object win = (surface == null) ? null : sWindows.get(surface);
        if (win instanceof Surface) {
            ShadowDeviceMediaCodec encoder = ShadowDeviceMediaCodec.forInputSurface((Surface) win);
            if (encoder != null) {
                long ptsUs = ShadowDeviceEGLExt.getPresentationTime(surface) / 1000;
                encoder.onInputSurfaceFrame(ptsUs);
            }
        }
        return true;
    }
}
