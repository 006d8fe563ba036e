/*
 * Stateless zero-argument function returning OrderListViewModelFactory.INSTANCE; OrderListFragment
 * passes its INSTANCE as factory producer, so the fragment's view model is built by the same
 * factory that OrderListActivity's uses.
 */
package com.priravik.driver.feature.orderlist;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FragmentDefaultFactorySingleton extends Lambda<ViewModelProvider.Factory>
        implements Function0<ViewModelProvider.Factory> {
    public static final FragmentDefaultFactorySingleton INSTANCE = new FragmentDefaultFactorySingleton();

    FragmentDefaultFactorySingleton() {
        super(0);
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return OrderListViewModelFactory.INSTANCE;
    }
}
