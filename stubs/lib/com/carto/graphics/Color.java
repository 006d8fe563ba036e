/* Stand-in for the Carto mobile SDK: a colour, as an Android ARGB int. */
package com.carto.graphics;

public class Color {
    private final int argb;

    public Color(int argb) { this.argb = argb; }

    public int getARGB() { return argb; }
}
