/* Stand-in for android-wheel's adapter of a wheel's items (see WheelView): their count, and a view of one. */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
