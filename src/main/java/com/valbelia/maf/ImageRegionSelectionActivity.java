package com.valbelia.maf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valbelia.baf.BaseActivity;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Activity to group common operation of opening an image file for region selection
 * and returning the selected region. The crop rectangle in the intent is returned
 * as the elements {@link #PARAM_LEFT}, {@link #PARAM_TOP}, {@link #PARAM_RIGHT}, and
 * {@link #PARAM_BOTTOM}. The image file name, id and gid input
 * parameters are returned unchanged. In addition the result parameters also contain the
 * sampling size used to decode the bitmap.
 * <p>
 * The input intent should contain extra params for the image file.
 * <ul>
 * <li>"imageFile" - absolute path to the image file to be opened</li>
 * <li>"gid" - group id</li>
 * <li>"id" - id</li>
 * </ul>
 *
 */

public abstract class ImageRegionSelectionActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	protected long mID;
	protected long mGID;

	private String mImageFile;
	private CheckBox mPanZoomLock;
	private ImageRegionSelectionView mImageView;
	private SampledBitmap mBitmap;
	private boolean mFatal;
	private Button mBtnOk;
	private Button mBtnCancel;
	private View mView;

	/**
	 * Intent extra parameter - absolute path to the image file to opened
	 */
	public static final String PARAM_IMAGE_FILE		= "imageFile";
	/**
	 * Intent extra parameter - group id
	 */
	public static final String PARAM_GID			= "gid";
	/**
	 * Intent extra parameter - id
	 */
	public static final String PARAM_ID				= "id";
	/**
	 * Intent extra parameter - rectangular crop area left edge x co-ordinate
	 */
	public static final String PARAM_LEFT			= "left";
	/**
	 * Intent extra parameter - rectangular crop area top edge y co-ordinate
	 */
	public static final String PARAM_TOP			= "top";
	/**
	 * Intent extra parameter -rectangular crop area right edge x co-ordinate
	 */
	public static final String PARAM_RIGHT			= "right";
	/**
	 * Intent extra parameter - rectangular crop area bottom edge y co-ordinate
	 */
	public static final String PARAM_BOTTOM			= "bottom";
	/**
	 * Intent extra parameter - image sampling size used when reducing the size of the image
	 */
	public static final String PARAM_SAMPLED_SIZE	= "sampledSize";

	/**
	 * If decoding fails, OK and Cancel never get click listeners and do nothing; only the error
	 * dialog's OK finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		mFatal = false;

		View view = addContentView(R.layout.image_region_sel);
		mView = view;
		mImageView = (ImageRegionSelectionView) view.findViewById(R.id.img);
		mPanZoomLock = (CheckBox) view.findViewById(R.id.pan_zoom_lock);
		mBtnOk = (Button) view.findViewById(R.id.ok);
		mBtnCancel = (Button) view.findViewById(R.id.cancel);

		/*
		 * Set to null to disable ALL CAPS
		 */
		mBtnOk.setTransformationMethod(null);
		mBtnCancel.setTransformationMethod(null);

		/*
		 * Get params
		 */
		Bundle extras = getIntent().getExtras();
		mImageFile = extras.getString(PARAM_IMAGE_FILE);
		// Absent ids read as -1 and are passed back unchanged in the result.
		mID = extras.getLong(PARAM_ID, -1);
		mGID = extras.getLong(PARAM_GID, -1);

		BitmapMemoryCalculator memCalc = new BitmapMemoryCalculator(this);
		// The decode is bounded by the display bitmap space. The crop rectangle is returned in
		// this decoded bitmap's coordinates, not the file's, which is why the sampling size goes
		// back with it.
		mBitmap = SampledBitmap.createFromFile(mImageFile, memCalc.getDisplayBitmapSpace());

		if (mBitmap == null) {
			mFatal = true;

			Logger.d("Fatal error while decoding file %s", mImageFile);
			showFatalError(R.string.error_invalid_file, null);
		}
		else {
			Logger.d("ImageRegionSelection bmp size = %d x %d", mBitmap.getWidth(), mBitmap.getHeight());

			// Pan and zoom start disabled, so touches move the crop rectangle until the lock
			// checkbox is checked.
			mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			mImageView.setImageBitmap(mBitmap.getBitmap());
			mImageView.enablePanZoom(false);

			mPanZoomLock.setOnCheckedChangeListener(this);

			mBtnOk.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
		}
	}

	/**
	 * Set the background of the main page
	 * @param res id of the resource file to be set as the background
	 */
	public void setBackgroundResource(int res) {
		mView.setBackgroundResource(res);
	}

	/**
	 * If the image file fails to open show a dialog that finishes the activity when confirmed
	 * @param res String resource describing the error
	 * @param e The exception that generated the error
	 */
	private void showFatalError(int res, Exception e) {
		// The dialog is the only exit the activity offers on a bad file; its OK button finishes
		// with no result set.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(res);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();;
			}
		});

		AlertDialog dlg = b.create();
		dlg.show();

		if (e != null) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Lock call back method to enable/disable pan zoom operations
	 */
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

		// Only the lock checkbox toggles pan and zoom; other compound buttons sharing this
		// listener are ignored.
		if (btn.getId() == mPanZoomLock.getId()) {
			mImageView.enablePanZoom(isChecked);
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == mBtnOk.getId()) {
			// Converted at the current scale and offset, so the region returned is the part of the
			// image under the rectangle as it is shown now.
			RectF cropRect = mImageView.getCropRect();
			Intent data = new Intent();
			Bundle extras = new Bundle();

			extras.putString(PARAM_IMAGE_FILE, mImageFile);
			extras.putLong(PARAM_ID, mID);
			extras.putLong(PARAM_GID, mGID);
			extras.putFloat(PARAM_LEFT, cropRect.left);
			extras.putFloat(PARAM_TOP, cropRect.top);
			extras.putFloat(PARAM_RIGHT, cropRect.right);
			extras.putFloat(PARAM_BOTTOM, cropRect.bottom);
			// Lets the caller relate the crop coordinates, which are in sampled-bitmap space, to
			// the image file.
			extras.putInt(PARAM_SAMPLED_SIZE, mBitmap.getSampledSize());
			data.putExtras(extras);
			setResult(RESULT_OK, data);

			finish();
		}
		else if (view.getId() == mBtnCancel.getId()) {
			// No data intent is attached, so the caller gets none of the input ids back on cancel.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
