// Stand-in for AMap location's AMapLocationClient: takes fixes from Android's LocationManager as the
// option asks (interval, GPS first, once or continuous), fills the address through Android's
// Geocoder when the option needs one, and hands each to the listener as an AMapLocation.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(toAMapLocation(fix));
            }
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        boolean gps = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                || (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy && option.isGpsFirst());
        String provider = gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("AMapLocationClient", "no fixes from " + provider, e);
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(fixListener);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation toAMapLocation(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    location.setCountry(address.getCountryName());
                    location.setProvince(address.getAdminArea());
                    location.setCity(address.getLocality());
                    location.setDistrict(address.getSubLocality());
                    // Fills the area code with the postal code, unlike AMap, whose adCode is an
                    // administrative district code.
                    location.setAdCode(address.getPostalCode());
                    location.setAddress(address.getAddressLine(0));
                    location.setPoiName(address.getFeatureName());
                }
            } catch (IOException e) {
                Log.w("AMapLocationClient", "no address for the fix", e);
            }
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        location.setLocationQualityReport(new AMapLocationQualityReport(wifi != null && wifi.isWifiEnabled(), gpsStatus()));
        return location;
    }

    private int gpsStatus() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION;
        }
        if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return AMapLocationQualityReport.GPS_STATUS_OFF;
        }
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            return AMapLocationQualityReport.GPS_STATUS_MODE_SAVING;
        }
        return AMapLocationQualityReport.GPS_STATUS_OK;
    }
}
