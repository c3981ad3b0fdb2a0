/*
 * Builds the YQL URI that asks Yahoo for the forecast of a named city.
 */
package us.renbenix.weather.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import us.renbenix.common.network.ServerAddress;
import us.renbenix.weather.request.CityRequest;
import us.renbenix.weather.request.Request;

public final class YahooHandle {

    public static String parseUriByCity(CityRequest request) {
        return CityParse.parseUri(request);
    }

    private static class CityParse {
        private static final String URI = "https://query.yahooapis.com/v1/public/yql";

        public static String parseUri(CityRequest request) {
            // Only UNITS_US gives Fahrenheit; any other value gives Celsius.
            String unit = Request.UNITS_US.equals(request.getUnits()) ? "f" : "c";
            // The subquery looks the city text up in geo.places, limited to one match, and that
            // woeid selects the forecast. The city is placed between double quotes exactly as
            // given.
            String query = "select * from weather.forecast where woeid in (select woeid from geo.places(1)"
                    + " where text=\"" + request.getCity() + "\") and u='" + unit + "'";
            String uri = null;
            try {
                // The whole query is URL-encoded as UTF-8 so that quotes and spaces survive. If
                // encoding throws, the trace is printed and null is returned.
                uri = ServerAddress.resolve(URI + "?q=" + URLEncoder.encode(query, "UTF-8") + "&format=json");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return uri;
        }
    }
}
