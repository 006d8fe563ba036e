/* Stand-in for the Carto mobile SDK: a layer of vector elements (markers, lines) from a data source; taps on its markers go to its listener. */
package com.carto.layers;

import com.carto.datasources.LocalVectorDataSource;
import com.carto.ui.VectorElementEventListener;

public class VectorLayer extends Layer {
    private final LocalVectorDataSource dataSource;
    private VectorElementEventListener listener;

    public VectorLayer(LocalVectorDataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.setChangeListener(this::redraw);
    }

    public LocalVectorDataSource getDataSource() { return dataSource; }

    public void setVectorElementEventListener(VectorElementEventListener listener) { this.listener = listener; }

    public VectorElementEventListener getVectorElementEventListener() { return listener; }
}
