/*
 * Hands out buffers from a fixed pool of eight heap buffers and forwards filled ones to a push
 * port, so a producer that pulls buffers can feed a consumer that takes pushes. Every buffer given
 * back through enqueueInputBuffer returns to the pool, whether or not it was forwarded.
 */
package com.valbelia.media;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioBypass implements IPullPort {

    private IPushPort mPort;
    private int mPortID;
    private int mMaxInputSize;
    private static final int BUFFER_QSIZE = 8;
    private ArrayBlockingQueue<ByteBuffer> mBufferQ;

    public AudioBypass(int maxInputSize) {
        mMaxInputSize = maxInputSize;
        mBufferQ = new ArrayBlockingQueue<ByteBuffer>(BUFFER_QSIZE);
        for (int i = 0; i < BUFFER_QSIZE; i++) {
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
        MediaBuffer buffer = null;
        try {
            // The timeout is in microseconds; null means the pool stayed empty that long.
            ByteBuffer buf = mBufferQ.poll(timeout, TimeUnit.MICROSECONDS);
            buffer = (buf != null) ? new MediaBuffer(-1, buf): null;
        } catch (InterruptedException e) {
            // Kept set, so the caller can still see that its thread was asked to stop.
            Thread.currentThread().interrupt();
        }
        return buffer;
    }

    @Override
    public void enqueueInputBuffer(MediaBuffer mbuf, boolean eos) throws MediaProcessingException {
        // Nothing is forwarded until a port is set and reports that it can take data.
        if (mPort != null && mPort.canPush()) {
            // End-of-stream and empty buffers are not forwarded.
            if (!eos && (mbuf.info.size > 0)) {
                mPort.pushBuffer(mPortID, mbuf);
            }
        }
        // Requeue the same buffer, also when there is nothing to push it to.
        mBufferQ.add(mbuf.buf);
    }

    public void release() {
    }
}
