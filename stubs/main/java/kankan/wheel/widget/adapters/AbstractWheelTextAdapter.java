/*
 * Stand-in for the android-wheel text adapter (kankan.wheel.widget.adapters.AbstractWheelTextAdapter),
 * which no registry serves: each item is a TextView showing getItemText(index), styled by
 * configureTextView() with the adapter's text colour and gravity.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected final Context context;

    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mTextGravity = Gravity.CENTER;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setTextGravity(int textGravity) {
        mTextGravity = textGravity;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = new TextView(context);
        configureTextView(index, view);
        return view;
    }

    /**
     * Sets the item's text, colour, gravity and default size. Subclasses may override it to style
     * the view further, calling this first.
     */
    protected void configureTextView(int index, TextView view) {
        CharSequence text = getItemText(index);
        view.setText(text != null ? text : "");
        view.setTextColor(mTextColor);
        view.setGravity(mTextGravity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        view.setLines(1);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding * 2, padding, padding * 2, padding);
    }
}
