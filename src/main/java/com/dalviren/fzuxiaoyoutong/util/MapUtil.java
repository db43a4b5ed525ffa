/*
 * Builds the URI strings that launch Baidu Maps or Amap navigation to a point, with each value
 * joined into the string as given.
 */
package com.dalviren.fzuxiaoyoutong.util;

/**
 * 调起地图应用导航到活动地点的地址。坐标来自腾讯地图选点，为国测局坐标（gcj02）
 */
public class MapUtil {

    /**
     * 百度地图：驾车路线到 (lat, lng)，终点名为 address；src 为调用来源，可为空
     */
    public static String getBaiduMapUri(String lat, String lng, String address, String src) {
        // coord_type=gcj02 makes Baidu Maps read lat and lng as GCJ-02 coordinates, and
        // mode=driving asks for a driving route.
        return "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + address
                + "&coord_type=gcj02&mode=driving&src=" + src;
    }

    /**
     * 高德地图：导航到 (lat, lng)，appName 为调用方名称
     */
    public static String getGdMapUri(String appName, String lat, String lng, String address) {
        // The parameter order differs from getBaiduMapUri: appName comes first, and lng is sent as
        // lon.
        return "androidamap://navi?sourceApplication=" + appName + "&poiname=" + address
                + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2";
    }
}
