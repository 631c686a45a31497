/*
 * Stands in for the device's hardware codec list (what the media server reports from its
 * media_codecs.xml): an AVC ("video/avc") encoder and decoder and an AAC ("audio/mp4a-latm")
 * encoder and decoder. Robolectric's ShadowMediaCodecList is empty until a test adds codecs and
 * clears its list after every test, so this shadow serves a device list built once, first, in every
 * test; codecs a test adds with ShadowMediaCodecList.addCodec follow it.
 */
package host.shadows;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaCodecList.class)
public class ShadowDeviceMediaCodecList extends ShadowMediaCodecList {
    public static final String AVC_ENCODER = "device.avc.encoder";
    public static final String AVC_DECODER = "device.avc.decoder";
    public static final String AAC_ENCODER = "device.aac.encoder";
    public static final String AAC_DECODER = "device.aac.decoder";

    private static final String MIME_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String MIME_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int MAX_VIDEO_SIZE = 4096;

    private static List<MediaCodecInfo> sDeviceCodecs;

    private static synchronized List<MediaCodecInfo> deviceCodecs() {
        if (sDeviceCodecs == null) {
            List<MediaCodecInfo> codecs = new ArrayList<>();
            codecs.add(videoCodec(AVC_ENCODER, true));
            codecs.add(videoCodec(AVC_DECODER, false));
            codecs.add(audioCodec(AAC_ENCODER, true));
            codecs.add(audioCodec(AAC_DECODER, false));
            sDeviceCodecs = Collections.unmodifiableList(codecs);
        }
        return sDeviceCodecs;
    }

    /** What tests added through ShadowMediaCodecList.addCodec. */
    private static List<MediaCodecInfo> addedCodecs() {
        return ReflectionHelpers.getStaticField(ShadowMediaCodecList.class, "mediaCodecInfos");
    }

    private static MediaCodecInfo videoCodec(String name, boolean encoder) {
        // Capabilities are fixed: one profile-level pair, AVC High at level 5.1, and the surface
        // and flexible YUV color formats. A device's MediaCodecList reports what its codecs really
        // support.
        return codec(name, encoder, MediaFormat.createVideoFormat(MIME_AVC, MAX_VIDEO_SIZE, MAX_VIDEO_SIZE),
                CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel51,
                new int[] {CodecCapabilities.COLOR_FormatSurface, CodecCapabilities.COLOR_FormatYUV420Flexible});
    }

    private static MediaCodecInfo audioCodec(String name, boolean encoder) {
        return codec(name, encoder, MediaFormat.createAudioFormat(MIME_AAC, 48000, 2),
                CodecProfileLevel.AACObjectLC, 0, new int[0]);
    }

    private static MediaCodecInfo codec(String name, boolean encoder, MediaFormat format,
                                        int profile, int level, int[] colorFormats) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(encoder)
                .setProfileLevels(new CodecProfileLevel[] {profileLevel})
                .setColorFormats(colorFormats)
                .build();
        return MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(encoder)
                .setIsVendor(true)
                .setIsHardwareAccelerated(true)
                .setCapabilities(caps)
                .build();
    }

    @Implementation
    protected static int native_getCodecCount() {
        return deviceCodecs().size() + addedCodecs().size();
    }

    @Implementation
    protected static MediaCodecInfo getNewCodecInfoAt(int index) {
        List<MediaCodecInfo> device = deviceCodecs();
        if (index < device.size()) {
            return device.get(index);
        }
        return addedCodecs().get(index - device.size());
    }
}
