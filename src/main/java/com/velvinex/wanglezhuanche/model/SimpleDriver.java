/*
 * Read-only nearby driver, with its recent track held as AMap LatLng points.
 */
package com.velvinex.wanglezhuanche.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * A driver near the passenger, with the recent points of the car's track.
 */
public class SimpleDriver {
    private int id;
    private String sn = "";
    /**
     * The position is kept as strings, empty by default, while points uses LatLng; parse the
     * strings before comparing them.
     */
    private String lat = "";
    private String lng = "";
    private List<LatLng> points;

    public int getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
