/* Stand-in for the Carto mobile SDK: hears the map's events. */
package com.carto.ui;

public abstract class MapEventListener {
    public void onMapClicked(MapClickInfo clickInfo) {}

    public void onMapIdle() {}

    public void onMapMoved() {}

    public void onMapStable() {}
}
