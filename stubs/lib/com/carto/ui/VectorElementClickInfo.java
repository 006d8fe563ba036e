/* Stand-in for the Carto mobile SDK: a tap on a vector element. */
package com.carto.ui;

import com.carto.vectorelements.VectorElement;

public class VectorElementClickInfo {
    private final VectorElement element;

    public VectorElementClickInfo(VectorElement element) { this.element = element; }

    public VectorElement getVectorElement() { return element; }
}
