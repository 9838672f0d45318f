/*
 * Mutable holder for a map position: the coordinates plus the address, city and district text that
 * describe it.
 */
package com.velvinex.wanglezhuanche.utils;

public class PositionEntity {
    public double latitude;
    public double longitude;
    public String address;
    public String city;
    public String district;

    /**
     * Leaves the coordinates at 0 and the strings null.
     */
    public PositionEntity(){

    }
    public PositionEntity(double latitude, double longitude, String address,String city,String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
        this.district = district;
    }
}
