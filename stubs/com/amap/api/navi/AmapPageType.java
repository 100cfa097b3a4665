// Stand-in for AMap navigation's AmapPageType: the page the route screen opens on.
package com.amap.api.navi;

public enum AmapPageType {
    ROUTE, NAVI
}
