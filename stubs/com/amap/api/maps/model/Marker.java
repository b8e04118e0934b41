// Stand-in for AMap's Marker (com.amap.api.maps.model): a pin on the map. The AMap map renderer (native code) can't
// run here, so the map is a plain stand-in that shows each marker as an image view at its place; see ../MapView.
package com.amap.api.maps.model;

import android.widget.ImageView;

import com.amap.api.maps.model.animation.Animation;

public final class Marker {

    private final LatLng position;
    private final ImageView view;
    private final Runnable onRemove;
    private BitmapDescriptor icon;
    private Object object;
    private Animation animation;

    /** Made by AMap.addMarker: shown by view; onRemove takes it off the map. */
    public Marker(MarkerOptions options, ImageView view, Runnable onRemove) {
        this.position = options.getPosition();
        this.view = view;
        this.onRemove = onRemove;
        setIcon(options.getIcon());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (icon != null) {
            icon.showIn(view);
        }
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        view.startAnimation(animation.getViewAnimation());
        return true;
    }

    /** The view that shows this marker on the map. */
    public ImageView getView() {
        return view;
    }

    public void remove() {
        onRemove.run();
    }
}
