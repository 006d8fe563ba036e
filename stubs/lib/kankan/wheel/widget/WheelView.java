/*
 * Stand-in for the android-wheel library (kankan.wheel.widget), which no registry serves: the
 * members the app calls. The wheel shows its adapter's item at the current index; a drag up or
 * down by an item's height (or a tap on the lower or upper half) turns it by one, wrapping round
 * when cyclic, and each change is told to the changing listeners. No 3D drawing or fling.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends FrameLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        currentItem = 0;
        show();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Turns the wheel to [index] (wrapped round when cyclic, else kept in range). */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) return;
        int item = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        if (item == currentItem) return;
        int old = currentItem;
        currentItem = item;
        show();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, item);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** The fork's flag for the right-hand divider, which this plain wheel does not draw. */
    public void setDisableRightBorder(boolean disable) {
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /** Shows the adapter's view of the current item again (after its data changed). */
    public void invalidateWheel(boolean clearCaches) {
        show();
    }

    private void show() {
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) addView(viewAdapter.getItem(currentItem, old, this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) downY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float step = Math.max(1, getHeight());
            int by = Math.round((downY - event.getY()) / step);
            if (by == 0) by = event.getY() > getHeight() / 2f ? 1 : -1;
            setCurrentItem(currentItem + by);
        }
        return true;
    }
}
