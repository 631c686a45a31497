/*
 * Feeds one track of a media file into a single IPullPort, in the same way as Demux. The
 * constructor selects the first track whose MIME type starts with mimePrefix, and setOutputPort
 * binds the consumer. Each step fills one dequeued buffer with the next sample, shifted by
 * mPTSOffset. The stream ends at the first sample past a positive mEndTime or after the extractor
 * runs out, and eos then reports true.
 */
package com.valbelia.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class DemuxSingle {

	private MediaExtractor mExtractor;
	private int mTrackID;
	private MediaFormat mFormat;

	private IPullPort mOutPort;
	private boolean mEOS;
	private long mPTSOffset;
	private long mCurrPTS;

	private long mEndTime; //optional for partial clips

	public DemuxSingle(String filename, String mimePrefix) throws IOException, MediaProcessingException
	{
		mExtractor = new MediaExtractor();
		try {
			mExtractor.setDataSource(filename);
		} catch (IOException e) {
			// Released here, since the caller receives no object it could release.
			mExtractor.release();
			throw e;
		}
		mTrackID = -1;
		int numTracks = mExtractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            // Example: the prefix "video/" matches "video/avc"; break keeps the first match, so
            // later tracks of the same kind stay unselected.
            if (mime.startsWith(mimePrefix)) {
            	mExtractor.selectTrack(i);
            	mFormat = format;
            	mTrackID = i;
            	break;
            } 
        }

        if (mTrackID == -1) {
        	mExtractor.release();
        	mExtractor = null;
        	throw new MediaProcessingException(MediaProcessingException.ERROR_TRACK_NOT_FOUND, "Track " + mimePrefix + " not found");
        }
        
        Logger.d("Demux track ID %d for", mTrackID, mimePrefix);

        mEOS = false;
        // -1 disables the end-time cutoff until setEndTime supplies a positive value.
        mEndTime = -1;
	}

	public MediaFormat getFormat()
	{
		return mFormat;
	}

	public void setOutputPort(IPullPort opp)
	{
		mOutPort = opp;		
	}

	public void release()
	{
		mExtractor.release();
		mExtractor = null;
	}

	public void setPTSOffset(long ptsOffset)
	{
		mPTSOffset = ptsOffset;
	}

	public boolean eos()
	{
		return mEOS;
	}

	public boolean step(long timeoutUs) throws MediaProcessingException
	{
		boolean pushed = false;
    	// setOutputPort must be called before step, because the port is used without a null check.
    	IPullPort port = mOutPort;
		
        MediaBuffer mbuf = port.dequeueInputBuffer(timeoutUs);
        if (mbuf != null) {
            int size = mExtractor.readSampleData(mbuf.buf, 0);
            long pts = mExtractor.getSampleTime() + mPTSOffset;
			mCurrPTS = pts;

            mbuf.info.size = size;
            mbuf.info.offset = 0;
            mbuf.info.presentationTimeUs = pts;
            mbuf.info.flags = mExtractor.getSampleFlags();	            

            if ((mEndTime > 0) && (pts > mEndTime)) {
            	mEOS = true;
    			Logger.d("Demux: EndTime Send EOS to trackID %d, mEndtime = %d, pts = %d sampleTime = %d, PTSOffset = %d", mTrackID, mEndTime, pts, mExtractor.getSampleTime(), mPTSOffset);
            	port.enqueueInputBuffer(mbuf, true);
				pushed = true;
				return pushed;
            }

            if (size >= 0) {
    			Logger.d("Demux push buffer at pts = %d, ptsOffset = %d, sampleTime = %d for track %d",pts, mPTSOffset, mExtractor.getSampleTime(), mTrackID);
                port.enqueueInputBuffer(mbuf, false);
				pushed = true;
            }
            
            // advance returning false means that sample was the last one. A buffer that was
            // enqueued is not enqueued again, so the EOS flag follows on the next step's buffer.
            mEOS = !mExtractor.advance() && size < 0;
            // Example: a last sample of 1,200 bytes is enqueued and advance returns false, but
            // size is not negative, so mEOS stays false; the next step reads -1 and flags EOS on
            // that buffer.
            if (mEOS) {
    			Logger.d("Demux: Send EOS to trackID %d", mTrackID);
    			port.enqueueInputBuffer(mbuf, true);
            }
            if (size >= 0) {
	            pushed = true;        	
            }
        }
        
        return pushed;
	}
	
	public long seekTo(long ts)
	{
		mExtractor.seekTo(ts, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		// The sync-sample time nearest ts, without mPTSOffset.
		long pts = mExtractor.getSampleTime();
		Logger.d("Demux after seek pts = %d", pts);
		return pts;
	}

	public void setEndTime(long endTimeUs) {
		mEndTime = endTimeUs;		
	}

	public long getCurrentPTS()
	{
		// The pts of the last sample read in step, offset included; 0 before the first step.
		return mCurrPTS;
	}
}
