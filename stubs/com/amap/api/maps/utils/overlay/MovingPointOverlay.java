/* Part of the AMap SDK stand-in: AMap's SDK is served but can't run here (native map, device location, AMap's servers). */
package com.amap.api.maps.utils.overlay;

import android.animation.ValueAnimator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** Moves a marker along points over the total duration (seconds), at even speed per segment. */
public class MovingPointOverlay {
    protected final AMap map;
    protected Marker marker;
    protected List<LatLng> points = new ArrayList<>();
    protected int totalDuration = 10;
    private ValueAnimator animator;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.map = map;
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
        if (!this.points.isEmpty() && marker != null) {
            marker.setPosition(this.points.get(0));
        }
    }

    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    public void startSmoothMove() {
        stopMove();
        if (points.size() < 2 || marker == null) {
            return;
        }
        // Each segment gets an equal share of the time whatever its length, while AMap's overlay
        // paces the move by distance.
        animator = ValueAnimator.ofFloat(0f, points.size() - 1);
        animator.setDuration(totalDuration * 1000L);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            int i = Math.min((int) f, points.size() - 2);
            LatLng from = points.get(i), to = points.get(i + 1);
            double t = f - i;
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * t, from.longitude + (to.longitude - from.longitude) * t));
            onMoved(from, to);
        });
        animator.start();
    }

    protected void onMoved(LatLng from, LatLng to) {
    }

    public void stopMove() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public Marker getObject() {
        return marker;
    }

    public void removeMarker() {
        if (marker != null) {
            marker.remove();
        }
    }

    public void destroy() {
        stopMove();
        marker = null;
    }
}
