/* Stand-in for the Carto mobile SDK: vector elements kept in memory. */
package com.carto.datasources;

import com.carto.projections.Projection;
import com.carto.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.List;

public class LocalVectorDataSource {
    private final Projection projection;
    private final List<VectorElement> elements = new ArrayList<>();
    private Runnable onChange;

    public LocalVectorDataSource(Projection projection) { this.projection = projection; }

    public Projection getProjection() { return projection; }

    public void setChangeListener(Runnable onChange) { this.onChange = onChange; }

    public void add(VectorElement element) {
        elements.add(element);
        changed();
    }

    public boolean remove(VectorElement element) {
        boolean removed = elements.remove(element);
        changed();
        return removed;
    }

    public void clear() {
        elements.clear();
        changed();
    }

    public List<VectorElement> getAll() { return new ArrayList<>(elements); }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}
