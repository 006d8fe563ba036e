/* Stand-in for the Carto mobile SDK: a marker at a position, with its style. */
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.styles.MarkerStyle;

public class Marker extends VectorElement {
    private MapPos pos;
    private MarkerStyle style;

    public Marker(MapPos pos, MarkerStyle style) {
        this.pos = pos;
        this.style = style;
    }

    public MapPos getPos() { return pos; }

    public void setPos(MapPos pos) { this.pos = pos; }

    public MarkerStyle getStyle() { return style; }

    public void setStyle(MarkerStyle style) { this.style = style; }
}
