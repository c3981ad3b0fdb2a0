/*
 * Holds together the weather and location captured at the start of an edit. Both are set once in
 * the constructor and are only read afterwards, never replaced.
 */
package us.renbenix.april.module.common.core;

import us.renbenix.location.data.PGLocation;
import us.renbenix.weather.data.base.Weather;

/**
 * The weather and place an edit started with, which its metro texts show.
 */
public class EnvironmentData {
    private final Weather weather;
    private final PGLocation location;

    public EnvironmentData(Weather weather, PGLocation location) {
        this.weather = weather;
        this.location = location;
    }

    public Weather getWeather() {
        return weather;
    }

    public PGLocation getLocation() {
        return location;
    }
}
