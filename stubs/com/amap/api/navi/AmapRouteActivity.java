// Stand-in for AMap navigation's route screen: shows the route it was opened with and, when
// navigated, reports the page's events (start, navigation text, waypoints, arrival, exit) to the
// callback given to AmapNaviPage. It knows no map and no roads.
package com.amap.api.navi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

public class AmapRouteActivity extends Activity {
    private Poi end;
    private List<Poi> wayPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AmapNaviPage.getInstance().attach(this);
        Poi start = getIntent().getParcelableExtra("start", Poi.class);
        end = getIntent().getParcelableExtra("end", Poi.class);
        wayPoints = getIntent().getParcelableArrayListExtra("wayPoints", Poi.class);
        if (wayPoints == null) {
            wayPoints = new ArrayList<>();
        }
        StringBuilder route = new StringBuilder(getIntent().getStringExtra("pageType"));
        route.append('\n').append(start == null ? "-" : start.getName());
        for (Poi wayPoint : wayPoints) {
            route.append('\n').append(wayPoint.getName());
        }
        route.append('\n').append(end == null ? "-" : end.getName());
        TextView view = new TextView(this);
        view.setText(route);
        setContentView(view);
    }

    /** Drives the route: each waypoint is reached in turn, then the destination. */
    public void navigate() {
        INaviInfoCallback callback = AmapNaviPage.getInstance().getCallback();
        callback.onStartNavi(AmapNaviType.valueOf(getIntent().getStringExtra("naviType")).ordinal());
        for (int i = 0; i < wayPoints.size(); i++) {
            callback.onGetNavigationText("Waypoint " + (i + 1) + ": " + wayPoints.get(i).getName());
            callback.onArrivedWayPoint(i);
        }
        callback.onGetNavigationText("Destination: " + (end == null ? "" : end.getName()));
        callback.onArriveDestination(false);
    }

    @Override
    public void onBackPressed() {
        AmapNaviPage.getInstance().getCallback().onExitPage(0);
    }
}
