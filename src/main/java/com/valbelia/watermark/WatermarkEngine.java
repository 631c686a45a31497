/*
 * Runs one watermark job through a WatermarkPipeline. The constructor creates the pipeline and
 * reads its total duration, which becomes the default end time. Setters either forward text and
 * logo settings to the pipeline or store the time range. processImpl starts the pipeline,
 * processes from the start time to the end time, and reports done, cancelled or an error to the
 * listener; pipeline progress is passed straight through. The listener is used without a null
 * check, so it must be set before processing.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Rect;

import com.valbelia.media.MediaProcessingException;

import java.io.IOException;

class WatermarkEngine implements WatermarkPipeline.EventListener {
	
	private WatermarkPipeline mWatermarkPipeline;
	// Set from the UI thread while processImpl runs on a worker thread.
	private volatile boolean mCancel;
	private String mInFile;
	private String mOutFile;
	private long mTotalDuration;
	private long mStartTime;
	private long mEndTime;
	private EventListener mListener;
	private boolean mTextFreq;
	private int mTextFreqInterval;
	private int mTextFreqDuration;
	
	public interface EventListener {
		void onWatermarkProgress(float progress);
		void onWatermarkDone(String outfile);
		void onWatermarkCancelled(String outfile);
		void onWatermarkError(int error, Exception e);
	};
	
	public WatermarkEngine(Context context, String inFile, String outFile, 
			               int displayWidth, int displayHeight) 
			               throws MediaProcessingException, IOException {		
		mInFile = inFile;
		mOutFile = outFile;
		mTextFreq = false;
		
		mWatermarkPipeline = new WatermarkPipeline(context, inFile, outFile, displayWidth, displayHeight);
		mWatermarkPipeline.setEventListener(this);
		mTotalDuration = mWatermarkPipeline.getTotalDuration();		
		mStartTime = 0;
		// Unless setTime is called, the watermark covers the whole input.
		mEndTime = mTotalDuration;
	}
	
	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	/**
	 * Overrides the full-range default; both values go unchanged to the pipeline's process call.
	 */
	public void setTime(long startTime, long endTime) {
		mStartTime = startTime;
		mEndTime = endTime;
	}
	
	public void setTextParameter(TextParameter textParam) {
		mWatermarkPipeline.setTextParameter(textParam);
	}

	public void setTextPosition(Alignment textAlignment, int x, int y) {
		mWatermarkPipeline.setTextPosition(textAlignment, x, y);
	}
	
	public void setTextEffect(TextEffect effect) {
		mWatermarkPipeline.setTextEffect(effect);
	}
	
	public void setLogo(String filename, Rect cropRect, int width, int height) {
		mWatermarkPipeline.setLogo(filename, cropRect, width, height);
	}
	
	public void setLogoPosition(Alignment logoAlignment, int x, int y) {
		mWatermarkPipeline.setLogoPosition(logoAlignment, x, y);
	}
	
	public void setLogoAlpha(float alpha) {
		mWatermarkPipeline.setLogoAlpha(alpha);
	}
	
	public void enableTextFreq(int interval, int duration) {
		mTextFreq = true;
		mTextFreqInterval = interval;
		mTextFreqDuration = duration;
	}
	
	public void release() {
		if (mWatermarkPipeline != null)
			mWatermarkPipeline.release();
	}

	/**
	 * Runs on the calling thread and returns only when processing ends.
	 */
	public void process() {
		processImpl();
	}
	
	public void processImpl() {
		// Cleared at the start so that a cancel from an earlier run does not mark this run as
		// cancelled.
		mCancel = false;

		try {
	        mWatermarkPipeline.start();
			mWatermarkPipeline.process(mStartTime, mEndTime);

			// The outcome is read from the flag after process returns, so a cancel during the run
			// reports the same output path as cancelled instead of done.
			if (mCancel) {
				mListener.onWatermarkCancelled(mOutFile);
			}
			else {
				mListener.onWatermarkDone(mOutFile);
			}
		}
		catch(MediaProcessingException e1) {
			Logger.d("MediaProcessing exception in process calling onWatermarkError");
			Logger.printStackTrace(e1);
			// A MediaProcessingException passes on its own error code; any other exception is
			// reported as -1.
			mListener.onWatermarkError(e1.error, e1);
		}
		catch(Exception e2) {
			Logger.d("Exception in process calling onWatermarkError");
			Logger.printStackTrace(e2);
			mListener.onWatermarkError(-1, e2);
		}
	}
	
	public void cancel() {
		// The flag is set before the pipeline is told, so it is already true by the time
		// processImpl checks it.
		mCancel = true;
		mWatermarkPipeline.cancel();
	}

	@Override
	public void onPipelineProgress(float progress) {
		mListener.onWatermarkProgress(progress);
	}
}
