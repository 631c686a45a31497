package com.valbelia.media;

/**
 * Checked exception that carries a numeric error code along with its message, so callers can tell
 * failures apart.
 */
public class MediaProcessingException extends Exception
{
	public static final int ERROR_TRACK_NOT_FOUND = -1001;
	public static final int ERROR_ENCODER_NOT_FOUND = -1002;
	public static final int ERROR_DECODER_NOT_FOUND = -1003;
	public static final int ERROR_NUM_TX_FILES = -1004;
	public static final int ERROR_AV_TRACKS_NOT_FOUND = -1005;
	public static final int ERROR_SHADER_CREATE_FAILED = -1006;
	public static final int ERROR_GLES = -1007;
	public static final int INVALID_SAMPLE_RATE = -1008;
	public static final int ERROR_WRITE = -1009;
	
	/**
	 * Holds the code given to the constructor, for example ERROR_AV_TRACKS_NOT_FOUND from Demux
	 * when a file has neither an audio nor a video track.
	 */
	public int error;

	public MediaProcessingException(int error, String message)
	{
		// Call constructor of parent Exception 
        super(message); 
        this.error = error;	
	}
}
