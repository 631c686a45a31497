/*
 * Static helpers for the gallery grid. configureGridView sets the column count and spacing and
 * returns the thumbnail width, and centerCrop scales and crops a bitmap to an exact output size.
 */
package com.valbelia.maf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.valbelia.baf.Utils;

public class GalleryUtils
{
	public static int configureGridView(Context context, GridView gv)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Configuration config = context.getResources().getConfiguration();
		// Three columns in portrait and five in landscape.
		int numColumns = 3;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			numColumns = 5;

		int xpad = Utils.getXPX(context, 4);
		int ypad = Utils.getYPX(context, 4);
		gv.setNumColumns(numColumns);
		// E.g. a screen 1080 px wide in portrait with xpad 4 gives 360 - 4 = 356.
		int thumbnailSize = dm.widthPixels / numColumns - xpad;
		gv.setColumnWidth(thumbnailSize);
		gv.setVerticalSpacing(ypad);
		return thumbnailSize;
	}

	public static Bitmap centerCrop(Bitmap bmp, int outWidth, int outHeight)
	{
		int inWidth = bmp.getWidth();
		int inHeight = bmp.getHeight();

		float sx = (float)outWidth / (float)inWidth;
		float sy = (float)outHeight / (float)inHeight;
		// Taking the larger factor makes the scaled image at least as large as the output in both
		// dimensions. E.g. 400x300 into 100x100: sx 0.25, sy 0.333, scale 0.333, scaled size
		// 134x100 after ceil, left 17, top 0.
		float scale = Math.max(sx, sy);
		int swidth = (int)Math.ceil((float)inWidth * scale);
		int sheight = (int)Math.ceil((float)inHeight * scale);

		Logger.d("In size = %d x %d, sx = %f, sy = %f, scale = %f",
				inWidth, inHeight, sx, sy, scale);
		Logger.d("Scaled size = %d x %d, out size = %d x %d",
				swidth, sheight, outWidth, outHeight);

		int left = (swidth - outWidth) / 2;
		int top = (sheight - outHeight) / 2;

		// Keeps the crop offsets passed to createBitmap from going negative.
		if (left < 0)
			left = 0;
		if (top < 0)
			top = 0;

		Logger.d("Left, Top = %d, %d", left, top);

		// Scale it to the target size
		Bitmap sbmp = Bitmap.createScaledBitmap(bmp, swidth, sheight, false);

		// Crop it now
		Bitmap cbmp = Bitmap.createBitmap(sbmp, left, top, outWidth, outHeight);
		// Never hand back the input or the recycled scaled bitmap: callers recycle their input.
		if (cbmp == sbmp)
			cbmp = sbmp.copy(sbmp.getConfig(), false);

		// Safe to free here, because the check above ensures the result is a separate bitmap.
		sbmp.recycle();

		return cbmp;
	}
}
