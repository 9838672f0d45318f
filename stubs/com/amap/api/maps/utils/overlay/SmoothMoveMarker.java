/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/** A marker of its own that moves like MovingPointOverlay and reports the distance left (m). */
public class SmoothMoveMarker extends MovingPointOverlay {
    public interface MoveListener {
        void move(double distance);
    }

    private BitmapDescriptor descriptor;
    private MoveListener moveListener;

    public SmoothMoveMarker(AMap map) {
        super(map, null);
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setPosition(LatLng position) {
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(position).icon(descriptor));
        }
        marker.setPosition(position);
    }

    @Override
    public void setPoints(java.util.List<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            setPosition(points.get(0));
        }
        super.setPoints(points);
    }

    @Override
    protected void onMoved(LatLng from, LatLng to) {
        if (moveListener != null) {
            double left = 0;
            LatLng at = marker.getPosition();
            int i = points.indexOf(to);
            for (LatLng p : points.subList(i, points.size())) {
                left += Distance.meters(at, p);
                at = p;
            }
            moveListener.move(left);
        }
    }
}
