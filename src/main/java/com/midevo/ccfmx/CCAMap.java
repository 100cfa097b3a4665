/*
 * Wraps the AMap location client so a caller gets a callback for each successful position fix. The
 * constructor builds a client with continuous, high-accuracy options and attaches an internal
 * listener. startLocation and stopLocation drive that client, and destroyLocation releases it.
 * Each successful fix is unpacked field by field and passed to the callback set through
 * SetLocationChangedCallbackListener, while failed fixes are only logged. The listener reads the
 * callback field on every fix, so it can be set before or after starting; fixes that arrive while
 * it is null are dropped.
 */
package com.midevo.ccfmx;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.ServiceSettings;
import com.midevo.ccfmx.commlib.SdkUtils;
import com.midevo.ccfmx.gaode.amap.Listener;
import com.midevo.ccfmx.gaode.amap.utils.Util;

public class CCAMap {

    private Listener.LocationChangedCallbackListener locationChangedCallbackListener = null;

    private Context                            context                         = null;
    private AMapLocationClient                 locationClient                  = null;
    private AMapLocationClientOption           locationOption                  = null;
    /**
     * Shared with getDefaultOption, which changes this same instance and returns it, so
     * locationOption and mOption end up as one object.
     */
    private AMapLocationClientOption           mOption                         = new AMapLocationClientOption();

    /**
     * Called by the client once per fix, at the interval set in getDefaultOption, while the client
     * is started.
     */
    private AMapLocationListener               locationListener                = new AMapLocationListener() {

        public void onLocationChanged(AMapLocation aMapLocation)
        {
            // These defaults stay as 0 and null when the SDK passes a null location, so the log
            // line below then reads 0: null.
            int errorCode = 0;
            String errorInfo = null, locationDetail = null;
            if (aMapLocation != null) {
                errorCode = aMapLocation.getErrorCode();
                errorInfo = aMapLocation.getErrorInfo();
                locationDetail = aMapLocation.getLocationDetail();
            }

            // Only error code 0 counts as success; any other code, or a null location, is logged
            // and never reaches the callback.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                if (CCAMap.this.locationChangedCallbackListener != null) {
                    int locationType = aMapLocation.getLocationType();          //定位类型
                    double longitude = aMapLocation.getLongitude();             //经度
                    double latitude = aMapLocation.getLatitude();               //纬度
                    double altitude = aMapLocation.getAltitude();               //海拔
                    float accuracy = aMapLocation.getAccuracy();                //精度
                    String provider = aMapLocation.getProvider();               //定位方式
                    float speed = aMapLocation.getSpeed();                      //速度
                    float bearing = aMapLocation.getBearing();                  //角度方向
                    int satellites = aMapLocation.getSatellites();              //卫星
                    String country = aMapLocation.getCountry();                 //国家信息
                    String province = aMapLocation.getProvince();               //省信息
                    String city = aMapLocation.getCity();                       //城市信息
                    String cityCode = aMapLocation.getCityCode();               //城市编码
                    String district = aMapLocation.getDistrict();               //区县信息
                    String adCode = aMapLocation.getAdCode();                   //行政区划编码
                    String address = aMapLocation.getAddress();                 //地址信息
                    String poiName = aMapLocation.getPoiName();                 //POI信息
                    String fixTime = SdkUtils.formatUTC(aMapLocation.getTime(), "yyyy-MM-dd HH:mm:ss");

                    boolean isWifiAble = aMapLocation.getLocationQualityReport().isWifiAble();//WIFI开关
                    String strWifiAble = isWifiAble ? "Wifi\u93b5\u64b3\u7d11" : "Wifi\u934f\u62bd\u68f4";
                    int gpsStatus = aMapLocation.getLocationQualityReport().getGPSStatus();//GPS状态
                    String gpsStatusStr = Util.getGPSStatusString(gpsStatus);

                    // Many arguments share a type (five doubles and floats, many strings), so a
                    // swapped position would still compile; the order must follow the listener's
                    // parameter list exactly.
                    CCAMap.this.locationChangedCallbackListener.OnLocationChangedCallback( errorCode, errorInfo, locationDetail, locationType, longitude, latitude, altitude, accuracy, provider, speed, bearing, satellites, country, province, city, cityCode, district, adCode, address, poiName, fixTime, isWifiAble, strWifiAble, gpsStatus, gpsStatusStr );
                }

            }
            else {
                Log.e("AmapErr", "\u947e\u5cf0\u5f47\u6d63\u5d87\u7586\u6fb6\u8fab\u89e6," + errorCode + ": " + errorInfo);
            }
        }
    };

    public CCAMap(Context context)
    {
        this.context = context;

        // Failures are printed and swallowed, so the object is still built even if locationClient
        // was never created.
        try {
            initLocation(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption()
    {

        //设置定位模式为高精度
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置gps优先，只在高精度模式下有效
        mOption.setGpsFirst(true);

        //设置网络请求超时时间
        mOption.setHttpTimeOut(30000);

        //设置定位间隔
        mOption.setInterval(1000);

        //设置返回逆地理地址信息
        mOption.setNeedAddress(true);

        //设置为连续定位
        mOption.setOnceLocation(false);

        //设置不等待wifi刷新
        mOption.setOnceLocationLatest(false);

        //设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        //设置使用传感器
        mOption.setSensorEnable(true);

        //设置开启wifi扫描
        mOption.setWifiScan(true);

        //设置使用缓存定位
        mOption.setLocationCacheEnable(true);

        // An interval of 1000 ms with once-location off gives a fix about every second.
        // setLocationProtocol is static, so the HTTP choice applies to every AMap location client
        // in the process, not only this one.
        return mOption;
    }

    private void initLocation(Context context) throws Exception
    {
        // The privacy show and agree flags are set before the client is constructed, so they are
        // already in place when the client is created.
        ServiceSettings.updatePrivacyShow(context,true,true);
        ServiceSettings.updatePrivacyAgree(context,true);

        //初始化client
        locationClient = new AMapLocationClient(context);

        //设置定位参数
        locationOption = getDefaultOption();
        // The client is given the shared mOption, so later changes to mOption are not applied
        // unless setLocationOption is called again.
        locationClient.setLocationOption(locationOption);

        //设置定位监听

        locationClient.setLocationListener(locationListener);
    }

    /**
     * 开始定位
     */
    public void startLocation()
    {
        // Calls the client with no null check, so it needs a successful initLocation and must not
        // follow destroyLocation.
        locationClient.startLocation();
    }

    public void stopLocation()
    {
        locationClient.stopLocation();
    }

    public void destroyLocation()
    {
        // The null check makes a second call do nothing; after this call, start and stop have no
        // client to act on.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 设置位置变动回调函数
     * @param l 位置变动监听器Listener
     */
    public void SetLocationChangedCallbackListener(Listener.LocationChangedCallbackListener l)
    {
        // Passing null stops delivery, since the listener checks this field before building each
        // callback.
        this.locationChangedCallbackListener = l;
    }
}
