/*
 * Builds the forecast.io request URI for a latitude/longitude request. The coordinates and request
 * time form one encoded path segment after the API key, the units go in the query string, and the
 * result is passed through ServerAddress.resolve.
 */
package us.renbenix.weather.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import us.renbenix.common.network.ServerAddress;
import us.renbenix.weather.request.LatLngRequest;

public final class SkyHandle {

    public static final String API_KEY = "YOUR_FORECAST_API_KEY";

    public static String parseUriByLatLng(LatLngRequest request) {
        return LatLngParse.parseUri(request);
    }

    private static class LatLngParse {
        private static final String URI = "https://api.forecast.io/forecast/";
        /**
         * The pattern has no zone suffix, so the time is written in the device's default time
         * zone.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        public static String parseUri(LatLngRequest request) {
            long time = request.getTime();
            Date date = new Date(time);
            // Path segment is latitude,longitude,formatted time; getTime is used as epoch
            // milliseconds because it goes straight into new Date.
            String params = request.getLatitude()+","+request.getLongitude()+","+dateFormat.format(date);
            String uri = null;
            String units = "units="+request.getUnits();
            try {
                // Only the path segment is URL-encoded, so its commas and colons become percent
                // escapes; the units value is appended unencoded.
                uri = ServerAddress.resolve(URI+ API_KEY+"/"+ URLEncoder.encode(params, "UTF-8")+"?"+units);
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 encoding is rejected, uri stays null and null is returned; requestUri
                // then fails on it with a WeatherException.
                e.printStackTrace();
            }
            return uri;
        }
    }
}
