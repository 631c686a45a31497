/*
 * Loads bitmaps into ImageViews in the background and keeps them in an LRU memory cache keyed by
 * source. setImage skips a view whose tag already equals the source, shows a cached bitmap at
 * once, or else shows the placeholder and starts a BitmapLoaderTask. The task tags the view, loads
 * through the BitmapLoader, lets the optional BitmapModifier transform the result, caches it, and
 * sets it only if the view still shows that source. A loader must be set before any cache miss.
 */
package com.valbelia.maf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

public class ImageViewLoader<T> {

	public interface BitmapLoader<T> {
		public Bitmap loadBitmap(Context context, T source);
	}
	
	public interface BitmapModifier<T> {
		public Bitmap modifyBitmap(Context context, Bitmap bmp, int width, int height);
	}
	
	private LruCache<T, Bitmap> mMemCache;
	private BitmapLoader mLoader;
	private BitmapModifier mModifier;
	private int mImageWidth;
	private int mImageHeight;
	private Bitmap mPlaceHolderBitmap;

	public ImageViewLoader(Context context, int memCacheSize, int imageWidth, int imageHeight, int placeHolder) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
		
		mMemCache = new LruCache<T, Bitmap>(memCacheSize) {
			
			@Override protected int sizeOf(T key, Bitmap bmp) {
				// Cache size is counted in kilobytes at 4 bytes per pixel, so memCacheSize is in
				// KB too; a 100 x 100 bitmap counts 40000 / 1024 = 39.
				return bmp.getWidth() * bmp.getHeight() * 4 / 1024;
			}
		};
		
		// A placeholder id of -1 means no placeholder, so a cache miss leaves the view's current
		// image until loading ends.
		if (placeHolder != -1) {
			mPlaceHolderBitmap = loadBitmapResource(context, placeHolder, imageWidth, imageHeight);
		}
		else {
			mPlaceHolderBitmap = null;
		}
	}

	
	public void setBitmapLoader(BitmapLoader loader) {
		mLoader = loader;
	}
	
	public void setBitmapModifier(BitmapModifier modifier) {
		mModifier = modifier;
	}
	
	public void setImage(Context context, ImageView iv, T source) {
		
		/*
		 * Only load bitmaps if it is a new ImageView
		 */
		T tag = (T) iv.getTag();
		
		// A view whose tag already equals the source is loading or showing it, so nothing is done.
		if ((tag == null) || (! tag.equals(source)) ){
			
			synchronized (mMemCache) {
				Bitmap bmp = mMemCache.get(source);
				
				if (bmp != null) {
					iv.setImageBitmap(bmp);
					iv.setTag(source);
					return;
				}
			}
			
			if (mPlaceHolderBitmap != null) {
				iv.setImageBitmap(mPlaceHolderBitmap);
			}

			BitmapLoaderTask task = new BitmapLoaderTask(context, iv, source, mImageWidth, mImageHeight);
			task.execute(source);
		}
	}
	
	/**
	 * Decodes a drawable resource and scales it to the given size
	 */
	private Bitmap loadBitmapResource(Context context, int resId, int width, int height) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap sbmp = Bitmap.createScaledBitmap(bmp, width, height, false);
		// Scaling to the size the bitmap already has returns the same bitmap, which is kept.
		if (sbmp != bmp)
			bmp.recycle();
		
		return sbmp;
	}
	
	private class BitmapLoaderTask extends AsyncTask<T, Void, Bitmap> {
		
		private Context mContext;
		private ImageView mImageView;
		private T mSource;
		private int mImageWidth;
		private int mImageHeight;

		public BitmapLoaderTask(Context context, ImageView iv, T source, int imageWidth, int imageHeight) {
			mContext = context;
			mImageView = iv;
			mSource = source;
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
		}
		
		@Override
		protected Bitmap doInBackground(T... params) {

			Bitmap bmp;
			T source = params[0];

			bmp = mLoader.loadBitmap(mContext, source);
			
			/*
			 * Let the modifier transform the loaded bitmap
			 */
			if (mModifier != null && bmp != null) {
				try {
					Bitmap mbmp = mModifier.modifyBitmap(mContext, bmp, mImageWidth, mImageHeight);
					bmp.recycle();
					bmp = mbmp;
				}
				catch(Exception e) {
					/* Keep the unmodified bitmap if the modifier fails */
				}
			}			
			
			if (bmp != null) {
				synchronized (mMemCache) {
					mMemCache.put(source, bmp);
				}
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {

			T source = (T) mImageView.getTag();

			// The view may have been tagged with another source since this task began, so a stale
			// bitmap is dropped; it stays cached.
			if (source.equals(mSource) && (bmp != null)) {
				mImageView.setImageBitmap(bmp);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before loading, so setImage and onPostExecute compare against
			// this tag.
			mImageView.setTag(mSource);
		}
	}
}
