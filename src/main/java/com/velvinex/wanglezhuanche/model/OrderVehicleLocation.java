/*
 * Read-only answer to a vehicle track poll: the new points since the last id, the current position
 * and the poll interval.
 */
package com.velvinex.wanglezhuanche.model;

import java.util.List;

/**
 * The vehicle's track points after the last id asked for, and the seconds until the next poll.
 */
public class OrderVehicleLocation {
    private int last_localtion_id;
    private double lat;
    private double lng;
    private int duration;
    /**
     * Has no default, so it is null when no points are sent.
     */
    private List<BasicLocation> points;

    public int getLast_localtion_id() {
        return last_localtion_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDuration() {
        return duration;
    }

    public List<BasicLocation> getPoints() {
        return points;
    }
}
