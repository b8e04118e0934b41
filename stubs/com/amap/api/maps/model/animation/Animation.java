// Stand-in for AMap's marker Animation (com.amap.api.maps.model.animation): how a marker's image moves. The AMap map
// renderer (native code) can't run here, so the map is a plain stand-in that shows markers as image views and
// plays the animation on them as a view animation; see ../../MapView.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {

    private final android.view.animation.Animation viewAnimation;

    Animation(android.view.animation.Animation viewAnimation) {
        this.viewAnimation = viewAnimation;
    }

    public void setDuration(long duration) {
        viewAnimation.setDuration(duration);
    }

    public long getDuration() {
        return viewAnimation.getDuration();
    }

    public void setInterpolator(Interpolator interpolator) {
        viewAnimation.setInterpolator(interpolator);
    }

    public Interpolator getInterpolator() {
        return viewAnimation.getInterpolator();
    }

    /** The same animation for a marker's view. */
    public android.view.animation.Animation getViewAnimation() {
        return viewAnimation;
    }
}
