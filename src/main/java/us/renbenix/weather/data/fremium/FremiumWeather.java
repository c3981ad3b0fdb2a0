/*
 * Turns a Fremium current-conditions answer into a Weather. The first condition supplies the
 * summary and the sky, dt gives the time and main.temp the temperature.
 */
package us.renbenix.weather.data.fremium;

import java.util.List;

import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.tools.UnitsTools;

/**
 * A current-conditions answer: "dt" in seconds, "main.temp", and "weather" conditions whose icon
 * code ("01d", "10n", ...) gives the sky.
 */
public class FremiumWeather {
    private long dt;
    private Main main;
    private List<Condition> weather;

    public Weather parseWeather() {
        // Only the first condition is read, and an empty list throws here.
        Condition condition = weather.get(0);
        long time = UnitsTools.secondsToDate(dt).getTime();
        return new Weather(new Weather.Forecast(time, main.temp, condition.description,
                toSky(condition.icon)));
    }

    private static Sky toSky(String icon) {
        // The trailing letter picks day or night and the first two characters pick the kind: "01d"
        // gives CLEAR_DAY and "02n" gives PARTLY_CLOUDY_NIGHT. Prefixes without a case, such as
        // "10n", fall to RAIN. An icon shorter than two characters throws.
        boolean day = icon.endsWith("d");
        switch (icon.substring(0, 2)) {
            case "01":
                return day ? Sky.CLEAR_DAY : Sky.CLEAR_NIGHT;
            case "02":
                return day ? Sky.PARTLY_CLOUDY_DAY : Sky.PARTLY_CLOUDY_NIGHT;
            case "03":
            case "04":
                return Sky.CLOUDY;
            case "13":
                return Sky.SNOW;
            case "50":
                return Sky.FOG;
            default:
                return Sky.RAIN;
        }
    }

    private static class Main {
        private double temp;
    }

    private static class Condition {
        private String description;
        private String icon;
    }
}
