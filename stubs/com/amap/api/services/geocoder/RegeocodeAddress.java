/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    String province, city, district, formatAddress;

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getFormatAddress() { return formatAddress; }
}
