/*
 * Keeps its own list of BindingItems, which isChanged compares against and update replaces or
 * extends. getView shows each item's value in a one-line platform row. update does not notify the
 * list, so rows refresh only when the caller then notifies the adapter.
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
import java.util.Arrays;
import java.util.List;

/** The orders of a zone as rows (the order's text, its value). */
public class OrdersAdapter<T extends Context> extends BaseAdapter {
    private final T context;
    private final List<BindingItem> items = new ArrayList<>();

    public OrdersAdapter(T context) {
        this.context = context;
    }

    /** Whether [orders] differ from the rows shown (other orders, or other order keys). */
    public boolean isChanged(BindingItem[] orders) {
        // A null array counts as empty, so null against no rows reports no change.
        int count = orders == null ? 0 : orders.length;
        if (count != items.size()) return true;
        for (int i = 0; i < count; i++) {
            String key = orders[i] == null ? null : orders[i].key;
            // Keys are compared position by position, with null allowed on the new side. The same
            // keys in another order count as changed, and values are not compared.
            if (key == null ? items.get(i).key != null : !key.equals(items.get(i).key)) return true;
        }
        return false;
    }

    /** Shows [orders] instead ([replace]) or after the rows shown. */
    public void update(BindingItem[] orders, boolean replace) {
        if (replace) items.clear();
        if (orders != null) items.addAll(Arrays.asList(orders));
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
        // A recycled row is reused as is. The cast holds because rows are inflated only from
        // simple_list_item_1, whose root is a TextView.
        TextView row = (TextView) (view != null ? view
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(items.get(position).value);
        return row;
    }
}
