/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/** A marker the map keeps; its info window is the view the map's InfoWindowAdapter gives. */
public class Marker {
    private final AMap map;
    private LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;
    private Object object;
    private View infoWindow;
    private boolean removed;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public void setAutoOverturnInfoWindow(boolean overturn) { }
    public void setToTop() { }
    public boolean isRemoved() { return removed; }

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
        removed = true;
        map.removeMarker(this);
    }
}
