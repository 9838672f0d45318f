/*
 * Thin wrappers over an AMap. One jumps the camera to a coordinate and zoom without animation; the
 * other adds a marker with icon, title and snippet and returns it so the caller can later change
 * or remove it.
 */
package com.velvinex.wanglezhuanche.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Camera moves and markers on a map.
 */
public class MapUtils {

    public static void moveToPosition(AMap aMap, double lat, double lng, float zoom) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    public static Marker addMarker(AMap aMap, LatLng position, BitmapDescriptor icon, String title, String snippet) {
        return aMap.addMarker(new MarkerOptions().position(position).icon(icon).title(title).snippet(snippet));
    }
}
