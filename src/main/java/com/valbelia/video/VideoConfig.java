/*
 * Video encoding settings whose MIME and size are fixed at creation, with a bitrate derived from
 * the size and a frame rate that can both be overridden.
 */
package com.valbelia.video;

public class VideoConfig {

    public static final String MIME_AVC = "video/avc";
    public static final float DEFAULT_BPP = 5.0f;
    public static final int DEFAULT_FPS = 24;
    private String mMime;
    private int mWidth;
    private int mHeight;
    private int mBitrate;
    private int mFPS;

    private VideoConfig(String mime, int width, int height) {
        mMime = mime;
        mWidth = width;
        mHeight = height;
        // Five bits per pixel per second, so 1280x720 gives 921600 * 5 = 4608000; the float
        // product is truncated to int.
        mBitrate = (int) (width * height * DEFAULT_BPP);
        mFPS = DEFAULT_FPS;
    }

    public static VideoConfig createAVCWithSize(int width, int height) {
        return new VideoConfig(MIME_AVC, width, height);
    }

    public String getMime() {
        return mMime;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getFPS() {
        return mFPS;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setFPS(int fps) {
        mFPS = fps;
    }
}
