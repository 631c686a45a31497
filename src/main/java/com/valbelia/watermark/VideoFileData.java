/*
 * Captures a file's absolute path and last modified time along with a filename supplied by the
 * caller, which need not match the file's own name.
 */
package com.valbelia.watermark;

import java.io.File;

class VideoFileData {
	public String fullPath;
	public String filename;
	public long lastModified;
	
	public static VideoFileData createFromFile(File f, String filename) {
		VideoFileData data = new VideoFileData();
		data.fullPath = f.getAbsolutePath();
		data.filename = filename;
		data.lastModified = f.lastModified();
		return data;
	}
}
