/*
 * Gives ViewModelLazy the activity's ViewModelStore through a zero-argument function, so view
 * models are kept in and reused from the store the activity owns.
 */
package com.quararo.support;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override
    public final ViewModelStore invoke() {
        // The store is read from the activity on each invoke.
        ViewModelStore store = this.activity.getViewModelStore();
        return store;
    }
}
