/*
 * Shows a logo bitmap that the user can drag or resize by touch, over a translucent frame with
 * eight round handles. On touch down the view hit-tests the handles and picks the part being
 * grabbed. Once a move passes both a distance and a time threshold, it either repositions the view
 * through PositionUtils inside mParentBound or rescales the logo from mOrigBitmap. On release the
 * listener hears of a tap, a new position or a new size. setLogo must be called before any touch,
 * because the handler reads mBitmap on every event.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbelia.baf.Utils;

public class LogoView extends ImageView {
	private EventListener mListener;

	/**
	 * mBitmap is the logo as currently shown and may be scaled. mOrigBitmap is set once in
	 * setLogo, and every rescale starts from it, so repeated resizes do not pile up scaling loss.
	 */
	private Bitmap mBitmap;
	private Bitmap mOrigBitmap;
	private Paint mPaint;
	private Rect mParentBound;
	private boolean mShowFrame;

	/**
	 * The move type records which handle, or the body, was grabbed on touch down. It decides what
	 * ACTION_MOVE does with the drag deltas.
	 */
	private static final int MOVE_NONE = 0;
	private static final int MOVE_TOP_LEFT = 1;
	private static final int MOVE_TOP = 2;
	private static final int MOVE_TOP_RIGHT = 3;
	private static final int MOVE_LEFT = 4;
	private static final int MOVE_RIGHT = 5;
	private static final int MOVE_BOTTOM_LEFT = 6;
	private static final int MOVE_BOTTOM = 7;
	private static final int MOVE_BOTTOM_RIGHT = 8;
	private static final int MOVE_RECT = 9;

	/**
	 * This distance is squared in init, so it can be compared with dx*dx + dy*dy without a square
	 * root. At a density of 2, 2 dp is 4 px, giving a threshold of 16.
	 */
	private static final float MIN_MOVE_DP = 2f;
	private float mMinMoveDist;
	/**
	 * A gesture counts as real movement only after mMinMoveTime (300 ms) has passed since
	 * mDownTime.
	 */
	private long mDownTime;
	private long mMinMoveTime;
	/**
	 * The start point is stored in parent coordinates (view left/top plus the touch offset). Event
	 * coordinates are relative to the view, and the view itself moves during a drag. mOriginX/Y
	 * keep the view's left and top at touch down.
	 */
	private float mStartX;
	private float mStartY;
	private float mOriginX;
	private float mOriginY;
	private int mMoveType;
	/**
	 * mRadius is both the drawn handle radius and half the side of each handle's hit box. The
	 * minimum logo size is one handle diameter in each direction.
	 */
	private float mRadius;
	private float mMinWidth;
	private float mMinHeight;

	private Paint mFPaint;

	/**
	 * This is the logo size at touch down. It is the base for every scale step and is compared
	 * against the final size on release.
	 */
	private int mOrigWidth;
	private int mOrigHeight;

	private static final float MIN_X_DELTA_FOR_MOVE_INCH = .25f;
	private static final float MIN_Y_DELTA_FOR_MOVE_INCH = .25f;
	private float mMinXDeltaForMovePixels;
	private float mMinYDeltaForMovePixels;

	public LogoView(Context context) {
		super(context);
		init();
	}

	public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LogoView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	public void setEventListener(EventListener listener){
		mListener = listener;
	}

	/**
	 * Both paints use white at low alpha; mPaint strokes the frame and mFPaint fills the handles.
	 */
	private void init(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mMinXDeltaForMovePixels = MIN_X_DELTA_FOR_MOVE_INCH * dm.xdpi;
		mMinYDeltaForMovePixels = MIN_Y_DELTA_FOR_MOVE_INCH * dm.ydpi;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0x44ffffff);
		mPaint.setStrokeWidth(Utils.getXPX(getContext(), 3));
		mPaint.setStyle(Paint.Style.STROKE);

		mFPaint = new Paint();
		mFPaint.setAntiAlias(true);
		mFPaint.setColor(0x44ffffff);
		mFPaint.setStyle(Paint.Style.FILL);

		mRadius = Utils.getXPX(getContext(), 16);
		mMinWidth = 2 * mRadius;
		mMinHeight = 2 * mRadius;

		mMoveType = MOVE_NONE;

		float minMoved = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_MOVE_DP, getResources().getDisplayMetrics());
		mMinMoveDist = minMoved * minMoved;
		mMinMoveTime = 300;

		mShowFrame = true;
	}

	@Override
	public void onFinishInflate(){
		super.onFinishInflate();
		// The touch handler is attached here, after inflation, not in the constructors.
		setupView();
	}

	public void enableFrame(boolean showFrame){
		mShowFrame = showFrame;
	}

	public void setParentBound(Rect rect){
		mParentBound = rect;
	}

	private void setupView(){
		setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mStartX = getLeft() + event.getX();
					mStartY = getTop() + event.getY();
					mOriginX = getLeft();
					mOriginY = getTop();

					// Offset is 0 because the image is scaled to 0,0 position
					RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
					// The checks run in this order, so when hit boxes overlap on a small logo the
					// earlier one wins. With a 40 px wide logo and radius 16, the top-left box
					// spans x -16..16 and the top box spans 4..36, so a touch at (10, 0) grabs the
					// top-left corner.
					if(insideTopLeft(rect, event.getX(), event.getY())){
						mMoveType = MOVE_TOP_LEFT;
					}else if(insideTopRight(rect, event.getX(), event.getY())){
						mMoveType = MOVE_TOP_RIGHT;
					}else if(insideTop(rect, event.getX(), event.getY())){
						mMoveType = MOVE_TOP;
					}else if(insideLeft(rect, event.getX(), event.getY())){
						mMoveType = MOVE_LEFT;
					}else if(insideRight(rect, event.getX(), event.getY())){
						mMoveType = MOVE_RIGHT;
					}else if(insideBottomLeft(rect, event.getX(), event.getY())){
						mMoveType = MOVE_BOTTOM_LEFT;
					}else if(insideBottom(rect, event.getX(), event.getY())){
						mMoveType = MOVE_BOTTOM;
					}else if(insideBottomRight(rect, event.getX(), event.getY())){
						mMoveType = MOVE_BOTTOM_RIGHT;
					}else{
						// Any touch that hits no handle box drags the whole logo.
						mMoveType = MOVE_RECT;
					}
					mDownTime = System.currentTimeMillis();
					mOrigWidth = mBitmap.getWidth();
					mOrigHeight = mBitmap.getHeight();
					consumed = true;
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					float msx = getLeft() + event.getX();
					float msy = getTop() + event.getY();
					float dx = msx - mStartX;
					float dy = msy - mStartY;
					float dist = dx * dx + dy * dy;
					long curTime = System.currentTimeMillis();
					// Early or tiny moves are consumed but ignored, so a quick flick inside 300 ms
					// changes nothing.
					if(dist < mMinMoveDist || (curTime - mDownTime) < mMinMoveTime){
						// Too small movement
						consumed = true;
						return consumed;
					}
					if(mMoveType == MOVE_RECT){
						// The position is always the origin plus the total delta since touch down,
						// not a sum of per-event steps.
						setPosition(mOriginX + dx, mOriginY + dy);
					}else if(mMoveType == MOVE_TOP_LEFT){
						// The arguments are width growth, height growth and the shift of the left
						// and top edges. Dragging the top-left corner by (-10, -5) grows the logo
						// by 10x5 and moves its left/top by (-10, -5), so the bottom-right corner
						// stays put. Right and bottom handles need no shift.
						handleScaleBitmap(-dx, -dy, dx, dy);
					}else if(mMoveType == MOVE_TOP_RIGHT){
						handleScaleBitmap(dx, -dy, 0, dy);
					}else if(mMoveType == MOVE_TOP){
						handleScaleBitmap(0, -dy, 0, dy);
					}else if(mMoveType == MOVE_LEFT){
						handleScaleBitmap(-dx, 0, dx, 0);
					}else if(mMoveType == MOVE_RIGHT){
						handleScaleBitmap(dx, 0, 0, 0);
					}else if(mMoveType == MOVE_BOTTOM_LEFT){
						handleScaleBitmap(-dx, dy, dx, 0);
					}else if(mMoveType == MOVE_BOTTOM){
						handleScaleBitmap(0, dy, 0, 0);
					}else if(mMoveType == MOVE_BOTTOM_RIGHT){
						handleScaleBitmap(dx, dy, 0, 0);
					}

					consumed = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					float uex = getLeft() + event.getX();
					float uey = getTop() + event.getY();
					float dx = uex - mStartX;
					float dy = uey - mStartY;
					float dist = dx * dx + dy * dy;
					long curTime = System.currentTimeMillis();
					// A short or small gesture on release counts as a tap and asks the listener
					// for a new logo. A tap leaves the bitmap size unchanged, so the resize report
					// below does not fire.
					if(dist < mMinMoveDist || (curTime - mDownTime) < mMinMoveTime){
						// Too small movement - a tap, which asks for a new logo
						if(mListener != null){
							mListener.onSelectLogo();
						}
					}else if(mMoveType == MOVE_RECT){
						setPosition(mOriginX + dx, mOriginY + dy);

						if(mListener != null){
							// The cast requires the view to sit in a RelativeLayout whenever a
							// listener is set. The margins reported are those PositionUtils just
							// applied.
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
							mListener.onLogoPositionChanged(params.leftMargin, params.topMargin);
						}
					}
					// A resize is reported once per gesture, on release, and only if the size
					// differs from the size at touch down.
					if(mOrigWidth != mBitmap.getWidth() || mOrigHeight != mBitmap.getHeight()){
						if(mListener != null)
							mListener.onLogoResize(mBitmap.getWidth(), mBitmap.getHeight());
					}
					consumed = true;
				}
				return consumed;
			}
		});
	}

	public void setLogo(Bitmap bmp){
		mBitmap = bmp;
		// The full-size bitmap taken here is the source for every later rescale in
		// handleScaleBitmap.
		mOrigBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		setImageBitmap(bmp);
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(mBitmap != null && mShowFrame) {
			// When the original logo is smaller than one handle diameter in either dimension,
			// neither the frame nor the handles are drawn.
			if(isOrigBitmapSmall()) return;
			// The rectangle starts at 0,0, as in the touch handler, so the drawn handles sit at
			// the centres of the hit boxes: four corners and four edge midpoints.
			Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			canvas.drawRect(rect, mPaint);

			// Draw controls
			drawCircle(canvas, rect.left, rect.top);
			drawCircle(canvas, rect.centerX(), rect.top);
			drawCircle(canvas, rect.right, rect.top);
			drawCircle(canvas, rect.left, rect.centerY());
			drawCircle(canvas, rect.right, rect.centerY());
			drawCircle(canvas, rect.left, rect.bottom);
			drawCircle(canvas, rect.centerX(), rect.bottom);
			drawCircle(canvas, rect.right, rect.bottom);
		}
	}

	private boolean isOrigBitmapSmall(){
		return mOrigBitmap == null || mOrigBitmap.getWidth() < mMinWidth || mOrigBitmap.getHeight() < mMinHeight;
	}

	public void setAlignment(Alignment alignment){
		PositionUtils.setAlignment(this, mParentBound, alignment);
	}

	public void setPosition(float x, float y){
		PositionUtils.setPosition(this, mParentBound, x, y);
	}

	public void setPosition(Alignment alignment, float x, float y){
		PositionUtils.setPosition(this, mParentBound, alignment, x, y);
	}

	public void setPosition(float x, Alignment.VerticalAlignment valign, int vpad){
		PositionUtils.setPosition(this, mParentBound, x, valign, vpad);
	}

	public void setPosition(Alignment.HorizontalAlignment halign, int hpad, float y){
		PositionUtils.setPosition(this, mParentBound, halign, hpad, y);
	}

	private void drawCircle(Canvas canvas, float x, float y){
		// The oval's bounding square has side 2 * mRadius and is centred on (x, y).
		RectF r = new RectF(x - mRadius, y - mRadius, x - mRadius + 2 * mRadius, y - mRadius + 2 * mRadius);
		canvas.drawOval(r, mFPaint);
	}

	protected boolean insideRect(RectF rect, float x, float y){
		return insideRect(rect, rect.left, rect.top, rect.right, rect.bottom, x, y);
	}

	/**
	 * Each handle's hit box is a square of side 2 * mRadius centred on the handle, so half of it
	 * lies outside the logo rectangle.
	 */
	protected boolean insideTopLeft(RectF rect, float x, float y){
		return insideRect(rect, rect.left-mRadius, rect.top-mRadius, rect.left+mRadius, rect.top+mRadius, x, y);
	}

	protected boolean insideTop(RectF rect, float x, float y){
		return insideRect(rect, rect.centerX()-mRadius, rect.top-mRadius, rect.centerX()+mRadius, rect.top+mRadius, x, y);
	}

	protected boolean insideTopRight(RectF rect, float x, float y){
		return insideRect(rect, rect.right-mRadius, rect.top-mRadius, rect.right+mRadius, rect.top+mRadius, x, y);
	}

	protected boolean insideLeft(RectF rect, float x, float y){
		return insideRect(rect, rect.left-mRadius, rect.centerY()-mRadius, rect.left+mRadius, rect.centerY()+mRadius, x, y);
	}

	protected boolean insideRight(RectF rect, float x, float y){
		return insideRect(rect, rect.right-mRadius, rect.centerY()-mRadius, rect.right+mRadius, rect.centerY()+mRadius, x, y);
	}

	protected boolean insideBottomLeft(RectF rect, float x, float y){
		return insideRect(rect, rect.left-mRadius, rect.bottom-mRadius, rect.left+mRadius, rect.bottom+mRadius, x, y);
	}

	protected boolean insideBottom(RectF rect, float x, float y){
		return insideRect(rect, rect.centerX()-mRadius, rect.bottom-mRadius, rect.centerX()+mRadius, rect.bottom+mRadius, x, y);
	}

	protected boolean insideBottomRight(RectF rect, float x, float y){
		return insideRect(rect, rect.right-mRadius, rect.bottom-mRadius, rect.right+mRadius, rect.bottom+mRadius, x, y);
	}

	protected boolean insideRect(RectF rect, float l, float t, float r, float b, float x, float y){
		// All bounds are inclusive.
		return x>=l && x<=r && y>=t && y<=b;
	}

	/**
	 * New sizes are truncated to int. A size below the minimum leaves both bitmap and position
	 * untouched, so shrinking simply stops. With a 100x60 logo and radius 16, dragging the right
	 * handle by -80 gives width 20, which is below 32 and is ignored.
	 */
	protected void handleScaleBitmap(float widthDelta, float heightDelta, float xShift, float yShift){
		int newWidth = (int)(mOrigWidth+widthDelta);
		int newHeight = (int)(mOrigHeight+heightDelta);
		if(newWidth >= mMinWidth && newHeight >= mMinHeight) {
			mBitmap = Bitmap.createScaledBitmap(mOrigBitmap, newWidth, newHeight, false);
			setImageBitmap(mBitmap);
			// Adjust the top-left position to match with where we are moving
			setPosition(mOriginX+xShift, mOriginY+yShift);
		}
	}

	/**
	 * All three callbacks are made from the touch handler when the finger is lifted.
	 */
	public interface EventListener {
		void onSelectLogo();
		void onLogoResize(int width, int height);
		void onLogoPositionChanged(int left, int top);
	}

}
