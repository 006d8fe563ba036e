/* Stand-in for the Carto mobile SDK (not served by any registry): a map position, x/y in the map's projection. */
package com.carto.core;

public class MapPos {
    private final double x;
    private final double y;

    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    @Override
    public String toString() { return "MapPos(" + x + ", " + y + ")"; }
}
