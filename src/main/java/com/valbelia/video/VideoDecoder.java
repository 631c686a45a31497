/*
 * Decodes video onto the Surface given at construction. Each step lets an ISurfacePort decide, by
 * frame timestamp, whether a decoded frame is dropped, rendered and then processed, or held for
 * the next step. setOutputPort must be called before a step reaches a non-empty frame, since the
 * port is used without a null check. step returns true when it took a non-empty frame, whatever
 * the port chose, and false for status codes, config buffers and empty buffers.
 */
package com.valbelia.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.valbelia.media.Decoder;
import com.valbelia.media.MediaProcessingException;


public class VideoDecoder extends Decoder {

    private ISurfacePort mPort;
    // The output buffer of a held frame, or -1.
    private int mHeldIndex = -1;

    public VideoDecoder(MediaFormat format, Surface outputSurface) throws MediaProcessingException {
        super(format);
        // Null crypto and flag 0 configure the codec as a decoder rendering to outputSurface.
        mCodec.configure(format, outputSurface, null, 0);
        // The decoded frame is scaled to fill the surface, cropping whatever overflows it.
        mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    public void setOutputPort(ISurfacePort port) {
        mPort = port;
    }

    @Override
    public boolean step(long timeout) throws MediaProcessingException {
        boolean outputAvailable = true;

        // A held frame skips dequeueing and ignores timeout; mOutBufInfo still describes that
        // frame because nothing dequeued over it.
        int decoderStatus = (mHeldIndex >= 0) ? mHeldIndex
                : mCodec.dequeueOutputBuffer(mOutBufInfo, timeout);
        mHeldIndex = -1;
        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Logger.d("No video Decoder output buffers available");
            outputAvailable = false;
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Logger.d("Video decocer output buffers changed");
            mOutBuffers = mCodec.getOutputBuffers();
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Logger.d("Video decoder output format changed");
            mOutFormat = mCodec.getOutputFormat();
        } else {
            int flags = mOutBufInfo.flags;
            boolean render = false;

            if((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Logger.d("Got video decoder config");
                mCodec.releaseOutputBuffer(decoderStatus, render);
            } else {
                Logger.d("Got Video Buffer");
                // A zero-size buffer, such as a bare end-of-stream marker, carries no frame and is
                // released without rendering.
                render = (mOutBufInfo.size != 0);
                if(render) {
                    long when = mOutBufInfo.presentationTimeUs;
                    Logger.d("Got Video decoder buffer at %d", when);
                    ISurfacePort.FrameAction frameAction = mPort.getFrameAction(when);
                    if(frameAction == ISurfacePort.FrameAction.DROP_FRAME) {
                        mCodec.releaseOutputBuffer(decoderStatus, false);
                    } else if(frameAction == ISurfacePort.FrameAction.PROCESS_FRAME) {
                        // The frame is released to the surface before processSurface is told its
                        // timestamp.
                        mCodec.releaseOutputBuffer(decoderStatus, true);
                        mPort.processSurface(when);
                    } else if(frameAction == ISurfacePort.FrameAction.HOLD_FRAME) {
                        // Kept unreleased; the port is asked about it again on the next step.
                        mHeldIndex = decoderStatus;
                    }
                } else {
                    mCodec.releaseOutputBuffer(decoderStatus, render);
                }

                // End of stream is recorded even when the last buffer is empty or dropped, but not
                // while it is held.
                if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && mHeldIndex < 0) {
                    mEOS = true;
                }

                if(render) {
                    return outputAvailable;
                }
            }
        }

        return false;
    }
}
