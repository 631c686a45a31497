/*
 * Stands in for the device's media extractor (the demuxer that reads a file's samples) on top of
 * Robolectric's ShadowMediaExtractor, which serves the tracks registered with
 * ShadowMediaExtractor.addTrack(DataSource, MediaFormat, byte[]) in chunks of the reader's buffer
 * size but gives every sample the time 0 and writes at the buffer's current position.
 * - getSampleTime(): the read position's share of the selected track's KEY_DURATION
 *   (position * duration / data length), -1 once the track's data is used up or with no track
 *   selected.
 * - getSampleTrackIndex(): -1 once the selected track's data is used up, as on a device.
 * - advance(): false once no sample remains after the move, so the move past the last sample
 *   already answers false, as on a device.
 * - readSampleData(buf, offset): writes the sample at offset and leaves buf.position() == offset
 *   and buf.limit() == offset + size, as a device does, so a reused buffer never overflows; -1 at
 *   the end of the data.
 */
package host.shadows;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaExtractor.class)
public class ShadowDeviceMediaExtractor extends ShadowMediaExtractor {

    private int selectedTrack() {
        Integer index = ReflectionHelpers.getField(this, "selectedTrackIndex");
        return index == null ? -1 : index;
    }

    private byte[] sampleData(int track) {
        List<?> tracks = ReflectionHelpers.getField(this, "tracks");
        return ReflectionHelpers.getField(tracks.get(track), "sampleData");
    }

    private int[] readPositions() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    private int[] lastReadSizes() {
        return ReflectionHelpers.getField(this, "trackLastReadSize");
    }

    /** True when a track is selected and its data is not used up. */
    private boolean hasSample() {
        int track = selectedTrack();
        return track >= 0 && readPositions()[track] < sampleData(track).length;
    }

    @Implementation
    protected long getSampleTime() {
        if (!hasSample()) {
            return -1;
        }
        int track = selectedTrack();
        long position = readPositions()[track];
        long length = sampleData(track).length;
        MediaFormat format = getTrackFormat(track);
        long duration = format.containsKey(MediaFormat.KEY_DURATION)
                ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        return position * duration / length;
    }

    @Implementation
    @Override
    protected int getSampleTrackIndex() {
        return hasSample() ? selectedTrack() : -1;
    }

    @Implementation
    @Override
    protected boolean advance() {
        return super.advance() && hasSample();
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer byteBuf, int offset) {
        if (!hasSample()) {
            return -1;
        }
        int track = selectedTrack();
        byte[] data = sampleData(track);
        int position = readPositions()[track];
        int room = byteBuf.capacity() - offset;
        if (offset < 0 || room <= 0) {
            throw new IllegalArgumentException("no room in the buffer at offset " + offset);
        }

        int size = Math.min(room, data.length - position);
        Buffer buf = byteBuf;
        buf.limit(byteBuf.capacity());
        buf.position(offset);
        byteBuf.put(data, position, size);
        buf.limit(offset + size);
        buf.position(offset);
        lastReadSizes()[track] = size;
        return size;
    }
}
