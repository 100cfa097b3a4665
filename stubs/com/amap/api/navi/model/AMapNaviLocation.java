// Stand-in for AMap navigation's AMapNaviLocation: the vehicle's position during navigation.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
