/*
 * Builds the Fremium current-weather URI for a coordinate request.
 */
package us.renbenix.weather.service;

import us.renbenix.common.network.ServerAddress;
import us.renbenix.weather.request.LatLngRequest;
import us.renbenix.weather.request.Request;

public final class FremiumHandle {

    public static final String API_KEY = "YOUR_FREMIUM_API_KEY";

    public static String parseUriByLatLng(LatLngRequest request) {
        return LatLngParse.parseUri(request);
    }

    private static class LatLngParse {
        private static final String URI = "https://api.fremium.example/data/2.5/weather";

        public static String parseUri(LatLngRequest request) {
            // Only UNITS_US selects imperial; "si", null or any other value gives metric.
            String units = Request.UNITS_US.equals(request.getUnits()) ? "imperial" : "metric";
            // The finished URI passes through ServerAddress.resolve. The test Servers class sets
            // ServerAddress.PROPERTY so that requests reach a local server.
            return ServerAddress.resolve(URI + "?lat=" + request.getLatitude() + "&lon="
                    + request.getLongitude() + "&units=" + units + "&appid=" + API_KEY);
        }
    }
}
