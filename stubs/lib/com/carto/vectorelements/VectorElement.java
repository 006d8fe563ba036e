/* Stand-in for the Carto mobile SDK: an element of a vector layer, with string metadata. */
package com.carto.vectorelements;

import java.util.HashMap;
import java.util.Map;

public abstract class VectorElement {
    private final Map<String, String> metaData = new HashMap<>();
    private boolean visible = true;

    public void setMetaDataElement(String key, String value) { metaData.put(key, value); }

    public String getMetaDataElement(String key) { return metaData.get(key); }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }
}
