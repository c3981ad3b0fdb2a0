/*
 * A request by coordinates, which PGWeatherManager routes to the Fremium or the Sky service.
 */
package us.renbenix.weather.request;

public class LatLngRequest extends Request {
    private final double latitude;
    private final double longitude;
    private final long time;

    /**
     * Units are normally Request.UNITS_SI or UNITS_US. The URI builders treat anything but
     * UNITS_US, null included, as metric.
     */
    public LatLngRequest(double latitude, double longitude, long time, String units) {
        super(units);
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "LatLngRequest{latitude=" + latitude + ", longitude=" + longitude + ", time=" + time
                + ", units='" + getUnits() + "'}";
    }
}
