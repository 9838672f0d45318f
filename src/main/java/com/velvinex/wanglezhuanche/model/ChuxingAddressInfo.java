/*
 * Mutable address record used both for server address lists and for the saved destination history;
 * all strings default to empty and id defaults to 0.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * An address: one of a city's from the server, or a destination kept in the local history.
 */
public class ChuxingAddressInfo {
    /**
     * Stays 0 until set with setId.
     */
    private int id;
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";
    private String name = "";
    /**
     * Coordinates are strings that are empty when unknown; Double.parseDouble throws on the empty
     * default, so check before parsing.
     */
    private String lat = "";
    private String lng = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
