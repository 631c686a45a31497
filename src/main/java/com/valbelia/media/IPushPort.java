package com.valbelia.media;

/**
 * Sink for encoded buffers; check canPush before pushBuffer.
 */
public interface IPushPort {

	public boolean canPush();

	public void pushBuffer(int portID, MediaBuffer mbuf) throws MediaProcessingException;
}
