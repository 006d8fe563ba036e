package com.priravik.driver.util.drag;

import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.priravik.driver.ui.adapters.ZoneListAdapter;

/**
 * Drops a dragged row of a zone list or grid (the drag's local state is the row's position) on
 * the row under the drop point. [acceptAll]: takes every drag, not only those with a local
 * position; [highlight]: the view is marked while a drag is over it.
 */
public class ZoneDragListener implements View.OnDragListener {
    private final ZoneListAdapter<?> adapter;
    private final int mode;
    private final boolean acceptAll;
    private final boolean highlight;

    public ZoneDragListener(ZoneListAdapter<?> adapter, int mode, boolean acceptAll, boolean highlight) {
        this.adapter = adapter;
        this.mode = mode;
        this.acceptAll = acceptAll;
        this.highlight = highlight;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return mode == ZoneListAdapter.DRAG_MODE && (acceptAll || event.getLocalState() instanceof Integer);
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                if (highlight) view.setActivated(event.getAction() == DragEvent.ACTION_DRAG_ENTERED);
                return true;
            case DragEvent.ACTION_DROP:
                if (!(event.getLocalState() instanceof Integer) || !(view instanceof AbsListView)) return false;
                int to = ((AbsListView) view).pointToPosition((int) event.getX(), (int) event.getY());
                return to != AdapterView.INVALID_POSITION && adapter.move((Integer) event.getLocalState(), to);
            default:
                return true;
        }
    }
}
