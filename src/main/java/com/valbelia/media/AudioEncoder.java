/*
 * Feeds PCM into a MediaCodec audio encoder built from an AudioConfig or from a ready MediaFormat,
 * and exposes the codec's input buffers through the pull-port interface.
 */
package com.valbelia.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

public class AudioEncoder extends Encoder implements IPullPort {

    public AudioEncoder(AudioConfig config) throws MediaProcessingException {
        super(config.getMime(), createAudioFormat(config));
    }

    public AudioEncoder(MediaFormat fmt) throws MediaProcessingException {
        super(fmt.getString(MediaFormat.KEY_MIME), fmt);
    }

    /**
     * The AAC profile key is always set, even for MIME types other than AAC.
     */
    private static MediaFormat createAudioFormat(AudioConfig config) {
        MediaFormat fmt = MediaFormat.createAudioFormat(
                config.getMime(),
                config.getSampleRate(),
                config.getNumChannels());
        fmt.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitrate());
        fmt.setInteger(MediaFormat.KEY_AAC_PROFILE, config.getAACProfile());
        return fmt;
    }

    @Override
    public MediaBuffer dequeueInputBuffer(long timeout) {
        int index = mCodec.dequeueInputBuffer(timeout);
        MediaBuffer buffer;
        // Negative indices, such as the try-again value, give null instead of a buffer.
        if (index >= 0) {
            buffer = new MediaBuffer(index, mInBuffers[index]);
        } else {
            Logger.d("Got index as %d", index);
            buffer = null;
        }
        return buffer;
    }

    @Override
    public void enqueueInputBuffer(MediaBuffer mbuf, boolean eos) {
        if (eos) {
            // End of stream is sent as an empty buffer at time 0 carrying only the EOS flag.
            mCodec.queueInputBuffer(mbuf.index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            // Data is always read from offset 0 of the codec buffer, so producers must write from
            // its start.
            mCodec.queueInputBuffer(mbuf.index, 0, mbuf.info.size, mbuf.info.presentationTimeUs,
                    mbuf.info.flags);
        }
    }
}
