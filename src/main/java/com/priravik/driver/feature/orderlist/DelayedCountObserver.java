/*
 * Observes a numeric LiveData count and defers handling it: each change posts a CountUpdateTask,
 * carrying the count and this observer, to the fragment's main-looper handler to run 1500 ms
 * later.
 */
package com.priravik.driver.feature.orderlist;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

public final class DelayedCountObserver<T> implements Observer<T> {
    /**
     * Kept so the posted task, which receives this observer, has the fragment, list and adapter at
     * hand.
     */
    final OrderListFragment fragment;
    final RecyclerView recyclerView;
    final OrderListAdapter adapter;

    public DelayedCountObserver(OrderListFragment fragment, RecyclerView recyclerView, OrderListAdapter adapter) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(T value) {
        // A null value throws NullPointerException here and a non-Number throws
        // ClassCastException.
        int intValue = ((Number) value).intValue();
        OrderListFragment.handlerOf(this.fragment).postDelayed(new CountUpdateTask(intValue, this), 1500L);
    }
}
