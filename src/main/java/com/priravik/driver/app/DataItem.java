package com.priravik.driver.app;

import java.util.ArrayList;
import java.util.List;

/** A value shared between screens; listeners hear when it is set or cleared. */
public class DataItem {
    public interface Listener {
        void onDataReady(DataItem data);

        void onDataCleared(DataItem data);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private Object value;

    public Object getValue() {
        return value;
    }

    /** A non-null value reports ready, null reports cleared. */
    public void setValue(Object value) {
        this.value = value;
        for (Listener listener : new ArrayList<>(listeners)) {
            if (value != null) {
                listener.onDataReady(this);
            } else {
                listener.onDataCleared(this);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
