// Stand-in for the Baidu location SDK's BDLocation (not served by any registry), under the
// obfuscated member names its caller uses: j()=getLocType, d()=getLatitude, e()=getLongitude,
// f()=getAltitude, n()=getCity.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final String city;

    public BDLocation(int locType, double latitude, double longitude, double altitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.city = city;
    }

    public int j() {
        return locType;
    }

    public double d() {
        return latitude;
    }

    public double e() {
        return longitude;
    }

    public double f() {
        return altitude;
    }

    public String n() {
        return city;
    }
}
