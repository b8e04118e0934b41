// Stand-in for AMap's MapView (com.amap.api.maps): the view that shows a map (getMap). The AMap map renderer (native
// code and GL) can't run here: this plain FrameLayout draws no tiles; it shows each marker as an image view at its
// place (anchored at the middle of its bottom edge), draws the lines, and passes taps to the map's click listeners.
// The map is "loaded" (OnMapLoadedListener) once the view is on screen. The camera is kept across
// onSaveInstanceState / onCreate; the other lifecycle calls have nothing to do here.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * Keeps one AMap whose camera and projection decide where marker views and line segments land;
 * each layout pass re-places every marker view and invalidates, so onDraw redraws the lines for
 * the current camera.
 */
public class MapView extends FrameLayout {

    private static final String KEY_CAMERA_TARGET = "map_view_camera_target";
    private static final String KEY_CAMERA_ZOOM = "map_view_camera_zoom";

    private final AMap map = new AMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_TARGET)) {
            LatLng target = savedInstanceState.getParcelable(KEY_CAMERA_TARGET);
            map.restoreCamera(new CameraPosition(target, savedInstanceState.getFloat(KEY_CAMERA_ZOOM)));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable(KEY_CAMERA_TARGET, map.getCameraPosition().target);
            outState.putFloat(KEY_CAMERA_ZOOM, map.getCameraPosition().zoom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    map.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is read, as a tap at that point, and every event is consumed; drags and
        // pinches never move the camera in this stub, unlike AMap's map, which pans and zooms on
        // touch gestures.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.onMapTapped(map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Polyline line : map.getPolylines()) {
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                Point from = projection.toScreenLocation(points.get(i - 1));
                Point to = projection.toScreenLocation(points.get(i));
                canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
            }
        }
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    ImageView addMarkerView() {
        ImageView markerView = new ImageView(getContext());
        addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        return markerView;
    }

    void placeMarkers() {
        Projection projection = map.getProjection();
        for (Marker marker : map.markers()) {
            Point point = projection.toScreenLocation(marker.getPosition());
            View markerView = marker.getView();
            markerView.setTranslationX(point.x - markerView.getWidth() / 2f);
            markerView.setTranslationY(point.y - markerView.getHeight());
        }
        invalidate();
    }
}
