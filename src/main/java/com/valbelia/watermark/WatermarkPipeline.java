package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.valbelia.media.CodecUtils;
import com.valbelia.media.MediaProcessingException;
import com.valbelia.video.InputSurface;
import com.valbelia.video.OutputSurface;
import com.valbelia.video.VideoConfig;
import com.valbelia.video.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the video track onto a GL texture, draws the watermark over each frame into the
 * encoder's input surface, and re-encodes to AVC. Audio samples are copied unchanged into the same
 * MPEG-4 file.
 */
class WatermarkPipeline {

	public interface EventListener {
		void onPipelineProgress(float progress);
	}

	protected static final long TIMEOUT_USEC = 10000;	// timeout 10msec

	// create some queues for audio data storage
	private static final int AUDIO_BUF_QSIZE = 8;
	private ArrayBlockingQueue<ByteBuffer> mAudioBufferQ;

	private MediaExtractor mVideoExtractor;
	private MediaExtractor mAudioExtractor;
	private MediaFormat mVideoFormat;
	private MediaFormat mAudioFormat;

	private MediaCodec mVideoDecoder;
	private MediaCodec mVideoEncoder;
	private MediaMuxer mMuxer;

	private MediaCodec.BufferInfo mVideoDecoderOutInfo;
	private MediaCodec.BufferInfo mVideoEncoderOutInfo;

	private MediaFormat mVideoDecoderOutFormat;
	private MediaFormat mVideoEncoderOutFormat;

	private ByteBuffer [] mVideoDecoderInBuffers;
	private ByteBuffer [] mVideoDecoderOutBuffers;
	private ByteBuffer [] mVideoEncoderOutBuffers;
	private ByteBuffer [] mVideoEncoderInBuffers;

	private InputSurface mInSurface;
	private OutputSurface mOutSurface;
	private VideoShader mVideoRender;
	private VideoProcessor mVideoProcessor;
	private WatermarkRenderer mWatermarkRenderer;

	private float mScale;
	private int mMuxerAudioTrackID;
	private int mMuxerVideoTrackID;

	private boolean mMuxerStarted;
	private boolean mVideoExtractorEOS;
	private boolean mAudioExtractorEOS;
	private boolean mVideoDecoderEOS;
	private boolean mVideoEncoderEOS;

	protected EventListener mListener;
	private long mCurrPTS;
	protected long mTotalDuration;

	// Set from the UI thread while process runs on a worker thread.
	private volatile boolean mCancel;

	public WatermarkPipeline(Context context, String inputPath, String outputPath, int displayWidth, int displayHeight)
			throws MediaProcessingException, IOException {
	    // Two extractors open the same file so the video and audio tracks each keep their own read
	    // position and can advance independently.
	    // A file that cannot be opened leaves no extractor unreleased.
	    try {
	        mVideoExtractor = new MediaExtractor();
	        mVideoExtractor.setDataSource(inputPath);

	        mAudioExtractor = new MediaExtractor();
	        mAudioExtractor.setDataSource(inputPath);
	    } catch (IOException e) {
	        release();
	        throw e;
	    }

        mVideoFormat = selectTrack(mVideoExtractor, "video/");
        mAudioFormat = selectTrack(mAudioExtractor, "audio/");
        if(mVideoFormat == null && mAudioFormat == null) {
            mVideoExtractor.release();
            mVideoExtractor = null;

            mAudioExtractor.release();
            mAudioExtractor = null;

            throw new MediaProcessingException(MediaProcessingException.ERROR_AV_TRACKS_NOT_FOUND, "Audio and video tracks not found");
        }
        // The watermark is drawn on the video, so a file with audio alone cannot be processed.
        if(mVideoFormat == null) {
            release();
            throw new MediaProcessingException(MediaProcessingException.ERROR_TRACK_NOT_FOUND, "Video track not found");
        }

        int videoWidth = mVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int videoHeight = mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);

        int rotation = 0;
        if(mVideoFormat.containsKey("rotation"))
            rotation = mVideoFormat.getInteger("rotation");

        // For 90 or 270 degree rotation the displayed width is the stored height. For example,
        // 1920x1080 rotated 90 and shown 540 wide gives 1080 / 540 = 2.0.
        if(Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
            mScale = (float) videoHeight / displayWidth;
        } else {
            mScale = (float)videoWidth / displayWidth;
        }

        mVideoExtractorEOS = false;
        mAudioExtractorEOS = false;

        long videoDuration = mVideoFormat.getLong(MediaFormat.KEY_DURATION);
        long audioDuration = 0;
        if(mAudioFormat != null)
            audioDuration = mAudioFormat.getLong(MediaFormat.KEY_DURATION);

        // getProgress divides the current video sample time by this larger duration.
        mTotalDuration = videoDuration > audioDuration ? videoDuration : audioDuration;	// use larger value here

        VideoConfig videoConfig = VideoConfig.createAVCWithSize(videoWidth, videoHeight);
        if(mVideoFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
        	int bitRate = mVideoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        	videoConfig.setBitrate(bitRate);
		} else {
        	Logger.d("Try to guess bitrate from filesize");
			long len = FileUtils.getFileSize(inputPath);
			Logger.d("Got file size as %d and duration as %d", len, mTotalDuration / 1000000L);
        	if(len > 0 && mTotalDuration > 0) {
        		// Bytes to bits, raised by 10%, divided by the duration in seconds (microseconds /
        		// 1e6). For example, 10,000,000 bytes over 20,000,000 us gives 4,400,000 bps.
        		float bitrate = len * 8.0f * 1.1f * 1000f * 1000f / (mTotalDuration);
        		int ibitrate = (int)bitrate;
        		Logger.d("Got bitrate as %d", ibitrate);
        		// The guess replaces the default only when it exceeds 1.5 bits per pixel per frame
        		// size, e.g. 3,110,400 for 1920x1080.
        		if( ibitrate > videoWidth * videoHeight + (videoWidth * videoHeight / 2))
        			videoConfig.setBitrate(ibitrate);
			}
		}

		MediaCodecInfo encoderInfo = CodecUtils.findEncoder(videoConfig.getMime());
		if(encoderInfo == null) {
			release();
			throw new MediaProcessingException(MediaProcessingException.ERROR_ENCODER_NOT_FOUND, "Encoder " + videoConfig.getMime() + " Not found");
		}
		mVideoEncoder = MediaCodec.createByCodecName(encoderInfo.getName());
		mVideoEncoder.configure(VideoEncoder.createVideoFormat(videoConfig), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mVideoEncoderOutInfo = new MediaCodec.BufferInfo();

		// Inputs for the video pipeline
		mInSurface = new InputSurface(mVideoEncoder.createInputSurface());
		// The renderer, shader and texture created below allocate GL objects in whichever EGL
		// context is current, so the encoder surface's context must be current first.
		mInSurface.makeCurrent();

		// 1. Video Renderer
		mWatermarkRenderer = new WatermarkRenderer(context, videoWidth, videoHeight, mScale, rotation);
        // 2. OpenGL Shader Program
		mVideoRender = new VideoShader(videoWidth, videoHeight);
        // 3. Create a SurfaceTexture for OpenGL to Render
		mOutSurface = new OutputSurface(mVideoRender.getTextureID());

        mVideoProcessor = new VideoProcessor(mInSurface, mOutSurface, mWatermarkRenderer, mVideoRender, videoWidth, videoHeight);

        // Now create the muxer for audio and video
        mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Frames keep their stored orientation, and the rotation is written only as container
        // metadata.
        if(rotation != 0)
        	mMuxer.setOrientationHint(rotation);

        mMuxerStarted = false;

        String mime = mVideoFormat.getString(MediaFormat.KEY_MIME);
        mVideoDecoder = MediaCodec.createDecoderByType(mime);
		if(mVideoDecoder == null)
			throw new MediaProcessingException(MediaProcessingException.ERROR_DECODER_NOT_FOUND, "Decoder " + mime + " not found");
        // The decoder renders straight into the SurfaceTexture, so decoded frames never pass
        // through its output ByteBuffers.
        mVideoDecoder.configure(mVideoFormat, mOutSurface.getSurface(), null, 0);
		mVideoDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	/**
	 * Buffer arrays are fetched only after start(), since the codecs hand them out only once
	 * running.
	 */
	public void start() {
		mVideoExtractorEOS = false;
		mAudioExtractorEOS = false;
		mVideoDecoderEOS = false;
		mVideoEncoderEOS = false;

		mMuxerStarted = false;

		mVideoDecoder.start();
		mVideoEncoder.start();

        // get the Input and Output buffers properly
        mVideoDecoderInBuffers = mVideoDecoder.getInputBuffers();
        mVideoDecoderOutBuffers = mVideoDecoder.getOutputBuffers();
        mVideoDecoderOutInfo = new MediaCodec.BufferInfo();

        // get the encoder buffers
        mVideoEncoderInBuffers = mVideoEncoder.getInputBuffers();
        mVideoEncoderOutBuffers = mVideoEncoder.getOutputBuffers();
        mVideoEncoderOutInfo = new MediaCodec.BufferInfo();
	}

	/**
	 * Runs until all four stages reach end of stream or cancel() is called. Each codec call waits
	 * at most TIMEOUT_USEC per pass, and a decoded frame at most OutputSurface's frame timeout.
	 */
	public void process(long startTime, long endTime) throws MediaProcessingException {
		ByteBuffer buf;
		int index;
		int loopCount = 0;

		mCancel = false;
		mWatermarkRenderer.generate();
		mVideoProcessor.reset();
		mVideoProcessor.setTime(startTime, endTime);

		if(mAudioFormat == null) {
			mAudioExtractorEOS = true;
		} else {
			// 4096 bytes is used when the audio format gives no maximum sample size.
			int maxAudioInSize = getMaxInputSize(mAudioFormat, 4096);
			mAudioBufferQ = new ArrayBlockingQueue<>(AUDIO_BUF_QSIZE);

			for (int i = 0; i < AUDIO_BUF_QSIZE; ++i) {
				buf = ByteBuffer.allocate(maxAudioInSize);
				mAudioBufferQ.add(buf);
			}

			Logger.d("Add Audio Track to muxer %s", mAudioFormat.toString());
			// Audio must be added before the muxer starts, and the muxer only starts once the
			// video track is added below.
			mMuxerAudioTrackID = mMuxer.addTrack(mAudioFormat);
		}

		// the main loop
		while((!mVideoExtractorEOS || !mVideoDecoderEOS || !mVideoEncoderEOS || !mAudioExtractorEOS) && !mCancel) {
			int size;
			int flags;

			Logger.d("WatermarkPipeline process at %d", mCurrPTS);

			// feed one sample to the decoder if it accepts input
			if(!mVideoExtractorEOS) {
				index = mVideoDecoder.dequeueInputBuffer(TIMEOUT_USEC);
				if (index >= 0) {
					Logger.d("DQ Input Buffer %d", index);
					buf = mVideoDecoderInBuffers[index];

					// read the sample data in a ByteBuffer
					size = mVideoExtractor.readSampleData(buf, 0);
					flags = mVideoExtractor.getSampleFlags();
					long pts = mVideoExtractor.getSampleTime();

					// Possible values of size& flags at End of the stream
					// size = 0, flags = 4, pts = -1 OR
					// size = -1, flags = 0, pts = -1 (Convert this to above)
					if(pts == -1) {
						// Need to process one EOS flag
						mVideoExtractorEOS = true;
						Logger.d("EQ Input Buffer %d with EOS", index);
						// End of stream is sent as an empty buffer with the flag, so it carries no
						// sample data.
						mVideoDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					} else {
						mCurrPTS = pts;
						if (size > 0) {
							Logger.d("EQ Input buffer %d [%d]", index, mCurrPTS);
							mVideoDecoder.queueInputBuffer(index, 0, size, mCurrPTS,
									flags);
						}
						// A buffer that was queued is not queued again: after the last sample the
						// next pass finds no sample (time -1) and sends EOS in a fresh buffer.
						mVideoExtractorEOS = !mVideoExtractor.advance() && size <= 0;
						if(mVideoExtractorEOS) {
							Logger.d("EQ Input Buffer %d with EOS", index);
							mVideoDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						}
					}
				}
			}

			// now check if output buffer is ready
			if(!mVideoDecoderEOS) {
				index = mVideoDecoder.dequeueOutputBuffer(mVideoDecoderOutInfo, TIMEOUT_USEC);
				if (index >= 0) {
					buf = mVideoDecoderOutBuffers[index];
					flags = mVideoDecoderOutInfo.flags;
					if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						Logger.d("Got VideoDecoder CSD");
						mVideoDecoder.releaseOutputBuffer(index, false);
					} else if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						Logger.d("Got EOS in Video Decoder");
						mVideoDecoder.releaseOutputBuffer(index, false);
						mVideoDecoderEOS = true;
						// The encoder takes input from a surface, so its end of stream must be
						// signalled this way rather than through an input buffer.
						mVideoEncoder.signalEndOfInputStream();
					} else {
						long curpts = mVideoDecoderOutInfo.presentationTimeUs;
						Logger.d("Got Video Decoder Buffer at %d", curpts);
						// Rendering to the output surface makes the frame available to
						// processSurface, which draws it with the watermark into the encoder
						// surface at curpts.
						mVideoDecoder.releaseOutputBuffer(index, true);
						// Process the decoded frame rendered to the output surface
						mVideoProcessor.processSurface(curpts);
					}
				} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
					Logger.d("Timeout in VideoDecoder output buffers");
				} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Logger.d("VideoDecoder output buffers changed");
					mVideoDecoderOutBuffers = mVideoDecoder.getOutputBuffers();
				} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Logger.d("VideoDecoder output format changed");
					mVideoDecoderOutFormat = mVideoDecoder.getOutputFormat();
				}
			}

			if(!mVideoEncoderEOS) {
				// read the encoder out buffers if there is something
				index = mVideoEncoder.dequeueOutputBuffer(mVideoEncoderOutInfo, TIMEOUT_USEC);
				if (index >= 0) {
					if (mMuxerStarted) {
						buf = mVideoEncoderOutBuffers[index];
						int vencflags = mVideoEncoderOutInfo.flags;
						if ((vencflags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							// skip writing the sps pps
							Logger.d("Got VideoEncoder CSD");
						} else if ((vencflags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							mVideoEncoderEOS = true;
						} else {
							mMuxer.writeSampleData(mMuxerVideoTrackID, buf, mVideoEncoderOutInfo);
						}

						mVideoEncoder.releaseOutputBuffer(index, false);
					}
				} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
					Logger.d("Timeout in VideoEncoder output buffers");
				} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Logger.d("VideoEncoder output buffers changed");
					mVideoEncoderOutBuffers = mVideoEncoder.getOutputBuffers();
				} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Logger.d("VideoEncoder output format changed");
					mVideoEncoderOutFormat = mVideoEncoder.getOutputFormat();
					// now that we have the Magic Goodies, start the muxer
					if (!mMuxerStarted) {
						Logger.d("Add Video TRack to muxer %s", mVideoEncoderOutFormat.toString());
						// The encoder's output format carries the codec config, which is why
						// config buffers from the encoder are not written as samples.
						mMuxerVideoTrackID = mMuxer.addTrack(mVideoEncoderOutFormat);
						mMuxer.start();
						mMuxerStarted = true;
					}
				}
			}

			// Audio is held back until the muxer has started, because samples cannot be written
			// before start().
			if(!mAudioExtractorEOS && mMuxerStarted) {
				try {
					// The queue is a pool of reusable buffers. Each one taken here is returned by
					// add() below, so the pool never runs empty on this single thread.
					buf = mAudioBufferQ.poll(TIMEOUT_USEC, TimeUnit.MICROSECONDS);
					if(buf != null) {
						// read a buffer from audio
						MediaCodec.BufferInfo bufinf = new MediaCodec.BufferInfo();
						bufinf.size = mAudioExtractor.readSampleData(buf, 0);
						bufinf.flags = mAudioExtractor.getSampleFlags();
						bufinf.presentationTimeUs = mAudioExtractor.getSampleTime();
						bufinf.offset = 0;

						Logger.d("Add Audio sample at %d", bufinf.presentationTimeUs);
						// A sample time of -1 means no sample remains, and nothing is written.
						if(bufinf.presentationTimeUs == -1) {
							mAudioExtractorEOS = true;
							Logger.d("Audio EOS");
						} else {
							if (bufinf.size > 0) {
								// Audio Muxer
								mMuxer.writeSampleData(mMuxerAudioTrackID, buf, bufinf);
							}
							mAudioExtractorEOS = !mAudioExtractor.advance();
							if(mAudioExtractorEOS)
								Logger.d("Audio EOS");
						}
						mAudioBufferQ.add(buf);
					}
				} catch (InterruptedException e) {
					/* ignore */
				}
			}

			// Progress is reported every 30 loop passes, not every 30 frames.
			loopCount++;
			if(loopCount % 30 == 0) {
				mListener.onPipelineProgress(getProgress());
			}
		}
	}

	public void setTextParameter(TextParameter textParam) {
		mWatermarkRenderer.setTextParameter(textParam);
	}

	public void setTextPosition(Alignment align, int hmargin, int vmargin) {
		mWatermarkRenderer.setTextPosition(align, hmargin, vmargin);
	}

	public void setTextEffect(TextEffect effect) {
		mWatermarkRenderer.setTextEffect(effect);
	}

	public void setLogo(String filename, Rect cropRect, int width, int height) {
		mWatermarkRenderer.setLogo(filename, cropRect, width, height);
	}

	public void setLogoPosition(Alignment align, int hmargin, int vmargin) {
		mWatermarkRenderer.setLogoPosition(align, hmargin, vmargin);
	}

	public void setLogoAlpha(float alpha) {
		mWatermarkRenderer.setLogoAlpha(alpha);
	}

	/**
	 * Every field is nulled after release, so a second call does nothing. Fields not yet set are
	 * skipped, so a constructor that fails part way through may call it.
	 */
	public void release() {
		if(mWatermarkRenderer != null) {
			mWatermarkRenderer.release();
			mWatermarkRenderer = null;
		}

		if(mInSurface != null) {
			mInSurface.release();
			mInSurface = null;
		}

		if(mOutSurface != null) {
			mOutSurface.release();
			mOutSurface = null;
		}

		if(mVideoDecoder != null) {
			mVideoDecoder.stop();
			mVideoDecoder.release();
			mVideoDecoder = null;
		}

		if(mVideoEncoder != null) {
			mVideoEncoder.stop();
			mVideoEncoder.release();
			mVideoEncoder = null;
		}

		if(mVideoProcessor != null) {
			mVideoProcessor.release();
			mVideoProcessor = null;
		}

		if(mVideoExtractor != null) {
			mVideoExtractor.release();
			mVideoExtractor = null;
		}

		if(mAudioExtractor != null) {
			mAudioExtractor.release();
			mAudioExtractor = null;
		}

		if(mMuxer != null) {
			// A muxer that never started, as after an early cancel or failure, cannot be stopped.
			if(mMuxerStarted)
				mMuxer.stop();
			mMuxer.release();
			mMuxer = null;
		}

		if(mAudioBufferQ != null) {
			mAudioBufferQ = null;
		}
	}

	public float getProgress() {
		if(mTotalDuration > 0)
			return (100L * mCurrPTS) / mTotalDuration;
		return 0;
	}

	public void cancel() {
		mCancel = true;
	}

	public long getTotalDuration() {
		return mTotalDuration;
	}

	// Selects every track whose mime starts with the given prefix and returns the last one's format, or null.
	private static MediaFormat selectTrack(MediaExtractor extractor, String type) {
		MediaFormat format = null;
		int numTracks = extractor.getTrackCount();

		for (int trackno = 0; trackno < numTracks; ++trackno) {
			MediaFormat trackFormat = extractor.getTrackFormat(trackno);
			String mime = trackFormat.getString(MediaFormat.KEY_MIME);
			if(mime.startsWith(type)) {
				extractor.selectTrack(trackno);
				format = trackFormat;
			}
		}

		return format;
	}

	/**
	 * Returns def when the format has no max input size key.
	 */
	protected int getMaxInputSize(MediaFormat format, int def) {
		int maxInputSize = def;
		if(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
			maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
		return maxInputSize;
	}
}
