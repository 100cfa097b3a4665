/*
 * Wraps the AMap navigation SDK for driving routes. The constructor records privacy consent first.
 * After that, either calculateDriveRoute hands JSON-decoded points straight to the navigation
 * engine, or a ShowRouteActivity overload opens the SDK's built-in route page with optional start,
 * via and end points. In each case this object registers itself as the SDK callback. It forwards
 * route success, route and init failure, navigation text, waypoint and destination arrival to the
 * optional Listener, and handles or ignores the rest. The listener is read only when a callback
 * fires, while the voice flag is read when a ShowRouteActivity call builds its parameters.
 */
package com.midevo.ccfmx;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCAmapNavi implements INaviInfoCallback {

    private Context mContext;

    /**
     * Read only by the ShowRouteActivity overloads when they build AmapNaviParams;
     * calculateDriveRoute never consults it, and it defaults to the SDK's built-in voice.
     */
    private boolean isUseInnerVoice = true;


    public interface Listener {

        void onInitNaviFailure();

        void onInitNaviSuccess();

        void onGetNavigationText(String s);

        void onGpsOpenStatus(boolean enabled);

        void onCalculateRouteSuccess();

        void onArrivedWayPoint(int wayID);

        void onArriveDestination();

        void onNaviInfoUpdate(String naviInfo);

        void onNaviRouteNotify(String routeNotify);
    }

    /**
     * Stays null until setListener is called; every forwarding callback checks for null, so events
     * arriving before then are dropped silently.
     */
    private Listener listener = null;


    public void setListener(Listener l){
        this.listener = l;
    }

    public void setUseInnerVoice(boolean isShow){
        this.isUseInnerVoice = isShow;
    }

    /**
     * Consent is recorded unconditionally as shown and agreed, without prompting the user here,
     * and before any navigation call can be made through this instance.
     */
    public CCAmapNavi(Context context ) {

        this.mContext = context;

        /**
         * 更新隐私提示，隐私政策中有“个人信息保护政策”，建议开发者提供单独查看页
         *
         * @param context
         * @param isContains true: 隐私权政策包含高德  false: 隐私权政策不包含高德
         * @param isShow true: 隐私权政策弹窗展示告知用户  false: 隐私权政策不展示弹窗告知用户
         */
        NaviSetting.updatePrivacyShow(mContext, true, true);
        /**
         * 弹窗告知后，是否同意隐私权政策。
         * @param context
         * @param isAgree true: 同意 false: 不同意
         */
        NaviSetting.updatePrivacyAgree(mContext, true);
    }

    /**
     * Expects JSON with "startPoints", "endPoints" and "wayPoints" arrays of objects holding
     * numeric "Lat" and "Lng", plus an int "strategy". A missing key or a wrong type raises
     * JSONException, which is printed and swallowed, so this method never throws it. The points and
     * strategy go to the navigation engine, whose outcome reaches the listener.
     */
    public void calculateDriveRoute(String routJson)
    {
        // The lists start empty, so an empty JSON array yields an empty list for that role rather
        // than null.
        List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
        List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
        List<NaviLatLng> mList = new ArrayList<NaviLatLng>();
        int strategy = 0;
        try {
            JSONObject jsonObj = new JSONObject(routJson);
            //得到起始点
            JSONArray start = jsonObj.getJSONArray("startPoints");
            // Replacing an empty list with a fresh empty one changes nothing, so start and via
            // points end up the same as the unguarded end-point loop would give.
            if (start.length() > 0) {
                sList= new ArrayList<NaviLatLng>();
                for (int i = 0; i < start.length(); i++) {
                    JSONObject s = start.getJSONObject(i);
                    sList.add(new NaviLatLng(s.getDouble("Lat"), s.getDouble("Lng")));
                }
            }
            //终点
            JSONArray endp = jsonObj.getJSONArray("endPoints");
            for (int i = 0; i < endp.length(); i++) {
                JSONObject e = endp.getJSONObject(i);
                eList.add(new NaviLatLng(e.getDouble("Lat"),  e.getDouble("Lng")));
            }
            //得到中间点
            JSONArray medp = jsonObj.getJSONArray("wayPoints");
            if (medp.length()>0) {
                mList= new ArrayList<NaviLatLng>();
                for (int i = 0; i < medp.length(); i++) {
                    JSONObject m = medp.getJSONObject(i);
                    mList.add(new NaviLatLng(m.getDouble("Lat"), m.getDouble("Lng")));
                }
            }
            // Read after all points, so a missing "strategy" aborts with nothing sent to the
            // engine; e.g. one start, one end, an empty "wayPoints" and strategy 0 passes lists of
            // sizes 1, 1 and 0.
            strategy = jsonObj.getInt("strategy");
            // The engine is reached only after every key parsed, so malformed input never starts a
            // calculation.
            AMapNavi aMapNavi = AMapNavi.getInstance(mContext);
            aMapNavi.addAMapNaviListener(this);
            aMapNavi.calculateDriveRoute(sList, eList, mList, strategy);
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void ShowRouteActivity() {

        // No start, via or end points are preset here.
        AmapNaviParams params = new AmapNaviParams(null);

        // Each overload asks the SDK to tear down its drive manager when navigation exits.
        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        params.setUseInnerVoice(isUseInnerVoice);

        // The application context is passed rather than mContext itself.
        AmapNaviPage.getInstance().showRouteActivity (mContext.getApplicationContext(), params, this);


    }

    /**
     * Double.valueOf throws NumberFormatException for empty or non-numeric text, and
     * AmapPageType.valueOf throws IllegalArgumentException unless model_str exactly names a
     * constant; neither is caught here.
     */
    public void ShowRouteActivity(String Lat1, String Lng1, String Name1, String Lat2, String Lng2, String Name2, String model_str) {

        LatLng startPoi = new LatLng(Double.valueOf(Lat1), Double.valueOf(Lng1));

        LatLng endPoi = new LatLng(Double.valueOf(Lat2), Double.valueOf(Lng2));

        AmapNaviParams params =  new AmapNaviParams(new Poi(Name1, startPoi , ""), null, new Poi(Name2, endPoi, ""), AmapNaviType.DRIVER , AmapPageType.valueOf(model_str));

        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        params.setUseInnerVoice(isUseInnerVoice);

        AmapNaviPage.getInstance().showRouteActivity (mContext.getApplicationContext(), params, this);

    }

    public void ShowRouteActivity(String Lat2, String Lng2, String Name2, String model_str) {



        LatLng endPoi = new LatLng(Double.valueOf(Lat2), Double.valueOf(Lng2));

        // Only the destination is fixed; the start is left null.
        AmapNaviParams params =  new AmapNaviParams(null, null, new Poi(Name2, endPoi, ""), AmapNaviType.DRIVER , AmapPageType.valueOf(model_str));

        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        params.setUseInnerVoice(isUseInnerVoice);

        AmapNaviPage.getInstance().showRouteActivity (mContext.getApplicationContext(), params, this);

    }


    /**
     * Slot 1 is the start, slots 2 to 4 are via points in that order, and slot 5 is the end. A
     * slot whose Lat or Lng is an empty string is skipped; null strings throw
     * NullPointerException.
     */
    public void ShowRouteActivity(
            String Lat1, String Lng1, String Name1,
            String Lat2, String Lng2, String Name2,
            String Lat3, String Lng3, String Name3,
            String Lat4, String Lng4, String Name4,
            String Lat5, String Lng5, String Name5,
            String model_str
    ) {
        LatLng startPoi = null;

        // With an empty start coordinate startPoi stays null, but a Poi carrying Name1 and a null
        // position is still passed at the constructor call below; the same applies to the end.
        if (!Lat1.equals("") && !Lng1.equals("")) {

             startPoi = new LatLng(Double.valueOf(Lat1), Double.valueOf(Lng1));

        }

        LatLng endPoi = null;

        if (!Lat5.equals("") && !Lng5.equals("")) {

            endPoi = new LatLng(Double.valueOf(Lat5), Double.valueOf(Lng5));

        }

        // Only filled slots are added, so with Lat3 = "" the list holds points 2 and 4, and with
        // none filled it is empty.
        List<Poi> pois = new ArrayList<>();

        if (!Lat2.equals("") && !Lng2.equals("")) {
            Poi poi = new Poi(Name2, new LatLng(Double.valueOf(Lat2), Double.valueOf(Lng2)), "");

            pois.add(poi);

        }

        if (!Lat3.equals("") && !Lng3.equals("")) {
            Poi poi = new Poi(Name3, new LatLng(Double.valueOf(Lat3), Double.valueOf(Lng3)), "");

            pois.add(poi);

        }

        if (!Lat4.equals("") && !Lng4.equals("")) {
            Poi poi = new Poi(Name4, new LatLng(Double.valueOf(Lat4), Double.valueOf(Lng4)), "");

            pois.add(poi);

        }


        AmapNaviParams params =  new AmapNaviParams(new Poi(Name1, startPoi , ""), pois, new Poi(Name5, endPoi, ""), AmapNaviType.DRIVER , AmapPageType.valueOf(model_str));

        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        params.setUseInnerVoice(isUseInnerVoice);

        AmapNaviPage.getInstance().showRouteActivity (mContext.getApplicationContext(), params, this);

    }


    @Override
    public void onInitNaviFailure() {
        if (listener != null) {
            listener.onInitNaviFailure();
        }
    }

    @Override
    public void onGetNavigationText(String s) {
        if (listener != null) {
            listener.onGetNavigationText(s);
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    /**
     * The boolean from the SDK is dropped; the listener gets no argument.
     */
    @Override
    public void onArriveDestination(boolean b) {
        if (listener != null) {
            listener.onArriveDestination();
        }
    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        if (listener != null) {
            listener.onCalculateRouteSuccess();
        }
    }

    /**
     * Failure codes are dropped and reported through onInitNaviFailure, so the listener cannot
     * tell a failed calculation from a failed initialisation.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
        if (listener != null) {
            listener.onInitNaviFailure();
        }
    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    /**
     * Any page exit, whatever its code, closes the route activity.
     */
    @Override
    public void onExitPage(int i) {

        AmapNaviPage.getInstance().exitRouteActivity ();

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    /**
     * Returning null here and in the next two methods supplies no custom views.
     */
    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {
        if (listener != null) {
            listener.onArrivedWayPoint(i);
        }
    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {

    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

}
