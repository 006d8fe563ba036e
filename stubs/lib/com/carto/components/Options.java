/* Stand-in for the Carto mobile SDK: the map view's options. */
package com.carto.components;

import com.carto.graphics.Bitmap;
import com.carto.graphics.Color;
import com.carto.projections.EPSG3857;
import com.carto.projections.Projection;

public class Options {
    private final Projection baseProjection = new EPSG3857();
    private Color clearColor = new Color(0xFFFFFFFF);
    private Bitmap backgroundBitmap;
    private boolean userInput = true;

    public Projection getBaseProjection() { return baseProjection; }

    public void setClearColor(Color color) { clearColor = color; }

    public Color getClearColor() { return clearColor; }

    public void setBackgroundBitmap(Bitmap bitmap) { backgroundBitmap = bitmap; }

    public Bitmap getBackgroundBitmap() { return backgroundBitmap; }

    /** Without user input the map ignores pans and taps. */
    public void setUserInput(boolean enabled) { userInput = enabled; }

    public boolean isUserInput() { return userInput; }
}
