/* Stand-in for the Carto mobile SDK: a map layer. */
package com.carto.layers;

public abstract class Layer {
    private boolean visible = true;
    private Runnable redraw;

    public void setRedrawListener(Runnable redraw) { this.redraw = redraw; }

    protected void redraw() {
        if (redraw != null) redraw.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw();
    }

    public boolean isVisible() { return visible; }
}
