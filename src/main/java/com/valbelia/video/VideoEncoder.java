/*
 * Creates an encoder that takes frames from a Surface, configured either from a VideoConfig turned
 * into a MediaFormat or from a given format. getInputSurface exposes that surface, so anything
 * drawn into it is encoded.
 */
package com.valbelia.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.valbelia.media.Encoder;
import com.valbelia.media.MediaProcessingException;

public class VideoEncoder extends Encoder {

    /**
     * MediaFormat reads this in seconds, asking for a key frame every 10 seconds.
     */
    private static final int OUT_VIDEO_IFRAME_INTERVAL = 10;

    private Surface mSurface;

    public VideoEncoder(VideoConfig videoConfig) throws MediaProcessingException {
        super(videoConfig.getMime(), createVideoFormat(videoConfig));
        // MediaCodec only allows createInputSurface between configure and start, so it is called
        // here in the constructor, before start.
        mSurface = mCodec.createInputSurface();
    }

    public VideoEncoder(MediaFormat format) throws MediaProcessingException {
        super(format.getString(MediaFormat.KEY_MIME), format);
        mSurface = mCodec.createInputSurface();
    }

    @Override
    public void start() {
        super.start();
    }

    public Surface getInputSurface() {
        return mSurface;
    }

    public static MediaFormat createVideoFormat(VideoConfig videoConfig) {
        MediaFormat videoFormat = MediaFormat.createVideoFormat(videoConfig.getMime(),
                videoConfig.getWidth(), videoConfig.getHeight());
        // COLOR_FormatSurface selects surface input instead of byte buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.getBitrate());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getFPS());
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, OUT_VIDEO_IFRAME_INTERVAL);
        return videoFormat;
    }
}
