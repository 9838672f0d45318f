/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
