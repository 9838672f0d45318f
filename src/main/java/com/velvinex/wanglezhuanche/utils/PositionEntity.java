package com.velvinex.wanglezhuanche.utils;

/**
 * Plain holder for a map position; its public fields are read and written directly.
 */
public class PositionEntity {
    public double latitue;
    public double longitude;
    public String address;
    public String city;
    public String district;

    public PositionEntity(){

    }
    public PositionEntity(double latitue, double longitude, String address,String city,String district) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
        this.district = district;
    }
}
