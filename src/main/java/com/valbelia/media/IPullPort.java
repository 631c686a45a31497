package com.valbelia.media;

/**
 * Lends empty buffers through dequeue and takes them back filled through enqueue.
 */
public interface IPullPort {

	public MediaBuffer dequeueInputBuffer(long timeoutUs);

	public void enqueueInputBuffer(MediaBuffer mbuf, boolean eos) throws MediaProcessingException;
}
