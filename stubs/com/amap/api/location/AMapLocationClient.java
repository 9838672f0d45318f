/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import com.amap.api.services.geocoder.GeocodeSearch;

/**
 * Hands on to Android's LocationManager: the last known fix at once, then each update; with
 * needAddress, the address parts come from Android's Geocoder.
 */
public class AMapLocationClient implements LocationListener {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    /**
     * With no enabled provider, nothing ever reaches the listener here, while AMap's client
     * reports a failed fix with a nonzero error code.
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        started = true;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                main.post(() -> onLocationChanged(last));
                if (option.onceLocation) {
                    return;
                }
                break;
            }
        }
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, option.interval, 0, this, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!started || listener == null) {
            return;
        }
        AMapLocation fix = new AMapLocation(location);
        if (option.needAddress) {
            try {
                List<Address> found = GeocodeSearch.geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    fix.province = a.getAdminArea();
                    fix.city = a.getLocality();
                    fix.district = a.getSubLocality();
                    fix.street = a.getThoroughfare();
                    fix.streetNum = a.getSubThoroughfare();
                    fix.cityCode = a.getPostalCode();
                    fix.address = a.getAddressLine(0);
                }
            } catch (java.io.IOException e) {
                fix.setErrorCode(12);
            }
        }
        listener.onLocationChanged(fix);
        if (option.onceLocation) {
            stopLocation();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
