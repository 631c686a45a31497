/*
 * Reads a media file with MediaExtractor, selects its audio and video tracks, and feeds their
 * samples one at a time into per-track IPullPort consumers. The constructor picks the tracks, the
 * set*OutputPort methods bind a port to each track index, and repeated step calls move samples,
 * shifting each timestamp by mPTSOffset. Once the samples run out, step sends one empty EOS buffer
 * per track, video before audio, and eos turns true when every present track has had its EOS.
 * release nulls mExtractor, so it must come last.
 */
package com.valbelia.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Demux {

	private MediaExtractor mExtractor;

	private int mVideoTrackID;
	private int mAudioTrackID;

	private MediaFormat mAudioFormat;
	private MediaFormat mVideoFormat;

	/**
	 * Ports are keyed by extractor track index, so step can route a sample by getSampleTrackIndex;
	 * they can only be set after the constructor has fixed the indices.
	 */
	private Map<Integer, IPullPort> mOutPorts;

	/**
	 * mEOS means the extractor has no samples left or the end time was passed; the two EOSSent
	 * flags record which tracks already got their EOS buffer.
	 */
	private boolean mEOS;
	private boolean mVideoEOSSent;
	private boolean mAudioEOSSent;

	private long mPTSOffset;
	private long mCurrPTS;

	/**
	 * Compared against the offset-shifted pts; it stays 0 unless setEndTime is called, and step's
	 * check needs a value above 0, so 0 disables the cutoff.
	 */
	private long mEndTime; //optional for partial clips

	public Demux(String filename) throws IOException, MediaProcessingException
	{
		mExtractor = new MediaExtractor();
		try {
			mExtractor.setDataSource(filename);
		} catch (IOException e) {
			// Released here, since the caller receives no object it could release.
			mExtractor.release();
			throw e;
		}
		mVideoTrackID = -1;
		mAudioTrackID = -1;
		int numTracks = mExtractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
            	mExtractor.selectTrack(i);
            	mAudioFormat = format;
            	mAudioTrackID = i;
            } 
            else if (mime.startsWith("video/")) {
            	mExtractor.selectTrack(i);
                mVideoFormat = format;
                mVideoTrackID = i;
            }
        }

        if ((mVideoTrackID == -1) && (mAudioTrackID == -1)) {
        	mExtractor.release();
        	mExtractor = null;
        	throw new MediaProcessingException(MediaProcessingException.ERROR_AV_TRACKS_NOT_FOUND, "Audio and Video Tracks not found");
        }
        
        Logger.d("Demux video track ID %d, Audio Track ID %d",mVideoTrackID,mAudioTrackID);
        
        mOutPorts = new HashMap<Integer, IPullPort>(2);
        
        mEOS = false;
        mVideoEOSSent = false;
        mAudioEOSSent = false;
	}

	public MediaFormat getAudioFormat()
	{
		return mAudioFormat;
	}

	public MediaFormat getVideoFormat()
	{
		return mVideoFormat;
	}

	public void setVideoOutputPort(IPullPort port)
	{
		mOutPorts.put(new Integer(mVideoTrackID), port);
	}

	public void setAudioOutputPort(IPullPort port)
	{
		mOutPorts.put(new Integer(mAudioTrackID), port);		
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
		// The constructor throws when both IDs are -1, so one of the branches below always decides
		// the result.
		boolean isEOS = true;

		if ((mVideoTrackID != -1) && (mAudioTrackID != -1)) {
			isEOS = mVideoEOSSent && mAudioEOSSent; 
		}
		else if (mVideoTrackID == -1) {
			isEOS = mAudioEOSSent;
		}
		else if (mAudioTrackID == -1) {
			isEOS = mVideoEOSSent;
		}
		
		return isEOS;		
	}

	/**
	 * Moves at most one sample or one EOS per call. Returns true when a buffer was enqueued, but
	 * false for the empty EOS buffer enqueued after the last sample.
	 */
	public boolean step(long timeoutUs) throws MediaProcessingException
	{
		boolean pushed = false;
        // getSampleTrackIndex returns -1 once the extractor has no sample left, which switches
        // step to sending EOS buffers.
        int trackID = mExtractor.getSampleTrackIndex();

        if (trackID == -1) {
        	mEOS = true;
        }

        if (mEOS) {
        		// One EOS per call, video first; if sendEOS cannot dequeue a buffer, the flag
        		// stays false and the next call retries the same track.
        		if (!mVideoEOSSent && (mVideoTrackID != -1)) {
        			Logger.d("Demux: Send Video EOS");
        			mVideoEOSSent = sendEOS(mVideoTrackID, timeoutUs);
        			pushed = mVideoEOSSent;
        		}
        		else if (!mAudioEOSSent) {
        			Logger.d("Demux: Send Audio EOS");
        			mAudioEOSSent = sendEOS(mAudioTrackID, timeoutUs);        		
        			pushed = mAudioEOSSent;
        		}        		
        }
        else {
        	IPullPort port = mOutPorts.get(new Integer(trackID));
        	if (port == null) {
        		Logger.d("Demux Port is null for track %d",trackID);
        		return pushed;
        	}
        	
	        // A null buffer means the port had none free within timeoutUs; the sample stays unread
	        // and is tried again on the next call.
	        MediaBuffer mbuf = port.dequeueInputBuffer(timeoutUs);
	        if (mbuf != null) {
	            int size = mExtractor.readSampleData(mbuf.buf, 0);
	            // Example: sample time 4,200,000 µs plus offset 1,000,000 gives pts 5,200,000;
	            // with mEndTime 5,000,000 the check below ends the stream on this buffer.
	            long pts = mExtractor.getSampleTime() + mPTSOffset;
				mCurrPTS = pts;

	            mbuf.info.size = size;
	            mbuf.info.offset = 0;
	            mbuf.info.presentationTimeUs = pts;
	            mbuf.info.flags = mExtractor.getSampleFlags();	            

	            // Past the end time, the sample's own buffer carries the EOS flag and only this
	            // track is marked; the other track gets its empty EOS through the mEOS branch on
	            // later calls.
	            if ((mEndTime > 0) && (pts > mEndTime)) {
	            	mEOS = true;
	            	port.enqueueInputBuffer(mbuf, true);
	                if (trackID == mVideoTrackID) {
	                	mVideoEOSSent = true;
	                }
	                else {
	                	mAudioEOSSent = true;
	                }
					pushed = true;
					return pushed;
	            }
	            
	            if (size >= 0) {
	                	port.enqueueInputBuffer(mbuf, false);
	    				pushed = true;
	            }
	            
	            // When advance returns false, the sample just read was the last one. A buffer that
	            // was enqueued is not enqueued again: each track's EOS then follows in a fresh buffer
	            // through the mEOS branch on later calls.
	            mEOS = !mExtractor.advance();
	            if (mEOS && size < 0) {
        			Logger.d("Demux: Send EOS to trackID %d", trackID);
        			port.enqueueInputBuffer(mbuf, true);
	                if (trackID == mVideoTrackID) {
	                	mVideoEOSSent = true;
	                }
	                else {
	                	mAudioEOSSent = true;
	                }
	            }
	            
	            if (size >= 0) {
		            pushed = true;        	
	            }
	        }
        }
        
        return pushed;
	}
	
	public long seekTo(long ts)
	{
		return seekTo(ts, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
	}

	public long seekTo(long ts, int option)
	{
		// Returns the raw extractor time after the seek, without mPTSOffset; with
		// SEEK_TO_CLOSEST_SYNC it is the sync sample nearest ts, possibly before it.
		mExtractor.seekTo(ts, option);
		return mExtractor.getSampleTime();
	}

	private boolean sendEOS(int trackID, long timeoutUs) throws MediaProcessingException
	{
		boolean pushed = false;

		Logger.d("Demux: Sending EOS for track %d", trackID);
    	IPullPort port = mOutPorts.get(new Integer(trackID));
    	if (port != null) { 
	        MediaBuffer mbuf = port.dequeueInputBuffer(timeoutUs);
	        if (mbuf != null) {
	        	// Size 0 leaves the EOS flag as the buffer's only content.
	        	mbuf.info.size = 0;
	        	Logger.d("Demux: Send EOS to trackID %d", trackID);
	        	port.enqueueInputBuffer(mbuf, true);
        		pushed = true;
	        }
	        else {
	        	// unable to dequeue buffer to send EOS
	        	Logger.d("Demux: Not able to dq buffer to send EOS for trackID %d", trackID);
	        }
    	}
    	// no port is registered for the trackID, so nothing is sent
    	
    	return pushed;
	}

	public void setEndTime(long endTimeUs) {
		mEndTime = endTimeUs;		
	}

	public long getCurrentPTS() {
		// Gives the time of the next unread sample plus the offset, not the last pts handed out by
		// step.
		return (mExtractor.getSampleTime() + mPTSOffset);
	}
}
