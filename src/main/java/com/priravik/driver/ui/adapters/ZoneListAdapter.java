package com.priravik.driver.ui.adapters;

import android.content.ClipData;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.priravik.driver.R;
import com.priravik.driver.model.Zone;

import java.util.List;
import java.util.Set;

/**
 * The zones (or order lists) being put in order. Unless locked or loading, a long press on a row
 * starts dragging it (its position is the drag's local state) where drag is allowed; a drop moves
 * it ({@link #move}). While the destination filter is active the rows show a check, and a
 * selectable row's press adds its name to the filter or takes it out.
 */
public class ZoneListAdapter<T extends Context> extends BaseAdapter {
    /** The drag mode the screen's drag listeners handle. */
    public static final int DRAG_MODE = 1;

    private final T context;
    private final List<Zone> items;
    private final Set<String> filter;
    private final int mode;
    private final boolean dragAllowed;
    private boolean locked;
    private boolean loading;
    private boolean filterActive;
    private boolean selectable;

    public ZoneListAdapter(T context, List<Zone> items, Set<String> filter, int mode, boolean dragAllowed) {
        this.context = context;
        this.items = items;
        this.filter = filter;
        this.mode = mode;
        this.dragAllowed = dragAllowed;
    }

    /** The same adapter over another list. */
    public ZoneListAdapter(ZoneListAdapter<T> other, List<Zone> items) {
        this(other.context, items, other.filter, other.mode, other.dragAllowed);
        locked = other.locked;
        filterActive = other.filterActive;
        selectable = other.selectable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setFilterActive(boolean active) {
        filterActive = active;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    /** Moves the row at [from] to [to]; false when either is outside the list or rows are locked. */
    public boolean move(int from, int to) {
        if (locked || loading || from < 0 || to < 0 || from >= items.size() || to >= items.size()) return false;
        items.add(to, items.remove(from));
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Zone getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CheckedTextView row = (CheckedTextView) (view != null ? view
                : LayoutInflater.from(context).inflate(R.layout.item_manage_zone, parent, false));
        final Zone zone = items.get(position);
        row.setText(zone.name);
        row.setChecked(filterActive && filter.contains(zone.name));
        if (filterActive) {
            row.setCheckMarkDrawable(row.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        } else {
            row.setCheckMarkDrawable((android.graphics.drawable.Drawable) null);
        }
        row.setEnabled(!loading);
        row.setOnClickListener(filterActive && selectable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filter.remove(zone.name)) filter.add(zone.name);
                notifyDataSetChanged();
            }
        } : null);
        row.setClickable(filterActive && selectable);
        row.setOnLongClickListener(dragAllowed && !locked ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return v.startDragAndDrop(ClipData.newPlainText("zone", zone.name), new View.DragShadowBuilder(v), position, 0);
            }
        } : null);
        return row;
    }
}
