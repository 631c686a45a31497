/*
 * Handles each decoded video frame as an ISurfacePort. It waits for the frame on the output
 * surface and draws it, blending in the watermark frame when the timestamp falls within the set
 * time range. It then stamps the time on the input surface and swaps buffers to pass the frame on.
 */
package com.valbelia.watermark;

import com.valbelia.media.MediaProcessingException;
import com.valbelia.video.ISurfacePort;
import com.valbelia.video.ImageBuffer;
import com.valbelia.video.InputSurface;
import com.valbelia.video.OutputSurface;

import java.nio.Buffer;

public class VideoProcessor implements ISurfacePort {
	private WatermarkRenderer mWatermarkRenderer;
	private InputSurface mInSurface;
	private OutputSurface mOutSurface;
	private VideoShader mVideoRender;
	private MixShader mMixRender;
	private int mWidth, mHeight;
	/**
	 * Counts every processed frame, whether inside or outside the time range, and selects the
	 * watermark frame; reset returns it to 0.
	 */
	private int mFrameCount;
	private long mStartTime, mEndTime;

	public VideoProcessor(InputSurface inSurface, OutputSurface outSurface,
			WatermarkRenderer watermarkRenderer, VideoShader videoRender,
			int width, int height) throws MediaProcessingException {
		mWidth = width;
		mHeight = height;
		
		mInSurface = inSurface;
		mOutSurface = outSurface;

		mWatermarkRenderer = watermarkRenderer;
		mFrameCount = 0;

		mVideoRender = videoRender;
		mMixRender = new MixShader(mWatermarkRenderer.isImagePremultiplied());
		mStartTime = 0;
		// An end of -1 means no end, so by default every frame from time 0 onward gets the
		// watermark.
		mEndTime = -1;
	}

	public void reset() {
		mFrameCount = 0;
	}
	
	public void setTime(long startTime, long endTime) {
		mStartTime = startTime;
		mEndTime = endTime;
	}

	@Override
	public void processSurface(long pts) throws MediaProcessingException {
		mOutSurface.awaitNewFrame();
		Logger.d("VideoProcessor got new frame pts = %d", pts);
		// outside the watermark time range (end time -1 means no end)
		if (pts < mStartTime || (pts > mEndTime && mEndTime != -1)) {
			mVideoRender.drawFrame(mOutSurface.getSurfaceTexture(), false);
			mFrameCount++;
		} else {
			ImageBuffer img = mWatermarkRenderer.getFrame(mFrameCount);
			Buffer frame = mVideoRender.drawFrame(mOutSurface.getSurfaceTexture(), true);
			mMixRender.mixFrames(frame, img.getBuffer(), mWidth, mHeight);
			mFrameCount++;
		}
		Logger.d("Put data to encoder at %d", pts);
		// pts is multiplied by 1000 before it goes to the input surface, so pts 33 becomes 33000.
		mInSurface.setPresentationTime(pts * 1000);
		mInSurface.swapBuffers();
	}
	
	@Override
	public FrameAction getFrameAction(long pts) {
		return FrameAction.PROCESS_FRAME;
	}

	public void release() {
	}
}
