/*
 * Wraps AMap route search as a process-wide singleton. search records the endpoints and starts an
 * asynchronous driving query. onDriveRouteSearched later takes the listeners registered so far,
 * clears the list, and, if a path came back, passes each of them the first path with converted
 * distance and duration. Listeners are one-shot, so a caller adds one for each search it wants to
 * hear about; bus, walk and ride results are ignored.
 */
package com.velvinex.wanglezhuanche.utils;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans the drive from a start to an end point. The listeners added after a search hear its
 * route once, with its distance in km and its duration in whole minutes (rounded up).
 */
public class RouteTask implements RouteSearch.OnRouteSearchListener {

    public interface OnRouteCalculateListener {
        void onRouteCalculate(DrivePath route, float distance, int duration);
    }

    private static RouteTask instance;
    private final RouteSearch routeSearch;
    private final List<OnRouteCalculateListener> listeners = new ArrayList<>();
    /**
     * These hold the endpoints of the latest search and can also be set directly. The query itself
     * is built from search's arguments, not from these fields.
     */
    private PositionEntity startPoint;
    private PositionEntity endPoint;

    private RouteTask(Context context) {
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
    }

    public static synchronized RouteTask getInstance(Context context) {
        if (instance == null) {
            instance = new RouteTask(context.getApplicationContext());
        }
        return instance;
    }

    public void setStartPoint(PositionEntity startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(PositionEntity endPoint) {
        this.endPoint = endPoint;
    }

    public void search(PositionEntity start, PositionEntity end) {
        startPoint = start;
        endPoint = end;
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(start.latitude, start.longitude), new LatLonPoint(end.latitude, end.longitude));
        // Uses strategy 0 with no waypoints, avoid areas or avoid road. The result arrives on
        // onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, ""));
    }

    public void addRouteCalculateListener(OnRouteCalculateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The list is copied and cleared before the error check. On a failed search the waiting
        // listeners are therefore dropped and never called.
        List<OnRouteCalculateListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        if (errorCode != 1000 || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            return;
        }
        DrivePath path = result.getPaths().get(0);
        // Example: a path of 12,340 m and 1,830 s gives 12.34 km and ceil(30.5) = 31 minutes.
        float distance = path.getDistance() / 1000f;
        int duration = (int) Math.ceil(path.getDuration() / 60.0);
        for (OnRouteCalculateListener listener : waiting) {
            listener.onRouteCalculate(path, distance, duration);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }
}
