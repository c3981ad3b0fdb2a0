/*
 * Stand-in for LeanCloud's AVGeoPoint (the SDK is not served): a latitude/longitude pair, 0/0 until
 * set.
 */
package com.avos.avoscloud;

public class AVGeoPoint {
    private double latitude;
    private double longitude;

    public AVGeoPoint() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
