/* Stand-in for the Carto mobile SDK: how a marker is drawn. */
package com.carto.styles;

import com.carto.graphics.Bitmap;
import com.carto.graphics.Color;

public class MarkerStyle {
    public final Bitmap bitmap;
    public final Color color;
    public final float size;

    MarkerStyle(Bitmap bitmap, Color color, float size) {
        this.bitmap = bitmap;
        this.color = color;
        this.size = size;
    }

    public Bitmap getBitmap() { return bitmap; }

    public float getSize() { return size; }
}
