/*
 * Turns a search-service point into a map LatLng, and shortens a reverse-geocoded address by
 * stripping its administrative prefixes.
 */
package com.velvinex.wanglezhuanche.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Conversions between the map's and the search service's types, and short addresses.
 */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /** The address without its leading province, city and district, e.g. "中关村大街27号". */
    public static String getShortAddress(String address, RegeocodeResult result) {
        RegeocodeAddress parts = result.getRegeocodeAddress();
        String shortAddress = address;
        // Each prefix is removed only if the remaining text starts with it, in the order province,
        // city, district. For "北京市东城区长安街" with province and city both "北京市" and district "东城区",
        // the province strips once, the city no longer matches, and the district leaves "长安街".
        for (String prefix : new String[]{parts.getProvince(), parts.getCity(), parts.getDistrict()}) {
            if (prefix != null && !prefix.isEmpty() && shortAddress.startsWith(prefix)) {
                shortAddress = shortAddress.substring(prefix.length());
            }
        }
        // If stripping consumed everything, the full address is returned rather than an empty
        // string.
        return shortAddress.isEmpty() ? address : shortAddress;
    }
}
