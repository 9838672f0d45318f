/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through Android's Geocoder, answered on the main thread. One Geocoder serves
 * the process (the location client's addresses too), so a run can set what it answers.
 */
public class GeocodeSearch {
    private static Geocoder geocoder;

    public static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
        }
        return geocoder;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        // The lookup runs on the main thread through Android's Geocoder. AMap instead queries its
        // own servers off the main thread and only delivers the callback there.
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = AMapException.CODE_AMAP_SUCCESS;
            RegeocodeAddress address = new RegeocodeAddress();
            try {
                List<Address> found = geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    address.province = a.getAdminArea();
                    address.city = a.getLocality();
                    address.district = a.getSubLocality();
                    address.formatAddress = a.getAddressLine(0);
                }
            } catch (java.io.IOException e) {
                code = 1806;
            }
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(address), code);
            }
        });
    }
}
