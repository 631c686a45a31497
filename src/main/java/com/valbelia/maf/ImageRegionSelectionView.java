package com.valbelia.maf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ImageViewTouch derivative with support for selecting a rectangular region
 * of an image. Pan and zoom of the image can be turned on or off; while they are
 * off, touch events move the crop rectangle.
 */

class ImageRegionSelectionView extends ImageViewTouch {

	private boolean mEnablePanZoom;
	private ImageRectangle mCropRect;
	private Bitmap mOrigBitmap;

	public ImageRegionSelectionView(Context context) {
		super(context);
		init();
	}

	public ImageRegionSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageRegionSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setImageBitmap(Bitmap bmp) {

		/*
		 * Remember the first set image bitmap
		 */
		if (mOrigBitmap == null) {
			mOrigBitmap = bmp;
		}
		super.setImageBitmap(bmp);
	}

	/**
	 * This method is used to turn on or off pan and zoom capabilities on the image.
	 * @param enable true to enable pan and zoom
	 */
	public void enablePanZoom(boolean enable) {
		setDoubleTapEnabled(enable);
		setScaleEnabled(enable);
		setScrollEnabled(enable);
		mEnablePanZoom = enable;
	}

	/**
	 * The bitmap bounds are only known after layout, so a one-shot pre-draw listener builds the
	 * crop rectangle over the whole image instead of the constructor.
	 */
	private void init() {

		/*
		 * Pan and zoom is enabled by default
		 */
		mEnablePanZoom = true;

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				/*
				 * Get the image bounds in screen space
				 */
				RectF imgRect = getBitmapRect();
				// No bitmap (a file that did not decode) leaves no bounds to build on yet.
				if (imgRect == null) return true;
				RectF rect = new RectF(imgRect);

				/*
				 * Create the crop rectangle with the same bounds as the image
				 */
				mCropRect = new ImageRectangle(getContext(), rect, imgRect);
				// Removing the listener keeps the crop rectangle from being reset to the full
				// image on every frame.
				getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}
		});
	}

	/**
	 * Return the crop rectangular area in the coordinates of
	 * the display bitmap.
	 */
	public RectF getCropRect() {

		// Total screen scale is the user zoom times the base fit scale, e.g. base 0.5 and zoom 2
		// give 1.
		float scale = getScale() * getBaseScale();
		RectF bounds = getBitmapRect();
		RectF rect = mCropRect.getRect();
		RectF trect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
		this.translateRect(trect, scale, bounds);

		return trect;
	}

	/**
	 * Translate touch events to crop rectangle interactions
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean consumed = false;

		if (mEnablePanZoom) {
			consumed = super.onTouchEvent(event);
		}
		else if (mCropRect != null) {
			mCropRect.onTouchEvent(event);
			// Repaints so onDraw shows the overlay at its moved position.
			invalidate();
			consumed	= true;
		}

		return consumed;
	}

	/**
	 * Overlay the crop rectangle on superclasses drawing
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mCropRect != null) {
			mCropRect.draw(canvas);
		}
	}

	/**
	 * Convenience method to scale and offset a rectangle specified in the screen
	 * co-ordinates to bitmap co-ordinates.
	 * @param rect The rectangle to translate in place
	 * @param scale The overall scale of the image to the screen
	 * @param bounds The bitmap bounds aka offset of the bitmap in the image view
	 */
	protected void translateRect(RectF rect, float scale, RectF bounds) {

		// Example: bounds.left 40, scale 0.5, rect.left 140 gives (140 - 40) / 0.5 = 200.
		rect.left	= (rect.left - bounds.left) / scale;
		rect.top	= (rect.top - bounds.top) / scale;
		rect.right	= (rect.right - bounds.left) / scale;
		rect.bottom	= (rect.bottom - bounds.top) / scale;
	}
}
