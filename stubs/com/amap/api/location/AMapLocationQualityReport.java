// Stand-in for AMap location's AMapLocationQualityReport: the Wi-Fi switch and the GPS status
// (0 ok, 1 no GPS provider, 2 GPS off, 3 battery-saving mode, 4 no location permission).
package com.amap.api.location;

public class AMapLocationQualityReport {
    public static final int GPS_STATUS_OK = 0;
    public static final int GPS_STATUS_NOGPSPROVIDER = 1;
    public static final int GPS_STATUS_OFF = 2;
    public static final int GPS_STATUS_MODE_SAVING = 3;
    public static final int GPS_STATUS_NOGPSPERMISSION = 4;

    private final boolean wifiAble;
    private final int gpsStatus;

    public AMapLocationQualityReport(boolean wifiAble, int gpsStatus) {
        this.wifiAble = wifiAble;
        this.gpsStatus = gpsStatus;
    }

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSStatus() {
        return gpsStatus;
    }
}
