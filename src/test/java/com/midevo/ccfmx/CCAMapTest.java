/*
 * Checks CCAMap's location callback against Robolectric's LocationManager shadow, and checks the
 * GPS status text in Util. The first test grants fine location, enables the GPS provider, starts
 * location and simulates one GPS location. It then stops location, simulates a second one, and
 * expects only the first to reach the callback, as one pipe-joined string. destroyLocation is
 * called twice to check that a repeated call does not throw.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.midevo.ccfmx.gaode.amap.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CCAMapTest {
    /**
     * Each callback appends "errorCode|latitude|longitude|provider|time|gpsStatusStr", so one
     * string comparison checks all six values.
     */
    private final List<String> fixes = new ArrayList<>();

    private static Location gpsFix(double lat, double lng, long time) {
        // The GPS provider name here is what the callback is expected to report back as "gps".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(time);
        return fix;
    }

    @Test
    public void gpsFixesReachTheCallbackUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permission and provider state are set before startLocation, so its request is accepted
        // by the shadow.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CCAMap map = new CCAMap(app);
        map.SetLocationChangedCallbackListener((errorCode, errorInfo, detail, type, longitude, latitude, altitude,
                accuracy, provider, speed, bearing, satellites, country, province, city, cityCode, district, adCode,
                address, poiName, fixTime, wifiAble, strWifiAble, gpsStatus, gpsStatusStr) ->
                fixes.add(errorCode + "|" + latitude + "|" + longitude + "|" + provider + "|" + fixTime + "|" + gpsStatusStr));
        map.startLocation();
        long time = 1700000000000L;
        shadowOf(manager).simulateLocation(gpsFix(31.23, 121.47, time));
        // The update is handed over on the main looper, so idling delivers it before stopLocation
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        map.stopLocation();
        // This update is sent after stopLocation. The expected list has one entry, so it must not
        // reach the callback.
        shadowOf(manager).simulateLocation(gpsFix(39.9, 116.4, time + 1000));
        shadowOf(Looper.getMainLooper()).idle();
        map.destroyLocation();
        map.destroyLocation();

        // The expected time text uses this pattern in the JVM's default locale and time zone, so
        // the assertion does not depend on where the test runs.
        String fixTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
        assertEquals(List.of("0|31.23|121.47|gps|" + fixTime + "|" + Util.getGPSStatusString(0)), fixes);
    }

    @Test
    public void gpsStatusTextCoversItsFiveCodesOnly() {
        // Codes 0 through 4 each map to non-empty text, and the next code, 5, maps to the empty
        // string.
        for (int code = 0; code <= 4; code++) {
            assertEquals(false, Util.getGPSStatusString(code).isEmpty());
        }
        assertEquals("", Util.getGPSStatusString(5));
    }
}
