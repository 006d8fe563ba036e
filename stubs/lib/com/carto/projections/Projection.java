/* Stand-in for the Carto mobile SDK: a map projection, to and from WGS84 (x longitude, y latitude). */
package com.carto.projections;

import com.carto.core.MapPos;

public abstract class Projection {
    public abstract MapPos fromWgs84(MapPos wgs84);

    public abstract MapPos toWgs84(MapPos pos);
}
