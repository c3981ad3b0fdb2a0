/*
 * Builds a weather drawable file name from an optional prefix and a Sky value, and logs each
 * request.
 */
package us.renbenix.april.module.util;

import android.text.TextUtils;

import us.renbenix.common.log.Logger;
import us.renbenix.weather.data.base.Sky;

public class WeatherDrawables {
    /**
     * A null or empty prefix falls back to weather; for example, the prefix icon gives
     * icon_<value>.png.
     */
    public static String getWeatherDrawableName(String prefix, Sky sky) {
        Logger.log("WeatherTools :getWeatherDrawable: prefix = " + prefix + " sky = " + sky);
        String name;
        if (TextUtils.isEmpty(prefix)) {
            name = "weather_" + sky.getValue() + ".png";
        } else {
            name = prefix + "_" + sky.getValue() + ".png";
        }
        return name;
    }
}
