/*
 * Drives the audio pipeline stage by stage with Robolectric's codec and extractor shadows. The
 * paths covered are demux to decoder to encoder to an ADTS writer, demux through AudioBypass to
 * Muxer, and the buffer hand-offs at the edges of that chain. Each test wires the output ports,
 * starts the stages, then calls step with a timeout in a bounded loop until the last stage reports
 * end of stream. The assertions expect the sample bytes to pass through unchanged, so the written
 * files are compared byte for byte with mSamples.
 */
package com.valbelia.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;

import com.valbelia.video.Muxer;
import com.valbelia.video.VideoBypass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioChainTest {

    private MediaFormat mFormat;
    private byte[] mSamples;

    @Before
    public void setUp() {
        Device.setUp();
        // One second of 44.1 kHz stereo AAC serves as the track format, the encoder format and the
        // writer format.
        mFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        mFormat.setLong(MediaFormat.KEY_DURATION, 1000000);
        mSamples = new byte[1300];
        // A 1300-byte pattern, so a misplaced or lost chunk shows up as a byte mismatch.
        for (int i = 0; i < mSamples.length; i++) {
            mSamples[i] = (byte) (i * 7);
        }
    }

    @Test
    public void decodesAndReencodesAudioIntoAdtsFrames() throws Exception {
        String in = input("song.m4a");
        File out = new File(Device.folder(Environment.DIRECTORY_MUSIC), "song.aac");
        DemuxSingle demux = new DemuxSingle(in, "audio/");
        AudioDecoder decoder = new AudioDecoder(demux.getFormat());
        AudioEncoder encoder = new AudioEncoder(mFormat);
        ADTSWriter writer = new ADTSWriter(out.getPath());
        writer.setOutputFormat(mFormat);
        demux.setOutputPort(decoder);
        decoder.setOutputPort(encoder);
        encoder.setOutputPort(0, writer);
        decoder.start();
        encoder.start();
        // Each pass steps every stage at most once, and the demux is no longer stepped once it has
        // ended. The 200 passes bound the loop if end of stream never arrives.
        for (int i = 0; i < 200 && !encoder.eos(); i++) {
            if (!demux.eos()) {
                demux.step(1000);
            }
            decoder.step(1000);
            encoder.step(1000);
        }
        writer.release();

        assertTrue(encoder.eos());
        byte[] aac = Files.readAllBytes(out.toPath());
        // The 1300 input bytes are expected back as frames of 512, 512 and 276 bytes.
        int[] sizes = {512, 512, 276};
        int at = 0;
        int from = 0;
        for (int size : sizes) {
            // 0xFF 0xF1 is the ADTS sync word for MPEG-4 with no CRC, so each header is seven
            // bytes long.
            assertEquals(0xFF, aac[at] & 0xFF);
            assertEquals(0xF1, aac[at + 1] & 0xFF);
            assertEquals("sample-rate index of 44100", 4, (aac[at + 2] >> 2) & 0x0F);
            assertEquals("channels", 2, ((aac[at + 2] & 1) << 2) | ((aac[at + 3] >> 6) & 3));
            // The 13-bit frame length spans three header bytes and counts the seven-byte header as
            // well as the payload.
            int length = ((aac[at + 3] & 3) << 11) | ((aac[at + 4] & 0xFF) << 3)
                    | ((aac[at + 5] & 0xFF) >> 5);
            assertEquals(size + 7, length);
            assertArrayEquals(Arrays.copyOfRange(mSamples, from, from + size),
                    Arrays.copyOfRange(aac, at + 7, at + length));
            at += length;
            from += size;
        }
        // The three frames must account for every byte of the file.
        assertEquals(aac.length, at);
    }

    @Test
    public void remuxesAnAudioOnlyFileThroughTheBypass() throws Exception {
        String in = input("voice.m4a");
        File out = new File(Device.folder(Environment.DIRECTORY_MOVIES), "voice.mp4");
        Demux demux = new Demux(in);
        Muxer muxer = new Muxer(out.getPath());
        AudioBypass bypass = new AudioBypass(400);
        // addTrack's return value is the track index the bypass writes under.
        bypass.setOutputPort(muxer.addTrack(demux.getAudioFormat()), muxer);
        demux.setAudioOutputPort(bypass);
        muxer.start();
        // Only the demux is stepped here, since the bypass forwards each sample to the muxer. The
        // file must then hold exactly the input bytes.
        for (int i = 0; i < 100 && !demux.eos(); i++) {
            demux.step(1000);
        }
        muxer.release();

        assertTrue(demux.eos());
        assertArrayEquals(mSamples, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void aLastDecodedBufferSplitOverTheEncoderInputKeepsAllItsAudio() throws Exception {
        // Decoded buffers of 1024 bytes, twice the encoder's input buffers.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        File out = new File(Device.folder(Environment.DIRECTORY_MUSIC), "end.aac");
        AudioDecoder decoder = new AudioDecoder(mFormat);
        AudioEncoder encoder = new AudioEncoder(mFormat);
        ADTSWriter writer = new ADTSWriter(out.getPath());
        writer.setOutputFormat(mFormat);
        decoder.setOutputPort(encoder);
        encoder.setOutputPort(0, writer);
        decoder.start();
        encoder.start();
        // The last 1000 bytes come out of the decoder in one buffer with the end-of-stream flag.
        MediaBuffer last = decoder.dequeueInputBuffer(1000);
        last.buf.put(mSamples, 0, 1000);
        // Queuing straight on the underlying codec makes the data and the end-of-stream flag
        // arrive in one buffer, which is the case under test.
        decoder.mCodec.queueInputBuffer(last.index, 0, 1000, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        for (int i = 0; i < 20 && !encoder.eos(); i++) {
            decoder.step(1000);
            encoder.step(1000);
        }
        writer.release();

        assertTrue(decoder.eos());
        byte[] aac = Files.readAllBytes(out.toPath());
        // The encoder takes 512 bytes per input buffer, so the 1000 bytes become frames of 512 and
        // 488 bytes, each behind a seven-byte header.
        assertEquals(7 + 512 + 7 + 488, aac.length);
        // After the first frame come the last 488 input bytes, so the remainder that arrived
        // together with end of stream was not dropped.
        assertArrayEquals(Arrays.copyOfRange(mSamples, 512, 1000), Arrays.copyOfRange(aac, 7 + 512 + 7, aac.length));
    }

    @Test
    public void encodedAudioWaitsUntilTheWriterCanTakeIt() throws Exception {
        File out = new File(Device.folder(Environment.DIRECTORY_MUSIC), "late.aac");
        AudioEncoder encoder = new AudioEncoder(mFormat);
        ADTSWriter writer = new ADTSWriter(out.getPath());
        encoder.setOutputPort(0, writer);
        encoder.start();
        MediaBuffer buf = encoder.dequeueInputBuffer(1000);
        buf.buf.put(mSamples, 0, 100);
        buf.info.size = 100;
        // Enqueued without end of stream, so the encoder keeps running after this buffer.
        encoder.enqueueInputBuffer(buf, false);
        // The format change, then the encoded buffer, which the writer cannot take yet.
        for (int i = 0; i < 3; i++) {
            // step returns false on each of these passes while the encoded buffer stays with the
            // encoder, because the writer has no format yet.
            assertFalse(encoder.step(1000));
        }
        writer.setOutputFormat(mFormat);
        // Once the format is set, the held buffer is written and step reports progress.
        assertTrue(encoder.step(1000));
        writer.release();

        byte[] aac = Files.readAllBytes(out.toPath());
        // The seven-byte ADTS header is followed by exactly the 100 queued bytes.
        assertArrayEquals(Arrays.copyOfRange(mSamples, 0, 100), Arrays.copyOfRange(aac, 7, aac.length));
    }

    @Test
    public void bypassBuffersComeBackWhileTheMuxerHasNotStarted() throws Exception {
        Muxer muxer = new Muxer(new File(Device.folder(Environment.DIRECTORY_MOVIES), "early.mp4").getPath());
        VideoBypass bypass = new VideoBypass(400);
        // The muxer is never started, so the buffers handed on must return to the bypass's pool
        // for later dequeues to succeed.
        bypass.setOutputPort(muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 320, 240)), muxer);
        // More samples than the pool's eight buffers.
        for (int i = 0; i < 9; i++) {
            MediaBuffer buf = bypass.dequeueInputBuffer(1000);
            // A null on the ninth dequeue would mean the pool ran dry.
            assertNotNull(buf);
            bypass.enqueueInputBuffer(buf, false);
        }
        muxer.release();
    }

    private String input(String name) throws Exception {
        File f = new File(Device.folder(Environment.DIRECTORY_MUSIC), name);
        Files.write(f.toPath(), mSamples);
        // Writes the samples to a real file and registers the same bytes with the shadow extractor
        // as one track for that path, so the demux stages read mFormat and mSamples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), mFormat, mSamples);
        return f.getPath();
    }
}
