/*
 * Lets a decoder ask, per frame timestamp, whether to drop, hold or process a frame, and then have
 * it processed.
 */
package com.valbelia.video;

import com.valbelia.media.MediaProcessingException;

public interface ISurfacePort {
    public static enum FrameAction {
        DROP_FRAME(0),
        HOLD_FRAME(1),
        PROCESS_FRAME(2);
        private int value;

        private FrameAction(int value) {
            this.value = value;
        }
    }

    FrameAction getFrameAction(long time);
    void processSurface(long time) throws MediaProcessingException;
}
