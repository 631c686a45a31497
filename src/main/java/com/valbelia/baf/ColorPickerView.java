package com.valbelia.baf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field of fully saturated colours: hue runs 0-360 from left to right, brightness (HSV value)
 * runs from 1 at the top to 0 at the bottom. A ring marks the current colour; a touch or drag
 * picks the colour under the finger.
 */
public class ColorPickerView extends View {

    private static final int[] HUES = new int[] {
        0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000
    };

    // The largest float below 360: the right edge keeps the marker there and is still red.
    private static final float MAX_HUE = Math.nextDown(360f);

    private final Paint mHuePaint = new Paint();
    private final Paint mValuePaint = new Paint();
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    private int mColor = Color.RED;
    private float mHue = 0f;
    private float mValue = 1f;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Selects the colour and moves the marker to its hue and value. The int is kept as given, so
     * getColor() returns it unchanged (alpha included) until the next touch.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mColor = color;
        mHue = hsv[0];
        mValue = hsv[2];
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(2 * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int)(256 * mDensity + 0.5f), widthMeasureSpec);
        int height = resolveSize((int)(192 * mDensity + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHuePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        // Black with rising alpha over the hues darkens them down to value 0.
        mValuePaint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, 0xff000000,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, mHuePaint);
        canvas.drawRect(0, 0, w, h, mValuePaint);
        float x = mHue * w / 360f;
        float y = (1f - mValue) * h;
        // White ring on dark colours, black ring on bright ones.
        mMarkerPaint.setColor(mValue < 0.5f ? Color.WHITE : Color.BLACK);
        canvas.drawCircle(x, y, 6 * mDensity, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                && getWidth() > 0 && getHeight() > 0) {
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            pick(event.getX(), event.getY());
        }
        return true;
    }

    // hue = 360 * x / w in [0, 360), value = 1 - y / h in [0, 1], saturation 1, opaque.
    private void pick(float x, float y) {
        float hue = Math.max(0f, Math.min(MAX_HUE, 360f * x / getWidth()));
        float value = Math.max(0f, Math.min(1f, 1f - y / getHeight()));
        mHue = hue;
        mValue = value;
        mColor = Color.HSVToColor(new float[] { hue, 1f, value });
        invalidate();
    }
}
