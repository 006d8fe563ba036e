/* Stand-in for the Carto mobile SDK: the layers of a map view, drawn in order. */
package com.carto.components;

import com.carto.layers.Layer;
import java.util.ArrayList;
import java.util.List;

public class Layers {
    private final List<Layer> layers = new ArrayList<>();
    private final Runnable onChange;

    public Layers(Runnable onChange) { this.onChange = onChange; }

    public void add(Layer layer) {
        layers.add(layer);
        layer.setRedrawListener(onChange);
        onChange.run();
    }

    public boolean remove(Layer layer) {
        boolean removed = layers.remove(layer);
        onChange.run();
        return removed;
    }

    public int count() { return layers.size(); }

    public Layer get(int index) { return layers.get(index); }
}
