// Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): the image of a marker, from a drawable resource
// or drawn from a view. The AMap map renderer (native code) can't run here, so the map is a plain stand-in that
// shows markers as image views; see ../MapView.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource it was made from; 0 if drawn from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The image drawn from a view; null if made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Shows this image in a view (the stand-in map's marker views). */
    public void showIn(ImageView view) {
        if (resourceId != 0) {
            view.setImageResource(resourceId);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
