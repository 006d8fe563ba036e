/*
 * Stand-in for the Carto mobile SDK's map view (a renderer; the SDK is not served by any registry).
 * A plain View: it keeps the camera (focus position in the base projection, zoom), the layers and
 * the event listener. A one-finger drag pans the map (onMapMoved, then onMapIdle and onMapStable on
 * release), a tap goes to the tapped marker's layer listener or else to onMapClicked, and camera
 * calls report onMapMoved and onMapStable. It draws the background colour, lines and markers as
 * plain shapes; there are no tiles.
 */
package com.carto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.carto.components.Layers;
import com.carto.components.Options;
import com.carto.core.MapPos;
import com.carto.core.ScreenPos;
import com.carto.layers.VectorLayer;
import com.carto.vectorelements.Line;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.VectorElement;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;

public class MapView extends View {
    /** Metres per pixel at zoom 0 in spherical Mercator. */
    private static final double WORLD_RESOLUTION = 156543.034;
    private static final float TAP_SLOP = 12f;
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    private final Options options = new Options();
    private final Layers layers = new Layers(this::postInvalidate);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapEventListener mapEventListener;
    private MapPos focusPos = new MapPos(0, 0);
    private float zoom = 12f;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Options getOptions() { return options; }

    public Layers getLayers() { return layers; }

    public void setMapEventListener(MapEventListener listener) { mapEventListener = listener; }

    public MapEventListener getMapEventListener() { return mapEventListener; }

    public MapPos getFocusPos() { return focusPos; }

    public float getZoom() { return zoom; }

    /**
     * durationSeconds is ignored and the camera jumps at once, where Carto animates over that
     * time; setZoom below does the same.
     */
    public void setFocusPos(MapPos pos, float durationSeconds) {
        focusPos = pos;
        cameraChanged();
    }

    public void setZoom(float zoom, float durationSeconds) {
        this.zoom = Math.max(0f, Math.min(24f, zoom));
        cameraChanged();
    }

    public void zoom(float delta, float durationSeconds) { setZoom(zoom + delta, durationSeconds); }

    public ScreenPos mapToScreen(MapPos pos) {
        double resolution = resolution();
        return new ScreenPos((float) (getWidth() / 2.0 + (pos.getX() - focusPos.getX()) / resolution),
                (float) (getHeight() / 2.0 - (pos.getY() - focusPos.getY()) / resolution));
    }

    public MapPos screenToMap(ScreenPos pos) {
        double resolution = resolution();
        return new MapPos(focusPos.getX() + (pos.getX() - getWidth() / 2.0) * resolution,
                focusPos.getY() - (pos.getY() - getHeight() / 2.0) * resolution);
    }

    /** The renderer's frame callback; here called from each draw. */
    public void onDrawFrame(GL10 gl) {}

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawFrame(GL);
        // The background bitmap set in Options is never drawn here, unlike Carto, which draws it
        // where there are no tiles.
        canvas.drawColor(options.getClearColor().getARGB());
        for (int i = 0; i < layers.count(); i++) {
            if (!(layers.get(i) instanceof VectorLayer) || !layers.get(i).isVisible()) continue;
            for (VectorElement element : ((VectorLayer) layers.get(i)).getDataSource().getAll()) {
                if (!element.isVisible()) continue;
                if (element instanceof Line) drawLine(canvas, (Line) element);
                // Every marker is drawn as a fixed 10-pixel circle in its style colour made
                // opaque, ignoring the style's bitmap and size, which Carto renders.
                if (element instanceof Marker) {
                    ScreenPos p = mapToScreen(((Marker) element).getPos());
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(((Marker) element).getStyle() == null ? 0xFF3060C0 : 0xFF000000 | ((Marker) element).getStyle().color.getARGB());
                    canvas.drawCircle(p.getX(), p.getY(), 10f, paint);
                }
            }
        }
    }

    private void drawLine(Canvas canvas, Line line) {
        Path path = new Path();
        for (int i = 0; i < line.getPoses().size(); i++) {
            ScreenPos p = mapToScreen(line.getPoses().get(i));
            if (i == 0) path.moveTo(p.getX(), p.getY()); else path.lineTo(p.getX(), p.getY());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getStyle() == null ? 4f : line.getStyle().width);
        paint.setColor(line.getStyle() == null ? 0xFF000000 : line.getStyle().color.getARGB());
        canvas.drawPath(path, paint);
    }

    /**
     * Only a one-finger pan and a tap are handled here, unlike Carto, whose map also zooms and
     * rotates with pinch and two-finger gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!options.isUserInput()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) < TAP_SLOP) return true;
                dragging = true;
                double resolution = resolution();
                focusPos = new MapPos(focusPos.getX() - (event.getX() - lastX) * resolution, focusPos.getY() + (event.getY() - lastY) * resolution);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (mapEventListener != null) mapEventListener.onMapMoved();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (mapEventListener != null) {
                        mapEventListener.onMapIdle();
                        mapEventListener.onMapStable();
                    }
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The hit test is a fixed 24-pixel radius around the marker centre, not the marker's drawn
     * bitmap as in Carto.
     */
    private void tap(float x, float y) {
        for (int i = layers.count() - 1; i >= 0; i--) {
            if (!(layers.get(i) instanceof VectorLayer)) continue;
            VectorLayer layer = (VectorLayer) layers.get(i);
            if (layer.getVectorElementEventListener() == null || !layer.isVisible()) continue;
            for (VectorElement element : layer.getDataSource().getAll()) {
                if (!(element instanceof Marker) || !element.isVisible()) continue;
                ScreenPos p = mapToScreen(((Marker) element).getPos());
                if (Math.hypot(p.getX() - x, p.getY() - y) <= 2 * TAP_SLOP
                        && layer.getVectorElementEventListener().onVectorElementClicked(new VectorElementClickInfo(element))) {
                    return;
                }
            }
        }
        if (mapEventListener != null) mapEventListener.onMapClicked(new MapClickInfo(screenToMap(new ScreenPos(x, y))));
    }

    private double resolution() { return WORLD_RESOLUTION / Math.pow(2, zoom); }

    private void cameraChanged() {
        invalidate();
        if (mapEventListener != null) {
            mapEventListener.onMapMoved();
            mapEventListener.onMapStable();
        }
    }
}
