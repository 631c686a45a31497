package com.valbelia.video;

import com.valbelia.media.IPullPort;
import com.valbelia.media.IPushPort;
import com.valbelia.media.MediaBuffer;
import com.valbelia.media.MediaProcessingException;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Passes compressed input straight to a push port without decoding. It uses a fixed pool of 8
 * reusable buffers, each maxInputSize bytes.
 */
public class VideoBypass implements IPullPort {

    private static final int BUFFER_QSIZE = 8;
    private ArrayBlockingQueue<ByteBuffer> mBufferQ;
    private int mMaxInputSize;
    private int mPortID;
    private IPushPort mPort;

    public VideoBypass(int maxInputSize) {
        mMaxInputSize = maxInputSize;
        mBufferQ = new ArrayBlockingQueue<ByteBuffer>(BUFFER_QSIZE);

        for(int i = 0; i < BUFFER_QSIZE; i++) {
            ByteBuffer buf = ByteBuffer.allocate(mMaxInputSize);
            mBufferQ.add(buf);
        }
    }

    public void setOutputPort(int portID, IPushPort port) {
        mPortID = portID;
        mPort = port;
    }

    @Override
    public MediaBuffer dequeueInputBuffer(long timeout) {
        MediaBuffer buf = null;

        try {
            // The timeout is in microseconds. Returns null if the pool stays empty for the whole
            // timeout or the wait is interrupted.
            ByteBuffer byteBuffer = mBufferQ.poll(timeout, TimeUnit.MICROSECONDS);
            if(byteBuffer != null) {
                // Index -1 because the buffer belongs to no codec slot.
                buf = new MediaBuffer(-1, byteBuffer);
            }
        } catch (InterruptedException e) {
            // Kept set, so the caller can still see that its thread was asked to stop.
            Thread.currentThread().interrupt();
        }

        return buf;
    }

    @Override
    public void enqueueInputBuffer(MediaBuffer buf, boolean isEOS) throws MediaProcessingException {
        // The buffer goes back to the pool for reuse, also when there is nothing to push it to.
        // isEOS is not used here.
        if(mPort != null && mPort.canPush()) {
            mPort.pushBuffer(mPortID, buf);
        }
        mBufferQ.add(buf.buf);
    }

    public void release() {

    }
}
