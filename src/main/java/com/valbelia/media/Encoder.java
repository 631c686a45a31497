package com.valbelia.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps a MediaCodec encoder. Each step takes at most one output buffer from it and pushes that
 * buffer to the output port.
 */
public class Encoder {

	public static interface OutFormatListener {
		public void onOutFormatAvailable(MediaFormat fmt);
	}

	protected String mMime;
	protected MediaCodec mCodec;
	protected ByteBuffer [] mInBuffers;
	protected ByteBuffer [] mOutBuffers;
	protected MediaCodec.BufferInfo mOutBufInfo;

	protected IPushPort mPort;
	protected int mPortID;
	protected MediaFormat mOutFormat;
	protected OutFormatListener mFormatListener;

	protected boolean mEOS;
	// An output buffer kept while the port could not take it, or -1.
	protected int mPendingIndex;

	public Encoder(String mime, MediaFormat format) throws MediaProcessingException
	{
		try {
			mMime = mime;
			MediaCodecInfo codecInfo = CodecUtils.findEncoder(mime);
			if (codecInfo == null) {
				throw new MediaProcessingException(MediaProcessingException.ERROR_ENCODER_NOT_FOUND, "Encoder " + mime + " not found");
			}
			mCodec = MediaCodec.createByCodecName(codecInfo.getName());
			mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mOutBufInfo = new MediaCodec.BufferInfo();
		}
		catch (IOException e) {
			// Lets the IOException escape without a throws clause. Callers still receive it at
			// runtime.
			throw Encoder.<RuntimeException>rethrow(e);
		}
	}

	public void start()
	{
		mOutFormat = null;
		mEOS = false;
		mPendingIndex = -1;
		mCodec.start();	        
		// These arrays are only valid after start. Output buffers are refreshed on
		// INFO_OUTPUT_BUFFERS_CHANGED.
		mInBuffers = mCodec.getInputBuffers();
		mOutBuffers = mCodec.getOutputBuffers();
	}
	
	
	public void release()
	{
		mCodec.stop();
		mCodec.release();
		mCodec = null;
	}
	
	public boolean eos()
	{
		return mEOS;
	}

	public void setOutputPort(int portID, IPushPort port)
	{
		mPortID = portID;
		mPort = port;
	}
	
	public void setOutFormatListener(OutFormatListener formatListener)
	{
		mFormatListener = formatListener;		
	}

	public MediaCodec getMediaCodec()
	{
		return mCodec;
	}

	public MediaFormat getOutputFormat()
	{
		return mOutFormat;
	}
	
	public boolean step(long timeoutUs) throws MediaProcessingException
	{
		boolean pushed = false;
		// A kept buffer is offered again before anything new is dequeued.
		int index = (mPendingIndex >= 0) ? mPendingIndex
				: mCodec.dequeueOutputBuffer(mOutBufInfo, timeoutUs);
		mPendingIndex = -1;
		// Info codes all leave pushed false, so drain counts them as failed steps.
		if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
			Logger.d("No encoder %s ouput buffers available",mMime);
			return pushed;
		}
		else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			Logger.d("Encoder %s output buffers changed",mMime);
			mOutBuffers = mCodec.getOutputBuffers();
		}
		else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			Logger.d("Encoder %s out format changed",mMime);
			mOutFormat = mCodec.getOutputFormat();
			if (mFormatListener != null) {
				mFormatListener.onOutFormatAvailable(mOutFormat);
			}
		}
		else {
			ByteBuffer buf = mOutBuffers[index];
			int flags = mOutBufInfo.flags;

			// Codec config data is dropped here. The format listener receives it inside the output
			// format instead.
			if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				Logger.d("Got csd buffers for %s", mMime);
				mCodec.releaseOutputBuffer(index, false);
			}
			else {
				// zero sized buffers (which may still carry the EOS flag)
				// are released without being pushed
				if (mOutBufInfo.size != 0) {
					if ((mPort != null) && mPort.canPush()) {
						MediaBuffer encBuf = new MediaBuffer(index,buf);
						// This shares mOutBufInfo, which the next dequeue overwrites, so the
						// receiver must use the info before pushBuffer returns.
						encBuf.info = mOutBufInfo;
	
						mPort.pushBuffer(mPortID, encBuf);
						// release buffer only after pushBuffer has returned
						mCodec.releaseOutputBuffer(index, false);
					}
					else {
						Logger.d("Port is null or can't push %s",mMime);
						// Kept for a later step: not released, not pushed, and its EOS not yet seen.
						mPendingIndex = index;
						return pushed;
					}
				}
				else {
					Logger.d("Got zero sized buffer for %s",mMime);
					mCodec.releaseOutputBuffer(index, false);
				}

				if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					mEOS = true;
				}
				
				// if all this was not csd nor zero sized, then we have to mark this as pushed
				if (mOutBufInfo.size != 0) {
					pushed = true;
				}
			}
		}
		
		return pushed;
	}
	
	public void drain(long timeoutUs) throws MediaProcessingException
	{
		// The loop ends only after 8 steps have returned false in total; successful steps do not
		// reset the count. With a timeout of 10,000 µs the failed steps wait up to about 80 ms.
		int maxDrainFailCount = 8;
		int failCount = 0;
		while (failCount < maxDrainFailCount) {
			if (!step(timeoutUs)) {
				failCount++;
			}
		}		
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is unchecked, so the original Throwable is thrown unchanged.
		throw (T) thrown;
	}
}
