/*
 * Stand-in for the device's media store (the "media" content provider that MediaStore's URIs
 * name). It answers from the files really present in the device's external storage: videos in
 * Movies and DCIM, images in Pictures and DCIM. Only what the app asks is served: queries on the
 * external video and image collections and on single items, with the media columns the app reads,
 * sorted as asked, and the thumbnails the galleries load.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.MediaColumns.MIME_TYPE
    };

    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
    }

    /** Row ids by absolute path, given out in the order files are first seen. */
    private final Map<String, Long> mIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * selection and selectionArgs are ignored here, so every file of the kind, or the one item the
     * URI names, comes back. The device's media store filters rows by the selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        long id = itemId(uri);
        for (File f : scan(kind(uri))) {
            Object[] row = row(f);
            if (id < 0 || id == (Long) row[0]) {
                rows.add(row);
            }
        }
        String[] columns = projection != null ? projection : COLUMNS;
        sort(rows, sortOrder);
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int c = Arrays.asList(COLUMNS).indexOf(columns[i]);
                values[i] = c >= 0 ? row[c] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File f = file(uri);
        return f != null ? mimeType(f) : null;
    }

    /**
     * Thumbnails: an image is its own thumbnail; a video's is its first frame, as the device's
     * retriever gives it, saved as a PNG in the cache.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
                                                  CancellationSignal signal)
            throws FileNotFoundException {
        File f = file(uri);
        if (f == null) {
            throw new FileNotFoundException(uri.toString());
        }
        if (mimeType(f).startsWith("video/")) {
            MediaMetadataRetriever mmr = retriever(f);
            Bitmap frame = mmr == null
                    ? null : mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                throw new FileNotFoundException("No frame in " + f);
            }
            File thumb = new File(getContext().getCacheDir(), "thumb-" + ContentUris.parseId(uri) + ".png");
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            f = thumb;
        }
        return new AssetFileDescriptor(
                ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw in this stub, while the device's media store accepts inserts, deletes and
        // updates.
        throw new UnsupportedOperationException("The media store is read from storage");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store is read from storage");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store is read from storage");
    }

    /** "video/" or "image/", from content://media/external/video/... or .../images/... */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 && segments.get(1).equals("video") ? "video/" : "image/";
    }

    private static long itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? Long.parseLong(segments.get(3)) : -1;
    }

    private File file(Uri uri) {
        long id = itemId(uri);
        for (File f : scan(kind(uri))) {
            if (id(f) == id) {
                return f;
            }
        }
        return null;
    }

    private List<File> scan(String kind) {
        // Only Movies and DCIM are scanned for videos, and only Pictures and DCIM for images. The
        // device's store indexes media anywhere on shared storage.
        String[] dirs = kind.equals("video/")
                ? new String[] {Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM}
                : new String[] {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM};
        List<File> found = new ArrayList<>();
        for (String dir : dirs) {
            collect(Environment.getExternalStoragePublicDirectory(dir), kind, found);
        }
        found.sort(Comparator.comparing(File::getAbsolutePath));
        for (File f : found) {
            id(f);
        }
        return found;
    }

    private static void collect(File dir, String kind, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, kind, found);
            } else if (mimeType(f).startsWith(kind)) {
                found.add(f);
            }
        }
    }

    private synchronized long id(File f) {
        String path = f.getAbsolutePath();
        Long id = mIds.get(path);
        if (id == null) {
            id = (long) mIds.size() + 1;
            mIds.put(path, id);
        }
        return id;
    }

    private static String mimeType(File f) {
        String name = f.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MIME_TYPES.get(ext);
        return mime != null ? mime : "application/octet-stream";
    }

    /** The device's retriever on f, or null when it refuses f because f holds no media. */
    private static MediaMetadataRetriever retriever(File f) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(f.getAbsolutePath());
            return mmr;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** One row in the order of COLUMNS. */
    private Object[] row(File f) {
        File parent = f.getParentFile();
        Long duration = null;
        if (mimeType(f).startsWith("video/")) {
            MediaMetadataRetriever mmr = retriever(f);
            String ms = mmr == null
                    ? null : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = ms != null ? Long.parseLong(ms) : null;
        }
        // DATE_TAKEN is the file's last-modified time, and LATITUDE and LONGITUDE are always null.
        // The device's store takes these from the file's metadata.
        return new Object[] {
                id(f),
                f.getAbsolutePath(),
                f.lastModified(),
                (long) parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode(),
                parent.getName(),
                f.getName(),
                duration,
                null,
                null,
                mimeType(f)
        };
    }

    /** Sorts by "column [ASC|DESC]"; no order keeps the path order. */
    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        // Only a single "column [ASC|DESC]" is understood, where the device's store takes any SQL
        // ORDER BY clause.
        String[] parts = sortOrder.trim().split("\\s+");
        final int c = Arrays.asList(COLUMNS).indexOf(parts[0]);
        if (c < 0) {
            throw new IllegalArgumentException("Unknown sort column " + parts[0]);
        }
        Comparator<Object[]> order = Comparator.comparing(
                (Object[] row) -> (Comparable) row[c], Comparator.nullsFirst(Comparator.naturalOrder()));
        if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) {
            order = order.reversed();
        }
        rows.sort(order);
    }
}
