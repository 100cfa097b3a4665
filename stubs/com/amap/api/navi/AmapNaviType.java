// Stand-in for AMap navigation's AmapNaviType: how the route is travelled.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
