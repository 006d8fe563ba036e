/*
 * Stateless zero-argument function that always returns OrderListViewModelFactory.INSTANCE;
 * OrderListActivity uses its shared INSTANCE as the factory producer for its lazy
 * OrderListViewModel.
 */
package com.priravik.driver.feature.orderlist;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultFactorySingleton extends Lambda<ViewModelProvider.Factory>
        implements Function0<ViewModelProvider.Factory> {
    public static final DefaultFactorySingleton INSTANCE = new DefaultFactorySingleton();

    DefaultFactorySingleton() {
        super(0);
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return OrderListViewModelFactory.INSTANCE;
    }
}
