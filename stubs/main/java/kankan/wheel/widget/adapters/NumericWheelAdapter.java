/*
 * Stand-in for the android-wheel numeric adapter (kankan.wheel.widget.adapters.NumericWheelAdapter),
 * which no registry serves: the items are the numbers min..max, shown as text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMinValue;
    private final int mMaxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, mMaxValue - mMinValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(mMinValue + index);
    }
}
