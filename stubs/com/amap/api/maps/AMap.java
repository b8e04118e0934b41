// Stand-in for AMap's AMap (com.amap.api.maps): the map a MapView shows, with its camera, markers, lines, settings
// and listeners. The AMap map renderer (native code) can't run here: this plain map keeps what is put on it and
// where its camera is (it starts on Beijing at zoom 10, as the renderer does; zoom runs from 3 to 19), and its
// MapView shows the markers as image views and draws the lines. A camera move is at once; onCameraChange is told
// then and onCameraChangeFinish right after, on the main thread. For tests: getMapScreenMarkers (the markers in
// view), getPolylines; a tap on a marker's view or on the map reaches the click listeners.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private boolean mapCustomEnable;
    private String customMapStylePath;

    AMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, view.mapWidth(), view.mapHeight());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.mapWidth(), view.mapHeight());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        view.placeMarkers();
        final OnCameraChangeListener listener = cameraChangeListener;
        final CameraPosition position = camera;
        if (listener != null) {
            listener.onCameraChange(position);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChangeFinish(position);
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        // The move happens at once, with no animation. In AMap the camera moves over a span of
        // time, and the finish callback comes when it arrives.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView markerView = view.addMarkerView();
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, markerView, new Runnable() {
            @Override
            public void run() {
                if (markers.remove(added[0])) {
                    view.removeView(added[0].getView());
                }
            }
        });
        final Marker marker = added[0];
        markerView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (markerClickListener != null) {
                    // The listener's boolean result is ignored here. In AMap, a false result lets
                    // the map also carry out its own marker handling.
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markers.add(marker);
        view.placeMarkers();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] added = new Polyline[1];
        added[0] = new Polyline(options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(added[0]);
                view.invalidate();
            }
        });
        polylines.add(added[0]);
        view.invalidate();
        return added[0];
    }

    /** The markers whose place is in view. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> inView = new ArrayList<>();
        for (Marker marker : markers) {
            if (bounds.contains(marker.getPosition())) {
                inView.add(marker);
            }
        }
        return inView;
    }

    /** The lines on the map. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    List<Marker> markers() {
        return markers;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMapCustomEnable(boolean enable) {
        mapCustomEnable = enable;
    }

    public boolean isMapCustomEnable() {
        return mapCustomEnable;
    }

    public void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public String getCustomMapStylePath() {
        return customMapStylePath;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    void onMapTapped(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void onMapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }
}
