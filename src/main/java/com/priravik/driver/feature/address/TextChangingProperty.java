/*
 * An observable boolean behind TextChangingWatcher's typing flag. It acts only when the value
 * flips, calling onTextChanging when typing starts and notifyRequest when the one-second pause
 * ends.
 */
package com.priravik.driver.feature.address;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class TextChangingProperty extends ObservableProperty<Object> {
    final SearchBarView.TextChangingWatcher watcher;
    final Object initialValue;

    @Override
    protected void afterChange(KProperty<?> property, Object oldValue, Object newValue) {
        boolean changing = (Boolean) newValue;
        // Setting the same value again does nothing, so repeated edits within one pause call
        // onTextChanging only once. The callback is skipped if its weak reference was cleared.
        if (((Boolean) oldValue).booleanValue() != changing) {
            SearchCallback callback = (SearchCallback) SearchBarView.TextChangingWatcher.access$getCallbackRef$p(this.watcher).get();
            if (callback != null) {
                if (changing) {
                    callback.onTextChanging();
                } else {
                    callback.notifyRequest();
                }
            }
        }

    }

    public TextChangingProperty(Object initialValue, Object superInitialValue, SearchBarView.TextChangingWatcher watcher) {
        super(superInitialValue);
        this.initialValue = initialValue;
        this.watcher = watcher;
    }
}
