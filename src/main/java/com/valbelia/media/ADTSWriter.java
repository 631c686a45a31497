/*
 * Writes raw AAC frames to a file as an ADTS stream, putting a 7-byte header in front of each
 * frame. setOutputFormat must run first: it takes the channel count, maps the sample rate to its
 * table index and picks the input buffer size. Frames arrive either pushed through pushBuffer, or
 * pulled by a caller that takes a fresh heap buffer from dequeueInputBuffer and returns it filled
 * through enqueueInputBuffer; both paths write the header and then the payload.
 */
package com.valbelia.media;

import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ADTSWriter implements IPushPort, IPullPort {

    /**
     * Position in this array is the sample rate index written into the header; rates not listed
     * are rejected.
     */
    private static final int[] mSupportedSampleRates = {96000, 88200, 64000,
        48000, 44100, 32000, 24000, 16000, 12000, 11025, 8000, 7350};

    private MediaFormat mFormat;
    private FileOutputStream fos;
    private int mSampleRateIndex;
    private int mChannelConfig;
    private int mMaxInputSize;

    public ADTSWriter(String filename) throws IOException {
        fos = new  FileOutputStream(filename);
        //Arbitrary max input size
        mMaxInputSize = 4096;
    }

    public void release() {
        try {
            fos.close();
        } catch (IOException e) {
        }
    }

    /**
     * mFormat is assigned before findSampleRateIndex because that method reads mFormat, not its
     * argument.
     */
    public void setOutputFormat(MediaFormat fmt) throws MediaProcessingException {
        mFormat = fmt;
        mChannelConfig = mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRateIndex = findSampleRateIndex(fmt);
        if (fmt.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            mMaxInputSize = fmt.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        } else {
            mMaxInputSize = 4096;
        }
    }

    @Override
    public boolean canPush() {
        return (mFormat != null);
    }

    @Override
    public void pushBuffer(int portID, MediaBuffer mbuf) throws MediaProcessingException {
        Logger.d("ADTSWriter: Got Buffer at pts %d", mbuf.info.presentationTimeUs);
        try {
            writeHeader(mbuf);
            writeData(mbuf);
        } catch (IOException e) {
            throw new MediaProcessingException(MediaProcessingException.ERROR_WRITE,
                    "Error writing ADTS data");
        }
    }

    private void writeHeader(MediaBuffer mbuf) throws IOException {

        Logger.d("ADTSWriter: Size in info = %d, buf size = %d", mbuf.info.size,
                (mbuf.buf.limit() - mbuf.buf.position()));

        //Frame length includes the 7 byte header (no CRC)
        final int frameLength = mbuf.info.size + 7;

        //Sync word, MPEG-4, layer 0, no CRC
        final int h0 = 0xFF;
        final int h1 = 0xF1;
        //AAC LC profile, sample rate index, high bit of channel config
        final int h2 = (mSampleRateIndex << 2) | 0x40 | ((mChannelConfig >>> 2) & 0x01);
        //Low bits of channel config, top bits of frame length
        final int h3 = ((mChannelConfig & 0x03) << 6) | ((frameLength >>> 11) & 0x03);
        // Example: a 371-byte frame gives frameLength 378, so h3 takes 0 from the length, h4 is 47
        // and h5 is 95; the masks keep 13 bits of length, so larger values lose their top bits.
        final int h4 = (frameLength >>> 3) & 0xFF;
        //Low bits of frame length, buffer fullness 0x7FF
        final int h5 = ((frameLength & 0x07) << 5) | 0x1F;
        //Rest of buffer fullness, one raw data block
        final int h6 = 0xFC;

        // With 44100 Hz (index 4) and one channel, h2 works out to 0x50; the bytes go out in h0 to
        // h6 order.
        final byte[] fixedHeaderBytes = {
                (byte) h0,
                (byte) h1,
                (byte) h2,
                (byte) h3,
                (byte) h4,
                (byte) h5,
                (byte) h6,
            };

        //Write the header
        fos.write(fixedHeaderBytes, 0, fixedHeaderBytes.length);
    }

    /**
     * Narrows the buffer to info.offset up to offset+size so only the payload goes out; the file
     * channel shares the stream's position, so the data lands right after the header.
     */
    private void writeData(MediaBuffer mbuf) throws IOException {
        ((Buffer) mbuf.buf).position(mbuf.info.offset);
        ((Buffer) mbuf.buf).limit(mbuf.info.offset + mbuf.info.size);
        FileChannel ch = fos.getChannel();
        ch.write(mbuf.buf);
    }

    private int findSampleRateIndex(MediaFormat fmt)
            throws MediaProcessingException {
        int rate = mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        for (int index = 0; index < mSupportedSampleRates.length; index++) {
            if (rate == mSupportedSampleRates[index]) {
                return index;
            }
        }
        throw new MediaProcessingException(MediaProcessingException.INVALID_SAMPLE_RATE,
                String.format("Sample rate %d not supported", rate));
    }

    @Override
    public MediaBuffer dequeueInputBuffer(long timeout) {
        // A new buffer is allocated on every call, the timeout is unused and the index is -1.
        ByteBuffer buf = ByteBuffer.allocate(mMaxInputSize);
        return new MediaBuffer(-1, buf);
    }

    @Override
    public void enqueueInputBuffer(MediaBuffer mbuf, boolean eos)
            throws MediaProcessingException {
        // An end-of-stream call writes nothing; the stream simply ends with the last frame.
        if (!eos) {
            try {
                writeHeader(mbuf);
                writeData(mbuf);
            } catch (IOException e) {
                throw new MediaProcessingException(MediaProcessingException.ERROR_WRITE,
                        "Error writing ADTS data");
            }
        }
    }
}
