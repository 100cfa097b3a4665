// Stand-in for AMap navigation's AmapNaviParams: what the route page opens with.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final Poi start;
    private final List<Poi> wayPoints;
    private final Poi end;
    private final AmapNaviType naviType;
    private final AmapPageType pageType;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit;
    private boolean useInnerVoice;

    public AmapNaviParams(Poi end) {
        this(null, null, end, AmapNaviType.DRIVER, AmapPageType.ROUTE);
    }

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.wayPoints = wayPoints;
        this.end = end;
        this.naviType = naviType;
        this.pageType = pageType;
    }

    /**
     * This stub stores the flag but never reads it, whereas the AMap SDK destroys its AMapNavi
     * instance when navigation exits if the flag is true.
     */
    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean value) {
        needDestroyDriveManagerInstanceWhenNaviExit = value;
    }

    public void setUseInnerVoice(boolean value) {
        useInnerVoice = value;
    }

    public Poi getStart() { return start; }

    public List<Poi> getWayPoints() { return wayPoints; }

    public Poi getEnd() { return end; }

    public AmapNaviType getNaviType() { return naviType; }

    public AmapPageType getPageType() { return pageType; }

    public boolean isUseInnerVoice() { return useInnerVoice; }
}
