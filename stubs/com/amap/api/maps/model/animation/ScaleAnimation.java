// Stand-in for AMap's marker ScaleAnimation (com.amap.api.maps.model.animation): a marker's image grows or shrinks
// about its anchor (the middle of its bottom edge). See Animation.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        super(new android.view.animation.ScaleAnimation(fromX, toX, fromY, toY,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 1f));
    }
}
