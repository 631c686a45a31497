/*
 * Draws the watermark text and logo into one ARGB bitmap the size of the video frame and turns it
 * into an ImageBuffer. Callers construct it with frame size, scale and rotation, then apply text
 * and logo settings. Sizes, paddings and positions are all multiplied by the scale. generate lays
 * out the inflated layout over the bitmap, draws it, undoes the rotation and keeps the result as
 * the only frame that getFrame returns. release recycles the drawing bitmap.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbelia.maf.BitmapMemoryCalculator;
import com.valbelia.maf.SampledBitmap;
import com.valbelia.video.ImageBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class WatermarkRenderer {
	private RelativeLayout mLayout;
	private WatermarkTextView mTextView;
	private LogoView mLogoView;
	private Bitmap mBitmap;
	private ImageBuffer mFrame;
	private Context mContext;
	private Canvas mCanvas;
	private float mScale;
	private int mWidth, mHeight;
	private int mRotation;

	public WatermarkRenderer(Context context, int width, int height, float scale, int rotation) {
		mContext = context;
		mScale = scale;
		mWidth = width;
		mHeight = height;
		mRotation = rotation;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout) inflater.inflate(R.layout.watermark_draw, null);

		mTextView = (WatermarkTextView) mLayout.findViewById(R.id.text);
		mLogoView = (LogoView) mLayout.findViewById(R.id.logo);

		// For a quarter turn either way the dimensions swap, so a 1280x720 frame with rotation 90
		// or -90 is drawn on a 720x1280 bitmap.
		if (Math.abs(mRotation) == 90 || Math.abs(mRotation) == 270) {
			mBitmap = Bitmap.createBitmap(mHeight, mWidth, Bitmap.Config.ARGB_8888);
		} else {
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		}

		// Both views are bounded by the whole bitmap, in the same upright coordinates used for
		// layout.
		mTextView.setParentBound(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
		mLogoView.setParentBound(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));

		mCanvas = new Canvas(mBitmap);
		mLogoView.enableFrame(false);
	}

	public void setTextParameter(TextParameter param) {
		// Blank or whitespace-only text leaves the text view unchanged. The size is scaled here
		// (12 at scale 2 gives 24), and setFont then converts that value from sp to pixels.
		if (param.text != null && !param.text.trim().equals("")) {
			mTextView.setText(param.text, param.singleLine,
					param.textJustification);
			mTextView.setFont(param.textFont, (int) (mScale * param.textSize),
					param.textStyle);
			mTextView.setBackgroundColor(param.bgColor);
			mTextView.setTextColor(param.textColor);
		}
	}

	public void setTextAlignment(Alignment alignment) {
		// Returns a copy of the alignment whose paddings are scaled and truncated, for example
		// padding 15 at scale 1.5 becomes 22.
		Alignment a = new Alignment(alignment.getHorizontalAlignment(),
				alignment.getVerticalAlignment(),
				(int) (mScale * alignment.getHorizontalPadding()),
				(int) (mScale * alignment.getVerticalPadding()));
		mTextView.setAlignment(a);
	}

	public void setTextPosition(Alignment alignment, int x, int y) {
		mTextView.setPosition(alignment, mScale * x, mScale * y);
	}

	public void setTextEffect(TextEffect effect) {
	}

	/**
	 * Afterwards mBitmap is null, so generate must not be called again. mFrame is kept.
	 */
	public void release() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * A null filename leaves no logo. The image is decoded sampled to the display bitmap budget
	 * and cropRect is cut from that sampled bitmap, so it must fit inside it. The crop is then
	 * scaled to width and height times the scale.
	 */
	public void setLogo(String filename, Rect cropRect, int width, int height) {
		if (filename != null) {
			BitmapMemoryCalculator bmc = new BitmapMemoryCalculator(mContext);
			SampledBitmap sbmp = SampledBitmap.createFromFile(filename, bmc.getDisplayBitmapSpace());
			Bitmap bmp = Bitmap.createBitmap(sbmp.getBitmap(), cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
			int swidth = (int) (mScale * width);
			int sheight = (int) (mScale * height);
			bmp = Bitmap.createScaledBitmap(bmp, swidth, sheight, false);

			mLogoView.setLogo(bmp);
		}
	}

	public void setLogoAlignment(Alignment alignment) {
		Alignment a = new Alignment(alignment.getHorizontalAlignment(),
				alignment.getVerticalAlignment(),
				(int) (mScale * alignment.getHorizontalPadding()),
				(int) (mScale * alignment.getVerticalPadding()));
		mLogoView.setAlignment(a);
	}

	public void setLogoPosition(Alignment alignment, int x, int y) {
		mLogoView.setPosition(alignment, mScale * x, mScale * y);
	}

	public void setLogoAlpha(float alpha) {
		mLogoView.setAlpha(alpha);
	}

	/**
	 * Measures and lays out the layout at exactly the bitmap size, then draws it. A non-zero
	 * rotation is undone by rotating -mRotation about the centre. createBitmap sizes the result to
	 * the rotated bounds, so a 720x1280 drawing with rotation 90 comes back as 1280x720.
	 */
	public void generate() {
		int wmSpec = View.MeasureSpec.makeMeasureSpec(mBitmap.getWidth(),
				View.MeasureSpec.EXACTLY);
		int hmSpec = View.MeasureSpec.makeMeasureSpec(mBitmap.getHeight(),
				View.MeasureSpec.EXACTLY);

		mLayout.measure(wmSpec, hmSpec);
		mLayout.layout(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mLayout.draw(mCanvas);
		Bitmap rotatedBitmap;
		if (mRotation != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(-mRotation, mBitmap.getWidth() / 2,
					mBitmap.getHeight() / 2);
			rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
		} else {
			rotatedBitmap = mBitmap;
		}

		// The result is kept as the single frame that getFrame returns.
		mFrame = ImageBuffer.createFromFlippedBitmap(rotatedBitmap);

		if (mBitmap.isPremultiplied())
			Logger.d("Bitmap is premultiplied");
		else
			Logger.d("Bitmap is NOT premultiplied");
	}

	/**
	 * Reports true while generate has not yet produced a frame.
	 */
	public boolean isImagePremultiplied() {
		return (mFrame != null) ? mFrame.isPremultiplied() : true;
	}

	public int getFrameCount() {
		return 1;
	}

	/**
	 * There is one frame, so the index is ignored.
	 */
	public ImageBuffer getFrame(int index) {
		return mFrame;
	}

	@SuppressWarnings("unused")
	private void dumpBitmap(Bitmap bmp, String filename) {
		File videoDir = FileUtils.getVideoDirectory(mContext);
		File imgFile = new File(videoDir, filename);
		try {
			FileOutputStream fos = new FileOutputStream(
					imgFile.getAbsolutePath());
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
