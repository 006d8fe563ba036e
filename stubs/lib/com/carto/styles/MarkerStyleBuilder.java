/* Stand-in for the Carto mobile SDK: builds a marker style. */
package com.carto.styles;

import com.carto.graphics.Bitmap;
import com.carto.graphics.Color;

public class MarkerStyleBuilder {
    private Bitmap bitmap;
    private Color color = new Color(0xFFFFFFFF);
    private float size = 20f;

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

    public void setColor(Color color) { this.color = color; }

    public void setSize(float size) { this.size = size; }

    /**
     * Ignored here, as are orientation and anchor; Carto's built style keeps them.
     */
    public void setScalingMode(BillboardScaling mode) {}

    public void setOrientationMode(BillboardOrientation mode) {}

    public void setAnchorPoint(float x, float y) {}

    public MarkerStyle buildStyle() { return new MarkerStyle(bitmap, color, size); }
}
