/* Stand-in for the Carto mobile SDK: a tap on the map, at a position in the map's projection. */
package com.carto.ui;

import com.carto.core.MapPos;

public class MapClickInfo {
    private final MapPos clickPos;

    public MapClickInfo(MapPos clickPos) { this.clickPos = clickPos; }

    public MapPos getClickPos() { return clickPos; }
}
