/* Stand-in for the Carto mobile SDK: a line through positions (a route). */
package com.carto.vectorelements;

import com.carto.core.MapPosVector;
import com.carto.styles.LineStyle;

public class Line extends VectorElement {
    private final MapPosVector poses;
    private final LineStyle style;

    public Line(MapPosVector poses, LineStyle style) {
        this.poses = poses;
        this.style = style;
    }

    public MapPosVector getPoses() { return poses; }

    public LineStyle getStyle() { return style; }
}
