/*
 * Checks CCAmapNavi's launches of the route screen and its forwarding of navigation events to a
 * listener. ShowRouteActivity takes latitude, longitude and name strings for each point, followed
 * by a page type. The tests read the Poi extras back from the started AmapRouteActivity intent.
 * setUp registers a listener that appends a short string per event to events, and the later tests
 * compare that list in order.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapRouteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCAmapNaviTest {
    private Application app;
    private CCAmapNavi navi;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        navi = new CCAmapNavi(app);
        navi.setListener(new CCAmapNavi.Listener() {
            @Override public void onInitNaviFailure() { events.add("init failure"); }
            @Override public void onInitNaviSuccess() { events.add("init success"); }
            @Override public void onGetNavigationText(String s) { events.add("text " + s); }
            @Override public void onGpsOpenStatus(boolean enabled) { events.add("gps"); }
            @Override public void onCalculateRouteSuccess() { events.add("calculated"); }
            @Override public void onArrivedWayPoint(int wayID) { events.add("waypoint " + wayID); }
            @Override public void onArriveDestination() { events.add("arrived"); }
            @Override public void onNaviInfoUpdate(String naviInfo) { events.add("info"); }
            @Override public void onNaviRouteNotify(String routeNotify) { events.add("notify"); }
        });
    }

    private static String point(Poi poi) {
        return poi.getName() + "@" + poi.getCoordinate().latitude + "," + poi.getCoordinate().longitude;
    }

    private Intent routeScreen() {
        // Takes the next started activity off the application shadow, so each call uses up one
        // launch, and asserts that it is the route screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void routePagesCarryTheirPointsLatitudeFirst() {
        // The four-argument form sets only the end point, so the start extra is expected to be
        // null.
        navi.ShowRouteActivity("39.9", "116.4", "End", "NAVI");
        Intent onlyEnd = routeScreen();
        assertNull(onlyEnd.getParcelableExtra("start", Poi.class));
        assertEquals("End@39.9,116.4", point(onlyEnd.getParcelableExtra("end", Poi.class)));
        assertEquals("NAVI", onlyEnd.getStringExtra("pageType"));

        // The seven-argument form takes the start triple first, then the end triple.
        navi.ShowRouteActivity("31.2", "121.5", "Start", "39.9", "116.4", "End", "ROUTE");
        Intent startAndEnd = routeScreen();
        assertEquals("Start@31.2,121.5", point(startAndEnd.getParcelableExtra("start", Poi.class)));
        assertEquals("ROUTE", startAndEnd.getStringExtra("pageType"));

        // Five triples: A is the start, then B with empty coordinates, then C and D, and E is the
        // end. Only C and D come back as way points, so B is dropped. naviType is DRIVER even
        // though no type was passed.
        navi.ShowRouteActivity("31.2", "121.5", "A", "", "", "B", "32.0", "118.8", "C", "34.3", "108.9", "D",
                "39.9", "116.4", "E", "ROUTE");
        Intent five = routeScreen();
        List<String> ways = new ArrayList<>();
        for (Poi poi : five.getParcelableArrayListExtra("wayPoints", Poi.class)) {
            ways.add(point(poi));
        }
        assertEquals(List.of("C@32.0,118.8", "D@34.3,108.9"), ways);
        assertEquals("E@39.9,116.4", point(five.getParcelableExtra("end", Poi.class)));
        assertEquals("DRIVER", five.getStringExtra("naviType"));

        // A page type other than those accepted makes the call throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> navi.ShowRouteActivity("1", "2", "X", "SATELLITE"));
    }

    @Test
    public void exitPageClosesTheRouteScreenAndEventsReachTheListener() {
        // Here B has coordinates and C and D are empty, so B is the only way point. The listener
        // sees it as "Waypoint 1: B" in the text and as index 0 in the arrival event.
        navi.ShowRouteActivity("31.2", "121.5", "A", "32.0", "118.8", "B", "", "", "C", "", "", "D",
                "39.9", "116.4", "E", "NAVI");
        AmapRouteActivity screen = Robolectric.buildActivity(AmapRouteActivity.class, routeScreen()).setup().get();
        // Expected event order: the way-point text, then arrival at way point 0, then the
        // destination text, then arrival.
        screen.navigate();
        assertEquals(List.of("text Waypoint 1: B", "waypoint 0", "text Destination: E", "arrived"), events);
        // Exiting the page closes the route screen that was opened above.
        navi.onExitPage(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void driveRouteCalculationReachesTheListener() {
        // A request with one start, one end, one way point and strategy 10 leads to "calculated".
        navi.calculateDriveRoute("{\"startPoints\":[{\"Lat\":31.2,\"Lng\":121.5}],\"endPoints\":[{\"Lat\":39.9,\"Lng\":116.4}],"
                + "\"wayPoints\":[{\"Lat\":32.0,\"Lng\":118.8}],\"strategy\":10}");
        // Together, this call with empty lists and the next one with broken JSON add exactly one
        // event, "init failure". With no Lat or Lng present in either, no route is calculated for
        // them.
        navi.calculateDriveRoute("{\"startPoints\":[],\"endPoints\":[],\"wayPoints\":[],\"strategy\":0}");
        navi.calculateDriveRoute("{\"startPoints\":[{\"Lat\":\"x\"}]");
        assertEquals(List.of("calculated", "init failure"), events);
    }
}
