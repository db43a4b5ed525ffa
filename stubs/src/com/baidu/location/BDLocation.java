// Stand-in for Baidu location (com.baidu.location): one reported location. A failed fix has both
// coordinates at Double.MIN_VALUE (4.9E-324), as the real service reports it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
