/*
 * Holds the settings for an audio encoder: MIME type, AAC profile, bitrate, sample rate and
 * channel count. The factories fill in 44100 Hz, one channel and 128 * 1024 bits per second, and
 * the setters may change any of these afterward.
 */
package com.valbelia.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class AudioConfig {

    public static final String MIME_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    private String mMime;
    /**
     * Set only by createAACWithProfile and setAACProfile.
     */
    private int mAACProfile;
    private int mBitrate;
    private int mSampleRate;
    private int mNumChannels;

    public static final int DEFAULT_NUM_CHANNELS = 1;
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    /**
     * 128 * 1024, that is 131072 bits per second.
     */
    public static final int DEFAULT_BITRATE = 128 * 1024;

    private AudioConfig(String mime) {
        mMime = mime;
    }

    /**
     * The AAC profile stays 0 here, and AudioEncoder still writes it into the format.
     */
    public static AudioConfig create(String mime) {
        AudioConfig config = new AudioConfig(mime);
        config.mSampleRate = DEFAULT_SAMPLE_RATE;
        config.mNumChannels = DEFAULT_NUM_CHANNELS;
        config.mBitrate = DEFAULT_BITRATE;
        return config;
    }

    public static AudioConfig createAACWithProfile(int profile) {
        AudioConfig config = new AudioConfig(MIME_AAC);
        config.mAACProfile = profile;
        config.mSampleRate = DEFAULT_SAMPLE_RATE;
        config.mNumChannels = DEFAULT_NUM_CHANNELS;
        config.mBitrate = DEFAULT_BITRATE;
        return config;
    }

    public static AudioConfig createAACWithDefaultProfile() {
        // AAC LC is the profile used when none is given.
        return createAACWithProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    }

    public String getMime() {
        return mMime;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getNumChannels() {
        return mNumChannels;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getAACProfile() {
        return mAACProfile;
    }

    public void setAACProfile(int profile) {
        mAACProfile = profile;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setNumChannels(int numChannels) {
        mNumChannels = numChannels;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }
}
