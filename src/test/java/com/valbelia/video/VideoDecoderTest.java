/*
 * Checks that VideoDecoder asks its surface port about each decoded frame by presentation time and
 * calls processSurface only for frames answered PROCESS_FRAME. A held frame is asked about again
 * on a later step. Frames are queued through dequeueInputBuffer and enqueueInputBuffer and closed
 * by an empty end-of-stream buffer. The decoder is then stepped until it reports end of stream.
 */
package com.valbelia.video;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.valbelia.media.MediaBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoDecoderTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void handsOnlyTheFramesThePortProcesses() throws Exception {
        List<Long> processed = new ArrayList<>();
        List<Long> asked = new ArrayList<>();
        ISurfacePort port = new ISurfacePort() {
            @Override
            public FrameAction getFrameAction(long time) {
                // The frame at 80000 is held the first time: it is asked about again.
                if (time == 80000 && !asked.contains(time)) {
                    asked.add(time);
                    return FrameAction.HOLD_FRAME;
                }
                // Of the five frames at 0, 40000, 80000, 120000 and 160000, the second and fourth
                // are dropped. That leaves 0, 80000 and 160000, expected in time order even though
                // 80000 was held once.
                return time == 40000 || time == 120000
                        ? FrameAction.DROP_FRAME : FrameAction.PROCESS_FRAME;
            }

            @Override
            public void processSurface(long time) {
                processed.add(time);
            }
        };
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        VideoDecoder decoder = new VideoDecoder(format, new Surface(new SurfaceTexture(0)));
        decoder.setOutputPort(port);
        decoder.start();

        for (long time = 0; time <= 160000; time += 40000) {
            queue(decoder, time, 100, false);
        }
        // An empty buffer that carries only the end-of-stream flag.
        queue(decoder, 0, 0, true);
        // Twenty steps bound the loop in case end of stream never arrives.
        for (int i = 0; i < 20 && !decoder.eos(); i++) {
            decoder.step(1000);
        }

        assertTrue(decoder.eos());
        assertEquals(Arrays.asList(0L, 80000L, 160000L), processed);
    }

    private static void queue(VideoDecoder decoder, long time, int size, boolean eos)
            throws Exception {
        MediaBuffer buf = decoder.dequeueInputBuffer(1000);
        buf.buf.put(new byte[size]);
        // The payload size and presentation time travel in info, next to the bytes.
        buf.info.size = size;
        buf.info.presentationTimeUs = time;
        decoder.enqueueInputBuffer(buf, eos);
    }
}
