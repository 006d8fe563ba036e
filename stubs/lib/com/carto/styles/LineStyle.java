/* Stand-in for the Carto mobile SDK: how a line is drawn. */
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyle {
    public final Color color;
    public final float width;

    LineStyle(Color color, float width) {
        this.color = color;
        this.width = width;
    }
}
