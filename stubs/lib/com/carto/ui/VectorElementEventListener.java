/* Stand-in for the Carto mobile SDK: hears taps on a vector layer's elements. */
package com.carto.ui;

public abstract class VectorElementEventListener {
    /** True when the tap was handled. */
    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) { return false; }
}
