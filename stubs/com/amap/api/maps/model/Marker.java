/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/** A marker the map keeps; its info window is the view the map's InfoWindowAdapter gives. */
public class Marker {
    private final AMap map;
    private LatLng position;
    private final String title;
    private Object object;
    private View infoWindow;

    /**
     * Keeps only position and title; AMap's marker also shows the options' icon and snippet.
     */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public void setAutoOverturnInfoWindow(boolean overturn) { }
    public void setToTop() { }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public void showInfoWindow() {
        infoWindow = map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(infoWindow);
        infoWindow = null;
    }

    public void remove() {
        hideInfoWindow();
        map.removeMarker(this);
    }
}
