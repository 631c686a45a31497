/*
 * Lets the user pick a logo image and then a region of it, and returns that choice to whichever
 * activity started this one. A strip of recently used images is added above the inherited gallery,
 * and the options menu offers the system image picker. The recent strip, the picker path and
 * gallery selections all call onGalleryItemSelected, which starts LogoRegionSelectionActivity.
 * When that activity returns OK, onActivityResult records the image as recently used if it has a
 * media id, then hands the filename, region bounds and sample size back as this activity's own
 * result and finishes.
 */
package com.valbelia.watermark;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.valbelia.baf.AnalyticsUtils;
import com.valbelia.maf.ImageGalleryActivity;

import java.util.List;

public class LogoSelectionActivity extends ImageGalleryActivity implements RecentImagesView.EventListener {
	/**
	 * The two request codes let onActivityResult tell a finished region selection apart from an
	 * image picked in the system picker.
	 */
	public static final int REQ_AREA_SEL = 1001;
	public static final int REQ_GALLERY_IMAGE = 1002;

	private RecentImagesView mRecentView;

	/**
	 * These keys serve both directions: they are read from the region selection result and written
	 * again into the result for this activity's caller. The media id travels under the literal key
	 * "id" instead.
	 */
	public static final String PARAM_IMAGE_FILE = "imageFile";
	public static final String PARAM_LEFT = "left";
	public static final String PARAM_TOP = "top";
	public static final String PARAM_RIGHT = "right";
	public static final String PARAM_BOTTOM = "bottom";
	public static final String PARAM_SAMPLED_SIZE = "sampledSize";

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setTitle(R.string.select_logo);

		setupRecentlyUsed();

		AnalyticsUtils.sendScreen(this, "/LogoGallery");
	}

	private void setupRecentlyUsed() {
		// The view is inflated with no parent and then added to the inherited top area. Its
		// thumbnails are sized with the same mThumbnailSize as the gallery grid.
		mRecentView = (RecentImagesView)getLayoutInflater().inflate(R.layout.recent_images, null);
		mRecentView.setImageSize(mThumbnailSize, mThumbnailSize);
		mTopArea.addView(mRecentView);

		List<RecentlyUsedImages.ImageInfo> recentImages = RecentlyUsedImages.getRecentlyUsedImages(this);
		Bitmap bmp;
		int recentIndex = 0;
		// Entries with a negative id have no MediaStore thumbnail and are skipped. recentIndex
		// counts only the shown entries, so slots fill without gaps: ids [5, -1, 9] fill slots 0
		// and 1.
		for(int index=0; index < recentImages.size(); index++){
			RecentlyUsedImages.ImageInfo info = recentImages.get(index);
			if(info.id < 0) continue;
			bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), info.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			mRecentView.setImage(recentIndex, bmp, info);
			recentIndex += 1;
		}
		// The strip takes no space when no recent image could be shown.
		if(recentIndex > 0){
			mRecentView.setVisibility(View.VISIBLE);
		}else{
			mRecentView.setVisibility(View.GONE);
		}
		mRecentView.setEventListener(this);
	}

	@Override
	public void onRecentImageSelected(RecentlyUsedImages.ImageInfo info){
		// A recent image goes through the same region selection flow as a gallery pick.
		onGalleryItemSelected(info.id, info.filename);
	}

	@Override
	protected void onGalleryItemSelected(long id, String filename){
		// The id is sent along so that it comes back in the result and can be saved as recently
		// used.
		Intent intent = new Intent(this, LogoRegionSelectionActivity.class);
		Bundle extras = new Bundle();
		extras.putString(LogoSelectionActivity.PARAM_IMAGE_FILE, filename);
		extras.putLong("id", id);
		intent.putExtras(extras);
		this.startActivityForResult(intent, REQ_AREA_SEL);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_gallery_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;
    	// Only the picker item is handled here, with an ACTION_GET_CONTENT request for any image
    	// MIME type. Every other item goes to the superclass.
    	if(item.getItemId() == R.id.in_image_gallery){
    		 Intent galIntent = new Intent();
		     galIntent.setType("image/*");
		     galIntent.setAction(Intent.ACTION_GET_CONTENT);
		     LogoSelectionActivity.this.startActivityForResult(galIntent, LogoSelectionActivity.REQ_GALLERY_IMAGE);
	         result = true;
    	}else{
	    	result = super.onOptionsItemSelected(item);
    	}
	    return result;
	}

	@Override
	protected void onActivityResult (int reqCode, int resultCode, Intent result) {
		if(reqCode == REQ_AREA_SEL && resultCode == RESULT_OK){
	    	Bundle extras = result.getExtras();
	    	String filename = extras.getString(PARAM_IMAGE_FILE);
	    	// A missing id reads as -1, which later skips the recent-list update. Missing bounds
	    	// read as 0.
	    	long id = extras.getLong("id", -1);
	    	float left = extras.getFloat(PARAM_LEFT);
	    	float top = extras.getFloat(PARAM_TOP);
	    	float right = extras.getFloat(PARAM_RIGHT);
	    	float bottom = extras.getFloat(PARAM_BOTTOM);
	    	int sampledSize = extras.getInt(PARAM_SAMPLED_SIZE);

	    	// Only images with a media id enter the recent list, which matches setupRecentlyUsed
	    	// skipping negative ids.
	    	if(id >= 0){
	    		saveRecentImage(id, filename);
	    	}

	    	// The caller receives the filename, bounds and sample size but not the media id.
	    	Intent retResult = new Intent();
	    	Bundle retExtras = new Bundle();
	    	retExtras.putString(PARAM_IMAGE_FILE, filename);
	    	retExtras.putFloat(PARAM_LEFT, left);
	    	retExtras.putFloat(PARAM_TOP, top);
	    	retExtras.putFloat(PARAM_RIGHT, right);
	    	retExtras.putFloat(PARAM_BOTTOM, bottom);
	    	retExtras.putInt(PARAM_SAMPLED_SIZE, sampledSize);
	    	retResult.putExtras(retExtras);
	    	setResult(RESULT_OK, retResult);
	    	finish();
	    } else if (reqCode == LogoSelectionActivity.REQ_GALLERY_IMAGE && resultCode == RESULT_OK) {
	    	// A picker result with no intent, no URI or no readable row is dropped without
	    	// feedback, and the user stays in this activity.
	    	if(result != null){
		     	Uri uri = result.getData();
		     	if(uri != null){
		     		MediaData data = getImageData(uri);
		     		if(data != null){
		     	    	onGalleryItemSelected(data.id, data.filename);
		     		}
		     	}
	    	}
	    }
	}

	/**
	 * Protected, so a subclass can change how a chosen image is remembered.
	 */
	protected void saveRecentImage(long id, String filename) {
		RecentlyUsedImages.addImage(this, id, filename);
	}

	/**
	 * Reads only the first row for the uri. Returns null when the query gives no cursor, has no
	 * rows, or lacks a column. The cursor is closed in every case.
	 */
	private MediaData getImageData(Uri uri) {
		MediaData data = null;
		// Of these columns, onActivityResult uses only the id and the file path (DATA); the others
		// fill the rest of MediaData.
		String[] projection = { ImageColumns._ID, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
				ImageColumns.DATE_TAKEN, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
				ImageColumns.LATITUDE, ImageColumns.LONGITUDE, ImageColumns.MIME_TYPE };
		Cursor c = MediaStore.Images.Media.query(getContentResolver(), uri, projection);
		if (c == null)
			return null;
		try {
			if (c.moveToFirst()) {
				data = new MediaData();
				data.uri = uri;
				data.type = MediaData.TYPE_PHOTO;
				data.id = c.getLong(c.getColumnIndex(ImageColumns._ID));
				data.gid = c.getLong(c.getColumnIndex(ImageColumns.BUCKET_ID));
				data.gname = c.getString(c.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
				data.ts = c.getLong(c.getColumnIndex(ImageColumns.DATE_TAKEN));
				data.filename = c.getString(c.getColumnIndex(ImageColumns.DATA));
				data.name = c.getString(c.getColumnIndex(ImageColumns.DISPLAY_NAME));
				data.lat = c.getDouble(c.getColumnIndex(ImageColumns.LATITUDE));
				data.lng = c.getDouble(c.getColumnIndex(ImageColumns.LONGITUDE));
				data.mime = c.getString(c.getColumnIndex(ImageColumns.MIME_TYPE));
			}
		} catch (IllegalStateException | CursorIndexOutOfBoundsException e) {
			// A column the provider lacks has index -1, which its cursor refuses to read.
			data = null;
		} finally {
			c.close();
		}
		return data;
	}

}
