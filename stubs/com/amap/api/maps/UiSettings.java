// Stand-in for AMap's UiSettings (com.amap.api.maps): which controls the map shows. The AMap map renderer (native
// code) can't run here, so the map is a plain stand-in that only keeps these settings; see MapView.
package com.amap.api.maps;

public final class UiSettings {

    private boolean compassEnabled;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
