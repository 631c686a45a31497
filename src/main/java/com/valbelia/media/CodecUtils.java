package com.valbelia.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Looks codecs up in the device's list of regular codecs.
 */
public class CodecUtils {

    private CodecUtils() {
    }

    /**
     * Returns the first encoder in the list whose supported types include mime, compared without
     * case, or null when no encoder takes that type.
     */
    public static MediaCodecInfo findEncoder(String mime) {
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime)) {
                    Logger.d("Found encoder %s for %s", codecInfo.getName(), mime);
                    return codecInfo;
                }
            }
        }

        Logger.d("No encoder found for %s", mime);
        return null;
    }
}
