/* Stand-in for the Carto mobile SDK: builds a line style. */
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyleBuilder {
    private Color color = new Color(0xFF000000);
    private float width = 4f;

    public void setColor(Color color) { this.color = color; }

    public void setWidth(float width) { this.width = width; }

    public LineStyle buildStyle() { return new LineStyle(color, width); }
}
