/*
 * Keeps the place a WebView page reports through a JavaScript bridge so Java code can read it
 * afterwards. Until the page calls setLocation, name and address are empty strings and the
 * coordinates are 0.0.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import android.webkit.JavascriptInterface;

/**
 * 地图页 map.html 的 js 接口（页面中的 test 对象）：保存用户在页面上选定的地点
 */
public class AndroidtoJs {
    private String name = "";
    private String address = "";
    private double latitude;
    private double longitude;

    /**
     * Only this annotated method is callable from the page; the getters are Java-side only.
     */
    @JavascriptInterface
    public void setLocation(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
