/*
 * Provides static helpers for naming, deleting, measuring and media-scanning files on shared
 * storage. genFilename appends a timestamp to the second, so two calls with the same prefix in the
 * same second give the same name. getVideoDirectory returns a folder named after the package under
 * the public Movies directory and creates it if needed. The two scanner helpers ask
 * MediaScannerConnection to scan one path.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    public static String genFilename(String prefix) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String ts = fmt.format(new Date());

        return prefix + "-"  + ts;
    }

    public static void removeFile(String path) {
        File f = new File(path);

        f.delete();
    }

    public static File getVideoDirectory(Context context) {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES);

        File appPath = new File(path, context.getPackageName());

        appPath.mkdirs();

        return appPath;
    }

    public static void addToMediaScanner(Context context, String path, String mimeType) {

        String[] mimes = mimeType != null ? new String[] {mimeType} : null;

        MediaScannerConnection.scanFile(context,
                new String[] { path },
                mimes,
                null);
    }

    public static void removeFromMediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context,
                new String[] { path },
                null,
                null);
    }

    /**
     * File.length returns 0 for a file that does not exist.
     */
    public static long getFileSize(String path) {
        File f = new File(path);
        return f.length();
    }
}
