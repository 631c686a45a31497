/*
 * Writes encoded samples into an MPEG-4 file through MediaMuxer, remembering each track's index by
 * its MIME type. Tracks and the orientation hint go in before start, since MediaMuxer refuses them
 * afterwards. As an IPushPort, canPush stays false until start, so producers can skip samples
 * until then.
 */
package com.valbelia.video;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.valbelia.media.IPushPort;
import com.valbelia.media.MediaBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Muxer implements IPushPort {

    private MediaMuxer mMuxer;
    private boolean mMuxerStarted;
    private Map<String, Integer> mTracks;

    public Muxer(String outFile) throws IOException {
        mMuxer = new MediaMuxer(outFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mMuxerStarted = false;
        mTracks = new HashMap<String, Integer>();
    }

    public int addTrack(MediaFormat format) {
        int index = mMuxer.addTrack(format);
        // Adding a second track with the same MIME overwrites the entry, so getTrackID then
        // returns the later index.
        mTracks.put(format.getString(MediaFormat.KEY_MIME), new Integer(index));
        return index;
    }

    public void setOrientationHint(int hint) {
        mMuxer.setOrientationHint(hint);
    }

    public void release() {
        if(mMuxer != null) {
            mMuxer.release();
        }
        // Calls that use mMuxer after release throw NullPointerException.
        mMuxer = null;
    }

    public void start() {
        // The flag makes repeated start calls harmless.
        if(!mMuxerStarted) {
            mMuxerStarted = true;
            mMuxer.start();
        }
    }

    public int getTrackID(String mime) {
        Integer index = mTracks.get(mime);
        if(index == null) {
            return -1;
        }
        return index.intValue();
    }

    @Override
    public void pushBuffer(int index, MediaBuffer buf) {
        mMuxer.writeSampleData(index, buf.buf, buf.info);
    }

    @Override
    public boolean canPush() {
        return mMuxerStarted;
    }
}
