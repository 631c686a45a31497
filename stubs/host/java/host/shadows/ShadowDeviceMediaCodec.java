/*
 * Stands in for the device's hardware codecs where Robolectric's ShadowMediaCodec (a synchronous
 * pass-through codec) has no answer: the Surface paths.
 * - createInputSurface() returns a Surface tied to this encoder. Each eglSwapBuffers on an EGL
 *   window surface made on it (see ShadowDeviceEGL14) makes the encoder emit one output buffer at
 *   the time last given by eglPresentationTimeANDROID, holding that time (long, microseconds) and
 *   the frame's number (int), little-endian, 12 bytes; the first frame carries
 *   BUFFER_FLAG_KEY_FRAME. signalEndOfInputStream() makes it emit an empty end-of-stream buffer.
 *   Both go through ShadowMediaCodec's own input queue, so the pass-through codec copies them to
 *   output buffers that dequeueOutputBuffer returns.
 * - releaseOutputBuffer(index, true) on a decoder configured with an output Surface posts a
 *   frame-available event to that Surface's SurfaceTexture (see ShadowDeviceSurfaceTexture), as rendering a frame does on a device.
 * Synchronous mode only (no MediaCodec.Callback), like the callers.
 */
package host.shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static android.os.Build.VERSION_CODES.O_MR1;

@Implements(MediaCodec.class)
public class ShadowDeviceMediaCodec extends ShadowMediaCodec {
    /** Bytes of one emitted frame: presentation time (long) and frame number (int). */
    public static final int FRAME_SIZE = 12;

    // How long a swap waits for a free input slot, i.e. for the caller to drain the encoder.
    private static final long INPUT_WAIT_US = 2000000L;

    private static final Map<Surface, ShadowDeviceMediaCodec> sInputSurfaces =
            Collections.synchronizedMap(new WeakHashMap<Surface, ShadowDeviceMediaCodec>());

    private Surface mOutputSurface;
    private int mFrameCount;
    private long mLastPtsUs;

    /** The encoder whose createInputSurface returned surface, or null. */
    static ShadowDeviceMediaCodec forInputSurface(Surface surface) {
        return surface == null ? null : sInputSurfaces.get(surface);
    }

    @Implementation(minSdk = O_MR1)
    @Override
    protected void native_configure(
            String[] keys,
            Object[] values,
            Surface surface,
            MediaCrypto crypto,
            @ClassName("android.os.IHwBinder") Object descramblerBinder,
            int flags) {
        mOutputSurface = surface;
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        sInputSurfaces.put(surface, this);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        emit(null, mLastPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render && mOutputSurface != null) {
            postFrameAvailable(mOutputSurface);
        }
    }

    /** A frame swapped into this encoder's input surface, stamped ptsUs. */
    synchronized void onInputSurfaceFrame(long ptsUs) {
        ByteBuffer frame = ByteBuffer.allocate(FRAME_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        frame.putLong(ptsUs);
        frame.putInt(mFrameCount);
        ((Buffer) frame).flip();
        int flags = (mFrameCount == 0) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        mFrameCount++;
        mLastPtsUs = ptsUs;
        emit(frame, ptsUs, flags);
    }

    /** Queues data (null for none) through the pass-through codec to an output buffer. */
    private synchronized void emit(ByteBuffer data, long ptsUs, int flags) {
        int index = native_dequeueInputBuffer(INPUT_WAIT_US);
        if (index < 0) {
            throw new IllegalStateException(
                    "encoder input full: its output buffers are not being dequeued and released");
        }
        int size = 0;
        if (data != null) {
            ByteBuffer input = getBuffer(true, index);
            ((Buffer) input).clear();
            size = data.remaining();
            input.put(data);
        }
        native_queueInputBuffer(index, 0, size, ptsUs, flags);
    }

    private static void postFrameAvailable(Surface surface) {
        SurfaceTexture surfaceTexture = ShadowDeviceSurfaceTexture.of(surface);
        if (surfaceTexture != null) {
            ReflectionHelpers.callStaticMethod(
                    SurfaceTexture.class,
                    "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(surfaceTexture)));
        }
    }
}
