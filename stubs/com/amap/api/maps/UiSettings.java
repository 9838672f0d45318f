/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.maps;

public class UiSettings {
    /**
     * Settings are ignored here, unlike AMap.
     */
    public void setMyLocationButtonEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
}
