/*
 * Maps a forecast.io "currently" block onto Weather. The icon already arrives as a Sky, because
 * Gson reads it through that enum's SerializedName values.
 */
package us.renbenix.weather.data.sky;

import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.tools.UnitsTools;

/**
 * A forecast.io answer; only its "currently" block is read.
 */
public class SkyWeather {
    private Currently currently;

    public Weather parseWeather() {
        // The block's time is in seconds and becomes epoch milliseconds here.
        long time = UnitsTools.secondsToDate(currently.time).getTime();
        return new Weather(new Weather.Forecast(time, currently.temperature, currently.summary,
                currently.icon));
    }

    private static class Currently {
        private long time;
        private String summary;
        private Sky icon;
        private double temperature;
    }
}
