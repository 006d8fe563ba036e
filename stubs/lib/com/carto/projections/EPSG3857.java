/* Stand-in for the Carto mobile SDK: the spherical Mercator projection the map works in, in metres. */
package com.carto.projections;

import com.carto.core.MapPos;

public class EPSG3857 extends Projection {
    private static final double R = 6378137.0;

    @Override
    public MapPos fromWgs84(MapPos wgs84) {
        double lat = Math.max(-85.0511, Math.min(85.0511, wgs84.getY()));
        return new MapPos(Math.toRadians(wgs84.getX()) * R, Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * R);
    }

    @Override
    public MapPos toWgs84(MapPos pos) {
        return new MapPos(Math.toDegrees(pos.getX() / R), Math.toDegrees(2 * Math.atan(Math.exp(pos.getY() / R)) - Math.PI / 2));
    }
}
