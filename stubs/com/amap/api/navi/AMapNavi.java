// Stand-in for AMap navigation's AMapNavi engine: a drive-route calculation that answers from the
// points it is given (a destination and valid coordinates give a route id); it knows no roads. Its
// outcome reaches the listeners added, as onCalculateRouteSuccess or onCalculateRouteFailure.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AMapNavi {
    public static final int ERROR_INVALID_POINT = -1;
    private static AMapNavi instance;
    private final Set<INaviInfoCallback> listeners = new LinkedHashSet<>();
    private int lastRouteId;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public synchronized void addAMapNaviListener(INaviInfoCallback listener) {
        listeners.add(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<>(from);
        points.addAll(wayPoints);
        points.addAll(to);
        boolean valid = !to.isEmpty();
        for (NaviLatLng point : points) {
            valid &= Math.abs(point.getLatitude()) <= 90 && Math.abs(point.getLongitude()) <= 180;
        }
        List<INaviInfoCallback> targets;
        int routeId;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
            routeId = valid ? ++lastRouteId : 0;
        }
        for (INaviInfoCallback listener : targets) {
            if (valid) {
                listener.onCalculateRouteSuccess(new int[]{routeId});
            } else {
                listener.onCalculateRouteFailure(ERROR_INVALID_POINT);
            }
        }
        return valid;
    }
}
