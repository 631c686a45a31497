/*
 * Stand-in for the android-wheel adapter type (kankan.wheel.widget.adapters), which no registry
 * serves: what WheelView needs from an adapter, the item count and one view per item.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Returns a new view showing the item at index, for the given parent.
     */
    View getItem(int index, ViewGroup parent);
}
