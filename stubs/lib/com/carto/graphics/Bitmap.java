/* Stand-in for the Carto mobile SDK: the renderer's bitmap, holding the Android bitmap it was made from. */
package com.carto.graphics;

public class Bitmap {
    final android.graphics.Bitmap source;

    public Bitmap(android.graphics.Bitmap source) { this.source = source; }

    public long getWidth() { return source.getWidth(); }

    public long getHeight() { return source.getHeight(); }
}
