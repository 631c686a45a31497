package com.valbelia.media;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Pairs a codec buffer index with its ByteBuffer and a BufferInfo sized from the buffer's readable
 * range.
 */
public class MediaBuffer
{
	public MediaBuffer(int index, ByteBuffer buf)
	{
		this.index = index;
		this.buf = buf;
		this.info = new MediaCodec.BufferInfo();
        // Position 0 and limit 4096 give offset 0 and size 4096.
        info.offset = buf.position();
        info.size = buf.limit() - buf.position();
        info.presentationTimeUs = -1;
        info.flags = 0;					
	}
	
	public int index;
	public ByteBuffer buf;
	public MediaCodec.BufferInfo info;	
}
