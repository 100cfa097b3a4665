// Stand-in for AMap location's AMapLocationClientOption: how the client asks for fixes.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP, HTTPS
    }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;

    public static void setLocationProtocol(AMapLocationProtocol locationProtocol) {
        protocol = locationProtocol;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }

    public AMapLocationMode getLocationMode() { return locationMode; }

    public AMapLocationClientOption setGpsFirst(boolean value) { gpsFirst = value; return this; }

    public boolean isGpsFirst() { return gpsFirst; }

    /**
     * The timeout is stored but nothing here reads it back, unlike AMap's class, which offers
     * getHttpTimeOut.
     */
    public AMapLocationClientOption setHttpTimeOut(long value) { httpTimeOut = value; return this; }

    public AMapLocationClientOption setInterval(long value) { interval = value; return this; }

    public long getInterval() { return interval; }

    public AMapLocationClientOption setNeedAddress(boolean value) { needAddress = value; return this; }

    public boolean isNeedAddress() { return needAddress; }

    public AMapLocationClientOption setOnceLocation(boolean value) { onceLocation = value; return this; }

    public boolean isOnceLocation() { return onceLocation; }

    public AMapLocationClientOption setOnceLocationLatest(boolean value) { onceLocationLatest = value; return this; }

    public AMapLocationClientOption setSensorEnable(boolean value) { sensorEnable = value; return this; }

    public AMapLocationClientOption setWifiScan(boolean value) { wifiScan = value; return this; }

    public AMapLocationClientOption setLocationCacheEnable(boolean value) { locationCacheEnable = value; return this; }
}
