/*
 * Feeds an adapter view with the zone-choice entries, one framework single-line row per entry
 * showing its name. The caller fills the public items list, and each bind reads it afresh. A
 * positive minimum height is applied to every row.
 */
package com.priravik.driver.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravik.driver.model.BindingItem;

import java.util.ArrayList;
import java.util.List;

/** The entries of the zone choice ({@link #items}: History, All zones, subzones, zones), each at least [minItemHeight] px high (-1: as it comes). */
public class ZoneAdapter<T extends Context> extends BaseAdapter {
    public final List<BindingItem> items = new ArrayList<>();
    private final T context;
    private final int minItemHeight;

    public ZoneAdapter(T context, int minItemHeight) {
        this.context = context;
        this.minItemHeight = minItemHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BindingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is cast straight to TextView because the single-line framework layout's
        // root is a TextView.
        TextView row = (TextView) (view != null ? view
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(items.get(position).name);
        // Zero or a negative value skips the call. The value is fixed per adapter, so recycled
        // rows never carry a different minimum.
        if (minItemHeight > 0) row.setMinHeight(minItemHeight);
        return row;
    }
}
