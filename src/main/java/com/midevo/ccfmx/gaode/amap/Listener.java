/*
 * Declares one nested callback interface. A location fix reaches it as 25 separate arguments
 * instead of one object: error code and text, coordinates, accuracy, motion, address parts, fix
 * time, Wi-Fi state and GPS state.
 */
package com.midevo.ccfmx.gaode.amap;

public class Listener {

    /**
     * Receives each successful fix from CCAMap, field by field.
     */
    public interface LocationChangedCallbackListener {
        /**
         * Arguments are positional, and several neighbours share a type, for example three doubles
         * for longitude, latitude and altitude. A swapped order in an implementation would still
         * compile, so implementers must keep this exact order.
         */
        void OnLocationChangedCallback(int errorCode, String errorInfo, String locationDetail, int locationType,
                                       double longitude, double latitude, double altitude, float accuracy,
                                       String provider, float speed, float bearing, int satellites,
                                       String country, String province, String city, String cityCode,
                                       String district, String adCode, String address, String poiName,
                                       String fixTime, boolean isWifiAble, String strWifiAble,
                                       int gpsStatus, String gpsStatusStr);
    }
}
