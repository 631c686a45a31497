/*
 * Stands in for the device's link between a Surface and the SurfaceTexture it was made on. A
 * Surface keeps only the texture's name (its toString()), and with Robolectric's native graphics
 * it keeps no native link either, so every SurfaceTexture is remembered here by that name as it is
 * created. ShadowDeviceMediaCodec uses it to tell a decoder's output texture that a frame arrived.
 */
package host.shadows;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;

@Implements(SurfaceTexture.class)
public class ShadowDeviceSurfaceTexture extends ShadowSurfaceTexture {
    private static final Map<String, WeakReference<SurfaceTexture>> sByName =
            new ConcurrentHashMap<>();

    @Implementation
    protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode,
                              WeakReference<SurfaceTexture> weakSelf) {
        sByName.put(weakSelf.get().toString(), weakSelf);
    }

    /** The SurfaceTexture the surface was made on, or null. */
    static SurfaceTexture of(Surface surface) {
        String name = ReflectionHelpers.getField(surface, "mName");
        WeakReference<SurfaceTexture> ref = name == null ? null : sByName.get(name);
        return ref == null ? null : ref.get();
    }
}
