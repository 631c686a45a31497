/*
 * Interactive crop rectangle drawn over an image. draw paints the outline and, when scaleable,
 * eight circular handles at the corners and edge midpoints. onTouchEvent drags a handle to resize
 * or drags the body to move. ACTION_DOWN chooses mMoveType by hit-testing square handle areas,
 * ACTION_MOVE applies it through the setClipped helpers, and ACTION_UP clears it. mRect is the
 * caller's RectF, stored by reference and changed in place, so the caller sees every change. A
 * MOVE that arrives without a DOWN first reuses the previous down point and move type.
 */
package com.valbelia.maf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.valbelia.baf.Utils;

public class ImageRectangle
{
	/**
	 * Which part a drag changes: set on DOWN, read on MOVE, reset on UP.
	 */
	protected static final int MOVE_NONE = 0;
	protected static final int MOVE_TOP_LEFT = 1;
	protected static final int MOVE_TOP = 2;
	protected static final int MOVE_TOP_RIGHT = 3;
	protected static final int MOVE_LEFT = 4;
	protected static final int MOVE_RIGHT = 5;
	protected static final int MOVE_BOTTOM_LEFT = 6;
	protected static final int MOVE_BOTTOM = 7;
	protected static final int MOVE_BOTTOM_RIGHT = 8;
	protected static final int MOVE_RECT = 9;
	/**
	 * Drag threshold in dp; the constructor converts it to pixels and squares it.
	 */
	protected static final float MIN_MOVE_DP = 2.0f;
	
	protected RectF mRect;
	protected RectF mImageRect;
	protected float mImageAspect;
	protected Paint mPaint;
	protected Paint mFPaint;
	protected float mMinWidth;
	protected float mMinHeight;
	protected float mRadius;
	protected int mMoveType;
	protected float mDownX, mDownY;
	protected long mDownTime;
	protected float mMinMoveDist;
	protected long mMinMoveTime;
	protected boolean mScaleable;
	
	public ImageRectangle(Context context, RectF rect, RectF imageRect)
	{
		this(context, rect, imageRect, true);
	}
	
	public ImageRectangle(Context context, RectF rect, RectF imageRect,
		boolean scaleable)
	{
		mRect = rect;
		mImageRect = imageRect;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(Utils.getXPX(context, 3));
		mPaint.setStyle(Paint.Style.STROKE);
		
		mFPaint = new Paint();
		mFPaint.setAntiAlias(true);
		mFPaint.setColor(Color.WHITE);
		mFPaint.setStyle(Paint.Style.FILL);
		
		// Radius for the corner circles
		mRadius = Utils.getXPX(context, 16);
		
		// Give some margin around the circles
		// to scale/touch
		if (scaleable)
		{
			// A width of 6 radii leaves one radius of gap between the left, middle and right
			// handles along an edge: [L-r, L+r], [L+2r, L+4r], [L+5r, L+7r].
			mMinWidth = 6 * mRadius;
			mMinHeight = 6 * mRadius;
		}
		else
		{
			mMinWidth = 2 * mRadius;
			mMinHeight = 2 * mRadius;
		}
			
		// An undersized rectangle grows about its center; e.g. width 20 centered at 100 with
		// mMinWidth 96 becomes 52..148.
		if (mRect.width() < mMinWidth)
		{
			mRect.left = mRect.centerX() - (mMinWidth / 2.0f);
			mRect.right = mRect.left + mMinWidth;
		}
		if (mRect.height() < mMinHeight)
		{
			mRect.top = mRect.centerY() - (mMinHeight / 2.0f);
			mRect.bottom = mRect.top + mMinHeight;
		}
		mMoveType = MOVE_NONE;
		mImageAspect = imageRect.width() / imageRect.height();
		mScaleable = scaleable;
		
		float minMove = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, MIN_MOVE_DP,
			context.getResources().getDisplayMetrics());
		// Kept squared so ACTION_MOVE can compare it with dx*dx + dy*dy without a square root.
		mMinMoveDist = minMove * minMove;
		// Milliseconds after the DOWN during which moves are ignored.
		mMinMoveTime = 300;
	}
	
	public void setScaleable(boolean scaleable)
	{
		mScaleable = scaleable;
	}
	
	public void setImageRect(RectF imageRect)
	{
		mImageRect = imageRect;
		mImageAspect = imageRect.width() / imageRect.height();
	}

	public RectF getRect()
	{
		return mRect;
	}
	
	public void setRect(RectF rect)
	{
		mRect = rect;
	}
	
	public void onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (mScaleable)
			{
				// Handles are tested in the order below, and all before the body. On a small
				// rectangle, a touch where handles overlap picks the first in that order, and a touch
				// on a handle inside the rectangle resizes rather than moves.
				if (insideTopLeft(event.getX(), event.getY()))
					mMoveType = MOVE_TOP_LEFT;
				else if (insideTopRight(event.getX(), event.getY()))
					mMoveType = MOVE_TOP_RIGHT;
				else if (insideTop(event.getX(), event.getY()))
					mMoveType = MOVE_TOP;
				else if (insideLeft(event.getX(), event.getY()))
					mMoveType = MOVE_LEFT;
				else if (insideRight(event.getX(), event.getY()))
					mMoveType = MOVE_RIGHT;
				else if (insideBottomLeft(event.getX(), event.getY()))
					mMoveType = MOVE_BOTTOM_LEFT;
				else if (insideBottom(event.getX(), event.getY()))
					mMoveType = MOVE_BOTTOM;
				else if (insideBottomRight(event.getX(), event.getY()))
					mMoveType = MOVE_BOTTOM_RIGHT;
				else if (insideRect(event.getX(), event.getY()))
					mMoveType = MOVE_RECT;
				else
					mMoveType = MOVE_NONE;
			}
			else
			{
				if (insideRect(event.getX(), event.getY()))
					mMoveType = MOVE_RECT;
				else
					mMoveType = MOVE_NONE;
			}
			
			// Recorded for every DOWN, including one that hits nothing, so the move threshold is
			// measured from the latest touch.
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			mMoveType = MOVE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			long ts = System.currentTimeMillis();
			float x = event.getX(), y = event.getY();
			float dx = x - mDownX, dy = y - mDownY;
			float dist = (dx * dx + dy * dy);
			// Both the distance and the time are measured from the DOWN, not from the previous
			// MOVE. Once past both, the rectangle follows the finger's absolute position instead
			// of adding deltas.
			if (dist < mMinMoveDist || (ts - mDownTime) < mMinMoveTime)
				break;
			
			if (mMoveType == MOVE_TOP_LEFT)
			{
				setClippedLeft(event.getX());
				setClippedTop(event.getY());
			}
			else if (mMoveType == MOVE_TOP)
				setClippedTop(event.getY());
			else if (mMoveType == MOVE_TOP_RIGHT)
			{
				setClippedRight(event.getX());
				setClippedTop(event.getY());
			}
			else if (mMoveType == MOVE_LEFT)
				setClippedLeft(event.getX());
			else if (mMoveType == MOVE_RIGHT)
				setClippedRight(event.getX());
			else if (mMoveType == MOVE_BOTTOM_LEFT)
			{
				setClippedLeft(event.getX());
				setClippedBottom(event.getY());
			}
			else if (mMoveType == MOVE_BOTTOM)
				setClippedBottom(event.getY());
			else if (mMoveType == MOVE_BOTTOM_RIGHT)
			{
				setClippedRight(event.getX());
				setClippedBottom(event.getY());
			}
			else if (mMoveType == MOVE_RECT)
			{
				// Centers the rectangle on the finger at its current size, clamping the left and
				// top first and then the right and bottom. E.g. image 0..500, width 200, finger at
				// 450: left 350 overflows, so left becomes 300 and right 500.
				float width = mRect.width();
				float height = mRect.height();
				mRect.left = event.getX() - (width / 2.0f);
				if (mRect.left < mImageRect.left)
					mRect.left = mImageRect.left;
				if (mRect.left + width >
					mImageRect.right)
					mRect.left = mImageRect.right - width;
				mRect.right = mRect.left + width;
				mRect.top = event.getY() - (height / 2.0f);
				if (mRect.top < mImageRect.top)
					mRect.top = mImageRect.top;
				if (mRect.top + height > mImageRect.bottom)
					mRect.top = mImageRect.bottom - height;
				mRect.bottom = mRect.top + height;
			}

			break;
		}
	}
	
	public void draw(Canvas canvas)
	{
		canvas.drawRect(mRect, mPaint);
		if (mScaleable)
		{
			// Handles are drawn after the outline so they cover it.
			drawCircle(canvas, mRect.left, mRect.top);
			drawCircle(canvas, mRect.centerX(), mRect.top);
			drawCircle(canvas, mRect.right, mRect.top);
			drawCircle(canvas, mRect.left, mRect.centerY());
			drawCircle(canvas, mRect.right, mRect.centerY());
			drawCircle(canvas, mRect.left, mRect.bottom);
			drawCircle(canvas, mRect.centerX(), mRect.bottom);
			drawCircle(canvas, mRect.right, mRect.bottom);
		}
	}

	private void drawCircle(Canvas canvas, float cx, float cy)
	{
		float x = cx - mRadius, y = cy - mRadius;
		// Each circle is inscribed in the same 2-radius square that the hit tests use.
		canvas.drawOval(new RectF(x, y, x + mRadius * 2,
				y + mRadius * 2), mFPaint);
	}
	
	protected boolean insideRect(float x, float y)
	{
		return insideRect(mRect.left, mRect.top,
			mRect.right, mRect.bottom, x, y);
	}
	
	protected boolean insideTopLeft(float x, float y)
	{
		// Each handle's touch area is a square of side 2*mRadius centered on the handle's point.
		return insideRect(mRect.left - mRadius,
			mRect.top - mRadius, mRect.left + mRadius, mRect.top +
			mRadius, x, y);
	}
	
	protected boolean insideTop(float x, float y)
	{
		return insideRect(mRect.centerX() - mRadius,
			mRect.top - mRadius, mRect.centerX() + mRadius, mRect.top
			+ mRadius, x, y);
	}
	
	protected boolean insideTopRight(float x, float y)
	{
		return insideRect(mRect.right - mRadius,
			mRect.top - mRadius, mRect.right + mRadius, mRect.top +
			mRadius, x, y);
	}
	
	protected boolean insideLeft(float x, float y)
	{
		return insideRect(mRect.left - mRadius,
			mRect.centerY() - mRadius, mRect.left + mRadius,
			mRect.centerY() + mRadius, x, y);
	}
	
	protected boolean insideRight(float x, float y)
	{
		return insideRect(mRect.right - mRadius,
			mRect.centerY() - mRadius, mRect.right + mRadius,
			mRect.centerY() + mRadius, x, y);
	}
	
	protected boolean insideBottomLeft(float x, float y)
	{
		return insideRect(mRect.left - mRadius, mRect.bottom -
			mRadius, mRect.left + mRadius, mRect.bottom + mRadius,
			x, y);
	}
	
	protected boolean insideBottom(float x, float y)
	{
		return insideRect(mRect.centerX() - mRadius, mRect.bottom -
			mRadius, mRect.centerX() + mRadius, mRect.bottom + mRadius,
			x, y);
	}
	
	protected boolean insideBottomRight(float x, float y)
	{
		return insideRect(mRect.right - mRadius, mRect.bottom -
			mRadius, mRect.right + mRadius, mRect.bottom + mRadius,
			x, y);
	}
	
	protected boolean insideRect(float left, float top,
		float right, float bottom, float x, float y)
	{
		// The bounds are inclusive, so a touch exactly on an edge counts as inside.
		return (x >= left && x <= right && y >= top && y <= bottom);
	}
	
	private void setClippedLeft(float x)
	{
		// With image left 0, right edge 300 and mMinWidth 96: x = -20 becomes 0, and x = 250
		// becomes 204 so the minimum width holds.
		mRect.left = x;
		if (mRect.left < mImageRect.left)
			mRect.left = mImageRect.left;
		if (mRect.left + mMinWidth > mRect.right)
			mRect.left = mRect.right - mMinWidth;
	}
	
	private void setClippedRight(float x)
	{
		// Clamps to the image's right edge first; the minimum-width rule against mRect.left is
		// applied last, so it wins.
		mRect.right = x;
		if (mRect.right > mImageRect.right)
			mRect.right = mImageRect.right;
		if (mRect.right - mMinWidth < mRect.left)
			mRect.right = mRect.left + mMinWidth;
	}
	
	private void setClippedTop(float y)
	{
		// Clamps to the image's top first, then keeps at least mMinHeight above mRect.bottom.
		mRect.top = y;
		if (mRect.top < mImageRect.top)
			mRect.top = mImageRect.top;
		if (mRect.top + mMinHeight > mRect.bottom)
			mRect.top = mRect.bottom - mMinHeight;
	}
	
	private void setClippedBottom(float y)
	{
		// Clamps to the image's bottom first, then keeps at least mMinHeight below mRect.top.
		mRect.bottom = y;
		if (mRect.bottom > mImageRect.bottom)
			mRect.bottom = mImageRect.bottom;
		if (mRect.bottom - mMinHeight < mRect.top)
			mRect.bottom = mRect.top + mMinHeight;
	}
}
