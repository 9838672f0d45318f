/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.location;

import android.location.Location;

/** A device fix with the address parts the location client adds from Android's Geocoder. */
public class AMapLocation extends Location {
    private int errorCode;
    String province, city, district, street, streetNum, cityCode, address;

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
    public String getCityCode() { return cityCode; }
    public String getAddress() { return address; }
}
