/*
 * Stand-in for the android-wheel widget (kankan.wheel.widget.WheelView), which no registry serves:
 * a vertical ScrollView holding one TextView per adapter item. The current item has a highlighted
 * background (and a frame, the "center rect", when setShowCenterRect(true)) and is scrolled to the
 * middle of the view; a tap on an item makes it current. No wheel physics, no animation.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends ScrollView {

    private static final int CURRENT_ITEM_BACKGROUND = 0x4033B5E5;
    private static final int CENTER_RECT_COLOR = 0xFF33B5E5;

    private final LinearLayout mItems;
    private final Paint mCenterRectPaint = new Paint();
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private boolean mShowCenterRect;
    private boolean mScrollPending;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCenterRectPaint.setStyle(Paint.Style.STROKE);
        mCenterRectPaint.setColor(CENTER_RECT_COLOR);
        mCenterRectPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        setVerticalScrollBarEnabled(false);
        setWillNotDraw(false);
    }

    public void setShowCenterRect(boolean showCenterRect) {
        mShowCenterRect = showCenterRect;
        invalidate();
    }

    /**
     * Replaces the items with the adapter's; the current item is kept, clamped to the new range.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mItems.removeAllViews();
        int count = getItemsCount();
        for (int i = 0; i < count; i += 1) {
            View item = adapter.getItem(i, mItems);
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index, true);
                }
            });
            mItems.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(mCurrentItem, count - 1));
        updateCurrentItem();
    }

    /**
     * Makes the item at index current; an index outside the items is clamped to the first or last
     * item. Nothing happens without items. animated is ignored.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mCurrentItem = Math.max(0, Math.min(index, count - 1));
        updateCurrentItem();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void updateCurrentItem() {
        for (int i = 0; i < mItems.getChildCount(); i += 1) {
            View item = mItems.getChildAt(i);
            item.setSelected(i == mCurrentItem);
            if (i == mCurrentItem) {
                item.setBackgroundColor(CURRENT_ITEM_BACKGROUND);
            } else {
                item.setBackground(null);
            }
        }
        if (isLaidOut() && !isLayoutRequested()) {
            scrollToCurrentItem();
        } else {
            mScrollPending = true;
        }
        invalidate();
    }

    /** Scrolls so that the current item sits in the middle of the view. */
    private void scrollToCurrentItem() {
        mScrollPending = false;
        View item = mItems.getChildAt(mCurrentItem);
        if (item == null) {
            return;
        }
        int itemCenter = mItems.getTop() + item.getTop() + item.getHeight() / 2;
        scrollTo(0, Math.max(0, itemCenter - getHeight() / 2));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed || mScrollPending) {
            scrollToCurrentItem();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mShowCenterRect) {
            return;
        }
        View item = mItems.getChildAt(mCurrentItem);
        if (item == null) {
            return;
        }
        // The canvas is in content coordinates (already scrolled), like the children.
        float half = mCenterRectPaint.getStrokeWidth() / 2;
        float left = mItems.getLeft() + item.getLeft() + half;
        float top = mItems.getTop() + item.getTop() + half;
        canvas.drawRect(left, top, left + item.getWidth() - 2 * half,
                top + item.getHeight() - 2 * half, mCenterRectPaint);
    }
}
