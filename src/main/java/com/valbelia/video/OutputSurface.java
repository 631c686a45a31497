package com.valbelia.video;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.valbelia.media.MediaProcessingException;

/**
 * A SurfaceTexture on a GL texture and a Surface on it that a decoder renders to. The
 * frame-available callback runs on a thread of its own, so awaitNewFrame works while the thread
 * that created this object (and the main thread) are busy. awaitNewFrame must run on the thread
 * whose EGL context owns the texture, since it latches the frame with updateTexImage.
 */
public class OutputSurface {
    private static final long FRAME_TIMEOUT_MS = 2500;

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private HandlerThread mCallbackThread;

    private final Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable;

    public OutputSurface(int textureID) {
        mCallbackThread = new HandlerThread("OutputSurface");
        mCallbackThread.start();

        mSurfaceTexture = new SurfaceTexture(textureID);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (mFrameSyncObject) {
                    mFrameAvailable = true;
                    mFrameSyncObject.notifyAll();
                }
            }
        }, new Handler(mCallbackThread.getLooper()));

        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Waits up to FRAME_TIMEOUT_MS for the next frame, then latches it into the texture. A frame
     * that does not come in time throws with code ERROR_GLES.
     */
    public void awaitNewFrame() throws MediaProcessingException {
        synchronized (mFrameSyncObject) {
            long deadline = System.nanoTime() + FRAME_TIMEOUT_MS * 1000000L;
            while (!mFrameAvailable) {
                long remainingMs = (deadline - System.nanoTime()) / 1000000L;
                if (remainingMs <= 0) {
                    Logger.e("OutputSurface frame wait timed out");
                    throw new MediaProcessingException(MediaProcessingException.ERROR_GLES,
                            "frame wait timed out");
                }
                try {
                    mFrameSyncObject.wait(remainingMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new MediaProcessingException(MediaProcessingException.ERROR_GLES,
                            "frame wait interrupted");
                }
            }
            mFrameAvailable = false;
        }

        mSurfaceTexture.updateTexImage();
    }

    /**
     * Releases the Surface and the SurfaceTexture and stops the callback thread.
     */
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if (mCallbackThread != null) {
            mCallbackThread.quitSafely();
            mCallbackThread = null;
        }
    }
}
