/*
 * Value holder for one weather row: time, coordinates and payload are fixed at construction, and
 * the row id is the one mutable field.
 */
package us.renbenix.april.module.common.core;

public class WeatherRecord {
    /**
     * Stays -1 until withId is called.
     */
    private int id = -1;
    private final long time;
    private final double latitude;
    private final double longitude;
    private final String weather;

    public WeatherRecord(long time, double latitude, double longitude, String weather) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.weather = weather;
    }

    /**
     * Changes this same object and returns it, so the call can be chained right after the
     * constructor.
     */
    public WeatherRecord withId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getWeather() {
        return weather;
    }
}
