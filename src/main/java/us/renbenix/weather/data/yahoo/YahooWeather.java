/*
 * Turns the condition of a Yahoo weather channel into a Weather. Every condition field arrives as
 * text, so parseWeather parses the date, the temperature and the code itself. It can therefore
 * throw ParseException or NumberFormatException.
 */
package us.renbenix.weather.data.yahoo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;

/**
 * 雅虎天气: the "channel" object of a YQL weather.forecast answer.
 */
public class YahooWeather {
    private Units units;
    private Wind wind;
    private Item item;

    public Weather parseWeather() throws ParseException {
        Condition condition = item.condition;
        // The pattern is read in Locale.US, so English day names, month names and AM/PM parse
        // whatever the device locale is.
        long time = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a z", Locale.US)
                .parse(condition.date).getTime();
        return new Weather(new Weather.Forecast(time, Double.parseDouble(condition.temp),
                condition.text, toSky(Integer.parseInt(condition.code))));
    }

    private static Sky toSky(int code) {
        // The checks run in order and the first match wins. Any code outside the listed values and
        // ranges, such as 3 or 40, becomes RAIN. For example, 27 falls in 26..28 and gives CLOUDY,
        // and 44 gives PARTLY_CLOUDY_DAY.
        if (code == 31 || code == 33) {
            return Sky.CLEAR_NIGHT;
        } else if (code == 25 || code == 32 || code == 34 || code == 36) {
            return Sky.CLEAR_DAY;
        } else if (code == 29) {
            return Sky.PARTLY_CLOUDY_NIGHT;
        } else if (code == 30 || code == 44) {
            return Sky.PARTLY_CLOUDY_DAY;
        } else if (code >= 26 && code <= 28) {
            return Sky.CLOUDY;
        } else if (code >= 19 && code <= 22) {
            return Sky.FOG;
        } else if (code == 23 || code == 24) {
            return Sky.WIND;
        } else if ((code >= 5 && code <= 7) || code == 17 || code == 18) {
            return Sky.SLEET;
        } else if ((code >= 13 && code <= 16) || (code >= 41 && code <= 43) || code == 46) {
            return Sky.SNOW;
        }
        return Sky.RAIN;
    }

    private static class Item {
        private Condition condition;
    }

    private static class Condition {
        private String code;
        private String date;
        private String temp;
        private String text;
    }
}
