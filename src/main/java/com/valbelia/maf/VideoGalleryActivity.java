/*
 * Fills in the video choices for the gallery: it queries external video media newest first by date
 * taken, loads mini thumbnails by row id, and reports that items are videos.
 */
package com.valbelia.maf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class VideoGalleryActivity extends GalleryActivity {

    @Override
    protected Uri getUriToLoad() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getSortBy() {
        return MediaStore.Video.Media.DATE_TAKEN + " DESC";
    }

    @Override
    protected Bitmap getThumbnail(Context context, long id) {
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                id, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }
}
