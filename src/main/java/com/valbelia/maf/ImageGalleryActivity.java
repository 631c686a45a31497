package com.valbelia.maf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;

/**
 * Images from external storage, with the most recently taken first.
 */
public abstract class ImageGalleryActivity extends GalleryActivity
{
	@Override
	protected Uri getUriToLoad()
	{
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected String getSortBy()
	{
		return ImageColumns.DATE_TAKEN + " DESC";
	}

	/**
	 * Fetches the MINI_KIND thumbnail by media id. modifyBitmap then crops it to the cell.
	 */
	@Override
	protected Bitmap getThumbnail(Context context, long id)
	{
		// We don't load the video thumbnails, so no need to check here
		// We should be dealing with only images
		return Thumbnails.getThumbnail(context.getContentResolver(),
				id, Thumbnails.MINI_KIND, null);
	}

	@Override
	protected boolean isVideo()
	{
		// Keeps the video indicator hidden on every cell.
		return false;
	}
}
