/*
 * Read-only pair of coordinates; both are 0.0 unless filled from a response.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * A point of a vehicle's track.
 */
public class BasicLocation {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
