/*
 * Shows a bitmap scaled to fit and centered inside the view, and covers the unused area on each
 * side with black bars sized to the image's drawn rectangle. Construction adds a full-size
 * ImageView and four edge views of zero thickness. When a bitmap of new dimensions arrives, a
 * one-shot pre-draw hook measures where the image landed, resizes the bars and reports the
 * rectangle to an optional listener. A bitmap with the same width and height as the previous one
 * keeps the existing bars and raises no event.
 */
package com.valbelia.maf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ThumbnailView extends RelativeLayout {

    private ImageView mImage;
    private View mLeft;
    private View mRight;
    private View mTop;
    private View mBottom;

    private Bitmap mBitmap;

    private EventListener mListener;
    
    /**
     * Receives the image's drawn rectangle in this view's coordinates, once per change of bitmap
     * size.
     */
    public interface EventListener {
        void onBoundsAvailable(Rect bounds);
    }

    public ThumbnailView(Context context) {
        super(context);
        init();
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }
    
    // The old bitmap can be dropped when a new bitmap is set
    public void setThumbnail(Bitmap bmp) {
        mImage.setImageBitmap(bmp);
        // Same-size bitmaps scale to the same rectangle, so the bars need no update; the first
        // call always takes the other branch because mBitmap starts null.
        if (mBitmap != null && mBitmap.getWidth() == bmp.getWidth()
                && mBitmap.getHeight() == bmp.getHeight()) {
            mBitmap = bmp;
        } else {
            mBitmap = bmp;
            //Add hooks to get an event when the bitmap is drawn to its
            //surface
            mImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Runs after layout, so the image matrix already reflects the FIT_CENTER
                    // scaling.
                    Rect rect = computeThumbnailBound();
                    // FIT_CENTER centers the image, so the right bar matches the left and the
                    // bottom matches the top.
                    setupBorder(rect.left, rect.left, rect.top, rect.top);
                    //Unhook yourself
                    mImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (mListener != null) {
                        mListener.onBoundsAvailable(rect);
                    }
                    // Returning true lets this frame draw.
                    return true;
                }

            });
        }
    }

    private void init() {
        mImage = new ImageView(getContext());
        mLeft = new View(getContext());
        mRight = new View(getContext());
        mTop = new View(getContext());
        mBottom = new View(getContext());

        mLeft.setBackgroundColor(Color.BLACK);
        mRight.setBackgroundColor(Color.BLACK);
        mTop.setBackgroundColor(Color.BLACK);
        mBottom.setBackgroundColor(Color.BLACK);

        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams iParams = new 
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        // Added first, so the four border views added after it draw over it.
        addView(mImage, iParams);

        //Create borders
        addView(mLeft);
        addView(mRight);
        addView(mTop);
        addView(mBottom);

        setupBorder(0, 0, 0, 0);
    }

    /**
     * Left and right are bar widths and top and bottom are bar heights, each bar pinned to its
     * parent edge; a value of 0 gives a bar of no size.
     */
    private void setupBorder(int left, int right, int top, int bottom) {
        RelativeLayout.LayoutParams lParams =
        new RelativeLayout.LayoutParams(left,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLeft.setLayoutParams(lParams);

        RelativeLayout.LayoutParams rParams =
        new RelativeLayout.LayoutParams(right,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRight.setLayoutParams(rParams);

        RelativeLayout.LayoutParams tParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    top);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTop.setLayoutParams(tParams);

        RelativeLayout.LayoutParams bParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    bottom);
        bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBottom.setLayoutParams(bParams);
    }

    //Find out what bounds the image has
    private Rect computeThumbnailBound() {
        //We'll get actual drawble bounds
        Rect imgBounds = mImage.getDrawable().getBounds();
        //Let's find out how the image is scaled
        Matrix m = mImage.getImageMatrix();
        float values[] = new float[9];
        m.getValues(values);
        // Only the scale entries are read; the translation entries are ignored and the offsets are
        // rebuilt from the view size instead.
        float yscale = values[Matrix.MSCALE_Y];
        float xscale = values[Matrix.MSCALE_X];

        //Use the scaled drawable size to find the bars on each side
        float yoffset = ((float)mImage.getHeight() -
                (float)imgBounds.height()*yscale) / 2;
        float xoffset = ((float)mImage.getWidth() -
                (float)imgBounds.width()*xscale) / 2;
        // Example: a 320x240 drawable in a 1080x1920 view scales by 3.375 to 1080x810, giving left
        // 0, top 555, right 1080, bottom 1365; the int casts truncate fractions.
        Rect rect = new Rect();
        rect.left = (int)xoffset;
        rect.top = (int)yoffset;
        rect.right = (int)(rect.left + imgBounds.width()*xscale);
        rect.bottom = (int)(rect.top + imgBounds.height()*yscale);

        return rect;
    }
}
