/*
 * Wraps a MediaCodec decoder chosen by the format's MIME type and lets callers feed it compressed
 * input through the pull-port interface; subclasses configure the codec and supply step to drain
 * output. start resets the EOS state and fetches the buffer arrays, so it must run before any
 * dequeue, and release ends use of the instance.
 */
package com.valbelia.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import lombok.SneakyThrows;

public class Decoder implements IPullPort {

    protected MediaCodec mCodec;
    protected MediaFormat mOutFormat;
    protected ByteBuffer[] mInBuffers;
    protected ByteBuffer[] mOutBuffers;
    protected MediaCodec.BufferInfo mOutBufInfo;
    protected boolean mEOS;

    /**
     * Lets the IOException from createDecoderByType escape without being declared.
     */
    @SneakyThrows
    public Decoder(MediaFormat fmt) throws MediaProcessingException {
        String mime = fmt.getString(MediaFormat.KEY_MIME);
        mCodec = MediaCodec.createDecoderByType(mime);
        if (mCodec == null) {
            throw new MediaProcessingException(MediaProcessingException.ERROR_DECODER_NOT_FOUND,
                    "Decoder " + mime + " not found");
        }
    }

    public void start() {
        mEOS = false;
        mCodec.start();
        mInBuffers = mCodec.getInputBuffers();
        mOutBuffers = mCodec.getOutputBuffers();
        mOutBufInfo = new MediaCodec.BufferInfo();
    }

    public void release() {
        mCodec.release();
        mCodec = null;
    }

    public boolean eos() {
        return mEOS;
    }

    /**
     * The base version does nothing and reports no progress; AudioDecoder returns true when it
     * moved data.
     */
    public boolean step(long timeout) throws MediaProcessingException {
        return false;
    }

    @Override
    public MediaBuffer dequeueInputBuffer(long timeout) {
        int index = mCodec.dequeueInputBuffer(timeout);
        // Null when no input buffer frees up within the timeout.
        return (index >= 0) ? new MediaBuffer(index, mInBuffers[index]) : null;
    }

    @Override
    public void enqueueInputBuffer(MediaBuffer mbuf, boolean eos) {
        if (eos) {
            mCodec.queueInputBuffer(mbuf.index, 0, 0, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mCodec.queueInputBuffer(mbuf.index, 0, mbuf.info.size,
                    mbuf.info.presentationTimeUs, mbuf.info.flags);
        }
    }
}
