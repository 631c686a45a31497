/*
 * Decodes compressed audio into PCM and copies each output buffer into input buffers taken from a
 * pull port, splitting an output buffer across several port buffers when it does not fit. step is
 * a two-phase state machine: with no pending output it dequeues one from the codec, and with one
 * pending it copies the next chunk, advances the codec buffer's offset, size and timestamp, and
 * releases the buffer after the last chunk. start must be called before step, and setOutputPort
 * before a buffer becomes pending.
 */
package com.valbelia.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioDecoder extends Decoder {

    private IPullPort mPort;
    private boolean mSignalEOS;
    /**
     * Index of the codec output buffer still being copied out, or -1 when there is none.
     */
    private int mPendingOutIndex;

    public AudioDecoder(MediaFormat fmt) throws MediaProcessingException {
        super(fmt);
        // A null surface, no crypto and flags 0 configure a decoder that fills byte buffers.
        mCodec.configure(fmt, null, null, 0);
        mSignalEOS = true;
    }

    @Override
    public void start() {
        super.start();
        mPendingOutIndex = -1;
    }

    public void setOutputPort(IPullPort port) {
        mPort = port;
    }

    /**
     * When disabled, the EOS flag is stripped from forwarded buffers; this decoder's own eos()
     * still turns true. A buffer split over several chunks carries the flag on its last chunk only.
     */
    public void enableSignalEOS(boolean enable) {
        mSignalEOS = enable;
    }

    @Override
    public boolean step(long timeout) throws MediaProcessingException {

        if (mPendingOutIndex == -1) {
            //There is no pending output buffer

            int index = mCodec.dequeueOutputBuffer(mOutBufInfo, timeout);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Logger.d("No audio decoder output buffers");
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Logger.d("Audio output buffers changed");
                mOutBuffers = mCodec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mOutFormat = mCodec.getOutputFormat();
            } else {
                // Codec config buffers carry no audio and are released at once.
                if ((mOutBufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mCodec.releaseOutputBuffer(index, false /* render */);
                } else {
                    mPendingOutIndex = index;
                }
            }
        } else {
            //Pending output buffer available
            MediaBuffer mbuf = mPort.dequeueInputBuffer(timeout);
            if (mbuf != null) {
                ByteBuffer encInBuf = mbuf.buf;
                int size = mOutBufInfo.size;
                if (size >= 0) {
                    //Copy and advance remaining for next iteration
                    ByteBuffer decOutBuf = mOutBuffers[mPendingOutIndex].duplicate();
                    int sizeToCopy;
                    // Copies the whole remainder when the port buffer is large enough, otherwise
                    // as much as its capacity.
                    if (encInBuf.capacity() > size) {
                        sizeToCopy = size;
                    } else {
                        sizeToCopy = encInBuf.capacity();
                    }
                    ((Buffer) decOutBuf).position(mOutBufInfo.offset);
                    ((Buffer) decOutBuf).limit(mOutBufInfo.offset + sizeToCopy);

                    ((Buffer) encInBuf).position(0);
                    ((Buffer) encInBuf).limit(encInBuf.capacity());
                    encInBuf.put(decOutBuf);

                    //Queue it
                    if (!mSignalEOS || sizeToCopy < size) {
                        mbuf.info.flags = clearEOSFlag(mOutBufInfo.flags);
                    } else {
                        mbuf.info.flags = mOutBufInfo.flags;
                    }
                    mbuf.info.presentationTimeUs = mOutBufInfo.presentationTimeUs;
                    mbuf.info.size = sizeToCopy;
                    mbuf.info.offset = 0;
                    ((Buffer) encInBuf).position(0);
                    // Relies on mOutFormat from an earlier format-changed event. Example: 4096
                    // bytes of 44100 Hz stereo advance the timestamp by 4096000000 / 176400 =
                    // 23219 microseconds, so the next chunk gets a later time.
                    long sampleDuration = getSampleDuration(sizeToCopy, mOutFormat);
                    mOutBufInfo.presentationTimeUs += sampleDuration;
                    mOutBufInfo.offset += sizeToCopy;
                    mOutBufInfo.size -= sizeToCopy;

                    // End of stream travels only in info.flags; the eos argument is always false
                    // here.
                    mPort.enqueueInputBuffer(mbuf, false);

                    if (sizeToCopy >= size) {
                        mCodec.releaseOutputBuffer(mPendingOutIndex, false /* render */);
                        mPendingOutIndex = -1;
                    }
                    // Uses the codec buffer's flags, which keep EOS even when it was stripped from
                    // the forwarded copy.
                    if (sizeToCopy >= size
                            && (mOutBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mEOS = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private int clearEOSFlag(int flags) {
        return flags & ~(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Divides by sampleRate * channels * 2 bytes, so sizes are bytes of 16-bit PCM; the result is
     * truncated to whole microseconds.
     */
    private long getSampleDuration(int sampleSize, MediaFormat fmt) {
        int numChannels = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        //Assumes 16bits per sample
        return (1000000L * sampleSize) / (sampleRate * numChannels * 2);
    }
}
