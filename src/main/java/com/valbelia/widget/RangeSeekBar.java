/*
 * Maps each thumb between three forms: a screen x, a fraction from 0 to 1 kept in mNormalizedMin
 * and mNormalizedMax, and a long value inside [mMinValue, mMaxValue]. Thumb centres travel from
 * half a thumb width in from the left edge to half a thumb width in from the right, so the thumbs
 * stay inside the view. A down event picks a thumb or starts a possible tap; moves drag the thumb,
 * and up or cancel report its final value to the listener. A tap that stays within the touch slop
 * reports a seek position instead. Throughout, mNormalizedMin never exceeds mNormalizedMax and
 * both stay within 0..1.
 */
package com.valbelia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A bar with two thumbs that select a sub range of [min, max].
 * The thumbs keep their place as fractions 0..1 of the range, so changing the range keeps
 * the same part of it selected (the default selection is the whole range).
 */
public class RangeSeekBar extends View {
    /**
     * The min and max callbacks fire only from touch handling, and only when the rounded value
     * differs from the one last reported in that drag.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarMinValueChanged(RangeSeekBar bar, long minValue);

        void onRangeSeekBarMaxValueChanged(RangeSeekBar bar, long maxValue);

        /**
         * A tap on the bar away from both thumbs.
         * @param pos the tapped place as a fraction 0..1 of the bar
         */
        void onRangeSeekBarSeek(RangeSeekBar bar, double pos);
    }

    /**
     * mPressedThumb holds one of these; THUMB_NONE also marks a down that landed away from both
     * thumbs.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private static final int BAR_COLOR = Color.GRAY;
    private static final int SELECTED_COLOR = Color.rgb(51, 181, 229);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private Bitmap mThumbNormal;
    private Bitmap mThumbPressed;
    /**
     * Taken from the normal bitmap; the pressed bitmap is drawn at the same offsets.
     */
    private float mThumbHalfWidth;
    private float mThumbHalfHeight;
    /**
     * The line is 30% of the half height but at least 1 px; a 40 px thumb gives a half height of
     * 20 and a 6 px line.
     */
    private float mLineHeight;
    private int mTouchSlop;

    private long mMinValue;
    private long mMaxValue;
    private double mNormalizedMin;
    private double mNormalizedMax;

    private int mPressedThumb;
    /**
     * Set to the thumb's value on down and updated on each report, so dragging within one rounded
     * value sends nothing.
     */
    private long mLastReported;
    /**
     * True only while the current gesture began off both thumbs and has not moved more than the
     * touch slop.
     */
    private boolean mTapPending;
    private float mDownX;
    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mThumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_normal);
        mThumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_pressed);
        mThumbHalfWidth = 0.5f * mThumbNormal.getWidth();
        mThumbHalfHeight = 0.5f * mThumbNormal.getHeight();
        mLineHeight = Math.max(1f, 0.3f * mThumbHalfHeight);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMinValue = 0;
        mMaxValue = 1;
        mNormalizedMin = 0d;
        mNormalizedMax = 1d;
        mPressedThumb = THUMB_NONE;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setNotifyWhileDragging(boolean notify) {
        mNotifyWhileDragging = notify;
    }

    /** The thumbs keep their fractions, so their values scale with the range. */
    public void setMinValue(long min) {
        // No check keeps min below max. With a thumb at fraction 0.25, a range of 0..100 gives 25,
        // and after setMaxValue(200) the same thumb gives 50.
        mMinValue = min;
        invalidate();
    }

    public void setMaxValue(long max) {
        mMaxValue = max;
        invalidate();
    }

    /** Moves the min thumb, clamped into the range and not past the max thumb; not reported. */
    public void setSelectedMinValue(long value) {
        // The value is turned into a fraction using the current range, so set the range before
        // setting selected values.
        mNormalizedMin = Math.min(valueToNormalized(value), mNormalizedMax);
        Logger.d("setSelectedMinValue %d -> %f", value, mNormalizedMin);
        invalidate();
    }

    /** Moves the max thumb, clamped into the range and not past the min thumb; not reported. */
    public void setSelectedMaxValue(long value) {
        mNormalizedMax = Math.max(valueToNormalized(value), mNormalizedMin);
        Logger.d("setSelectedMaxValue %d -> %f", value, mNormalizedMax);
        invalidate();
    }

    private long getSelectedValue(int thumb) {
        return normalizedToValue(thumb == THUMB_MIN ? mNormalizedMin : mNormalizedMax);
    }

    /**
     * An empty range yields 0 instead of dividing by zero, and values outside it clamp; with range
     * 0..100, 150 gives 1.5 and then 1.
     */
    private double valueToNormalized(long value) {
        if (mMaxValue == mMinValue)
            return 0d;
        double n = (double) (value - mMinValue) / (double) (mMaxValue - mMinValue);
        return Math.max(0d, Math.min(1d, n));
    }

    private long normalizedToValue(double normalized) {
        // Rounds to the nearest step; in a range 0..10, a fraction of 0.333 gives 3.33 and then 3,
        // added to mMinValue.
        return mMinValue + Math.round(normalized * (mMaxValue - mMinValue));
    }

    private float normalizedToScreen(double normalized) {
        // With a width of 300 and a half width of 20, fraction 0.5 gives 20 + 0.5 * 260 = 150.
        return (float) (mThumbHalfWidth + normalized * (getWidth() - 2 * mThumbHalfWidth));
    }

    private double screenToNormalized(float x) {
        // The inverse of normalizedToScreen; a view no wider than one thumb gives 0, and touches
        // in the side margins clamp to the ends.
        float usable = getWidth() - 2 * mThumbHalfWidth;
        if (usable <= 0)
            return 0d;
        return Math.max(0d, Math.min(1d, (x - mThumbHalfWidth) / usable));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 200 dp only when the width is unspecified; AT_MOST and EXACTLY both take the
        // given size.
        int width = Math.round(200 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the thumb's height, or more when an exact larger height is given.
        int height = mThumbNormal.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = 0.5f * getHeight();
        // First the whole bar is drawn between the outermost thumb centres, then the same rect is
        // narrowed to the selected part and drawn over it.
        mBarRect.set(mThumbHalfWidth, centerY - 0.5f * mLineHeight,
                getWidth() - mThumbHalfWidth, centerY + 0.5f * mLineHeight);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(BAR_COLOR);
        canvas.drawRect(mBarRect, mPaint);

        mBarRect.left = normalizedToScreen(mNormalizedMin);
        mBarRect.right = normalizedToScreen(mNormalizedMax);
        mPaint.setColor(SELECTED_COLOR);
        canvas.drawRect(mBarRect, mPaint);

        // Thumbs are drawn last so they sit over the bar; the max thumb is drawn second, so it is
        // on top when the two overlap.
        drawThumb(canvas, normalizedToScreen(mNormalizedMin), centerY, mPressedThumb == THUMB_MIN);
        drawThumb(canvas, normalizedToScreen(mNormalizedMax), centerY, mPressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        canvas.drawBitmap(pressed ? mThumbPressed : mThumbNormal,
                x - mThumbHalfWidth, centerY - mThumbHalfHeight, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events unconsumed while the view is disabled.
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mPressedThumb = evalPressedThumb(x);
            Logger.d("down x=%f thumb=%d", x, mPressedThumb);
            mTapPending = mPressedThumb == THUMB_NONE;
            if (mPressedThumb != THUMB_NONE) {
                mLastReported = getSelectedValue(mPressedThumb);
                setPressed(true);
                // This keeps a scrolling parent from taking over the drag once a thumb is held.
                ViewParent parent = getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                invalidate();
            }
            // Returning true even off the thumbs keeps the later events coming, which the tap
            // check needs.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mPressedThumb != THUMB_NONE) {
                trackTouch(x);
                if (mNotifyWhileDragging)
                    reportChange();
            } else if (mTapPending && Math.abs(x - mDownX) > mTouchSlop) {
                mTapPending = false;
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // On cancel the thumb stays where the last move left it, and that place is still
            // reported.
            boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
            if (mPressedThumb != THUMB_NONE) {
                if (up)
                    trackTouch(x);
                // This must run before mPressedThumb is cleared, because reportChange reads it.
                reportChange();
                mPressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
            } else if (up && mTapPending && Math.abs(x - mDownX) <= mTouchSlop) {
                // The seek uses the down position, not the up position, which can be up to the
                // slop away.
                double pos = screenToNormalized(mDownX);
                Logger.d("seek %f", pos);
                if (mListener != null)
                    mListener.onRangeSeekBarSeek(this, pos);
            }
            mTapPending = false;
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        // A thumb can meet the other but not pass it; dragging the min thumb past the max pins it
        // at the max fraction.
        double n = screenToNormalized(x);
        if (mPressedThumb == THUMB_MIN)
            mNormalizedMin = Math.min(n, mNormalizedMax);
        else
            mNormalizedMax = Math.max(n, mNormalizedMin);
        invalidate();
    }

    private void reportChange() {
        // The thumb is captured first, so the rest of the report refers to it even if the listener
        // calls back into the view.
        int thumb = mPressedThumb;
        long value = getSelectedValue(thumb);
        if (value == mLastReported)
            return;
        mLastReported = value;
        Logger.d("thumb %d value %d", thumb, value);
        if (mListener == null)
            return;
        // The listener may call setSelected...Value back with the same value.
        if (thumb == THUMB_MIN)
            mListener.onRangeSeekBarMinValueChanged(this, value);
        else
            mListener.onRangeSeekBarMaxValueChanged(this, value);
    }

    /**
     * The thumb within half its width plus the touch slop of x; the closer one when both are,
     * and when they are equally close (overlapping) the one that can move toward x.
     */
    private int evalPressedThumb(float x) {
        // Take overlapping thumbs at fraction 1 and a touch exactly on them: the distances tie and
        // x is neither side, so the max thumb, unable to move right, yields THUMB_MIN. At fraction
        // 0 the same touch gives THUMB_MAX.
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);
        float reach = mThumbHalfWidth + mTouchSlop;
        float dMin = Math.abs(x - minX);
        float dMax = Math.abs(x - maxX);
        boolean nearMin = dMin <= reach;
        boolean nearMax = dMax <= reach;
        if (nearMin && nearMax) {
            if (dMin < dMax)
                return THUMB_MIN;
            if (dMax < dMin)
                return THUMB_MAX;
            if (x > maxX)
                return THUMB_MAX;
            if (x < minX)
                return THUMB_MIN;
            return mNormalizedMax < 1d ? THUMB_MAX : THUMB_MIN;
        }
        if (nearMin)
            return THUMB_MIN;
        if (nearMax)
            return THUMB_MAX;
        return THUMB_NONE;
    }
}
