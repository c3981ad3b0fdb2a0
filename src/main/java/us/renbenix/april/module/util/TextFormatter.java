/*
 * Static helpers that turn weather, location and date data into strings through templates the
 * caller supplies, and that parse colour strings.
 */
package us.renbenix.april.module.util;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.renbenix.location.data.PGLocation;
import us.renbenix.weather.data.base.Weather;

/**
 * Fills template texts. A weather text is a format of the rounded temperature (%1$d) and the
 * summary (%2$s), a location text a format of the city (%s), a date text a SimpleDateFormat
 * pattern. Without weather or location the text is empty.
 */
public class TextFormatter {

    public static String formatWeather(Weather weather, String text) {
        if (weather == null || weather.getForecast() == null) {
            return "";
        }
        Weather.Forecast forecast = weather.getForecast();
        // Example: the text "%1$d %2$s" with a temperature of 21.6 and a summary of Sunny gives
        // "22 Sunny".
        return String.format(Locale.getDefault(), text, Math.round(forecast.getTemperature()), forecast.getSummary());
    }

    public static String formatLocation(PGLocation location, String text) {
        if (location == null || location.getCity() == null) {
            return "";
        }
        return String.format(text, location.getCity());
    }

    public static String formatDate(Date date, String text) {
        // A new formatter is made on each call, so calls on different threads share no formatter
        // state.
        return new SimpleDateFormat(text, Locale.getDefault()).format(date);
    }

    public static int parseColor(String color) {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names, and throws
        // IllegalArgumentException on any other string.
        return Color.parseColor(color);
    }
}
