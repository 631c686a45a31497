/*
 * Base screen that shows MediaStore items as a grid of square thumbnails and passes a tapped
 * item's id and file path to the subclass. onCreate sizes the grid and builds an ImageViewLoader
 * keyed by media id, with this activity registered as its BitmapLoader and BitmapModifier. It then
 * starts a CursorLoader whose query comes from the overridable URI, projection, selection and sort
 * hooks. Finished cursors are swapped into the adapter, whose bindView hands each row's id to the
 * image loader. loadBitmap defers to the subclass's getThumbnail, and modifyBitmap center-crops
 * the result to the requested size.
 */
package com.valbelia.maf;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbelia.baf.BaseActivity;

public abstract class GalleryActivity extends BaseActivity implements
	LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
	ImageViewLoader.BitmapLoader<Long>, ImageViewLoader.BitmapModifier<Long>
{
	protected RelativeLayout mTopArea;
	/**
	 * Side in pixels of each square thumbnail, taken from the grid's column width.
	 */
	protected int mThumbnailSize;

	private GridView gv;
	private ImageViewLoader<Long> mImageLoader;
	private GalleryCursorAdapter mCursorAdapter;

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		View contentView = addContentView(R.layout.gallery);
		mTopArea = (RelativeLayout)contentView.findViewById(R.id.top_area);
		gv = (GridView)contentView.findViewById(R.id.gv);

		// Must run before the image loader and the adapter are created, because both are given
		// this size.
		mThumbnailSize = GalleryUtils.configureGridView(this, gv);

		// Asynchronous Image Loading
		int cacheSize = getCacheSize();
		mImageLoader = new ImageViewLoader<Long>(this, cacheSize,
				mThumbnailSize, mThumbnailSize,
				R.drawable.thumbnail_place_holder);
		mImageLoader.setBitmapLoader(this);
		mImageLoader.setBitmapModifier(this);

		// Create an empty adapter we will use to display the loaded data.
		mCursorAdapter = new GalleryCursorAdapter(getApplicationContext(),
				mThumbnailSize, mThumbnailSize);
		gv.setAdapter(mCursorAdapter);
		gv.setOnItemClickListener(this);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	protected int getCacheSize()
	{
		// One eighth of the maximum heap, in units of 1024 bytes; e.g. a 64 MB heap gives 65536 /
		// 8 = 8192.
		return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	}

	protected abstract Uri getUriToLoad();

	protected abstract String getSortBy();

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// This is called when a new Loader needs to be created.
		Uri uri = getUriToLoad();

		String[] projection = getProjection();
		String selection = getSelection();
		String[] selectionArgs = getSelectionArgs();
		String sortBy = getSortBy();

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(getApplicationContext(), uri,
				projection, selection, selectionArgs, sortBy);
	}

	/**
	 * Returning null for projection, selection and arguments queries every column and every row.
	 * An override must keep _ID and DATA, because onItemClick and bindView read them.
	 */
	public String[] getProjection()
	{
		return null;
	}

	public String getSelection()
	{
		return null;
	}

	public String[] getSelectionArgs()
	{
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		Logger.d("Inside onLoadFinished: %d", cursor.getCount());

		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		mCursorAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id)
	{
		// The adapter returns its cursor moved to pos, so the columns read below belong to the
		// tapped row.
		Cursor cursor = (Cursor)av.getItemAtPosition(pos);
		long mid = cursor.getLong(cursor.getColumnIndex(
				BaseColumns._ID));
		String filename = cursor.getString(cursor.getColumnIndex(
				MediaStore.MediaColumns.DATA));
		onGalleryItemSelected(mid, filename);
	}

	protected abstract void onGalleryItemSelected(long mid, String filename);

	protected abstract boolean isVideo();

	/**
	 * Starts with a null cursor and shows nothing until onLoadFinished swaps one in.
	 */
	private class GalleryCursorAdapter extends CursorAdapter
	{
		private int mImageWidth;
		private int mImageHeight;

		public GalleryCursorAdapter(Context context, int imageWidth,
				int imageHeight)
		{
			// Flags 0 turn off automatic requery; fresh data arrives only through the loader's
			// swapCursor.
			super(context, null, 0);
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.gallery_item, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ImageView iv = (ImageView)view.findViewById(R.id.img);
			ImageView indicator = (ImageView)view.findViewById(R.id.video_indicator);

			long id = cursor.getLong(cursor.getColumnIndex(
					BaseColumns._ID));

			// The same ImageView is recycled across rows, so each bind passes the current row's id
			// to the image loader again.
			mImageLoader.setImage(context, iv, new Long(id));

			// Views are reused, so GONE is set on every bind; in a video gallery the indicator
			// keeps the visibility from the layout.
			if (!isVideo())
				indicator.setVisibility(View.GONE);
		}
	}

	@Override
	public Bitmap loadBitmap(Context context, Long source)
	{
		return getThumbnail(context, source);
	}

	protected abstract Bitmap getThumbnail(Context context, long id);

	@Override
	public Bitmap modifyBitmap(Context context, Bitmap bmp, int outWidth,
			int outHeight)
	{
		// Scales the bitmap to cover the thumbnail square, then trims the overflow evenly from
		// both sides.
		return GalleryUtils.centerCrop(bmp, outWidth, outHeight);
	}
}
