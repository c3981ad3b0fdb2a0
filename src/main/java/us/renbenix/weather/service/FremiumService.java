/*
 * Fetches weather for a coordinate request from the URI that FremiumHandle builds. It parses the
 * JSON reply with Gson into FremiumWeather, converts that to the shared Weather type, and stamps
 * it with the request's units.
 */
package us.renbenix.weather.service;

import android.text.TextUtils;

import com.google.gson.Gson;

import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.data.fremium.FremiumWeather;
import us.renbenix.weather.exception.WeatherException;
import us.renbenix.weather.request.LatLngRequest;

public class FremiumService extends WeatherService {

    @Override
    public Weather requestWeatherByLatLng(LatLngRequest request) throws WeatherException {
        String uri = FremiumHandle.parseUriByLatLng(request);
        String json = requestUri(uri);
        // An empty body yields null rather than an exception; the async path in WeatherService
        // reports that null through onError.
        if (TextUtils.isEmpty(json))
            return null;
        try {
            Gson gson = new Gson();
            FremiumWeather fremium = gson.fromJson(json, FremiumWeather.class);
            Weather weather = fremium.parseWeather();
            weather.setUnits(request.getUnits());
            return weather;
        }catch (Exception e){
            // Any exception from parsing or conversion is rethrown as WeatherException carrying
            // only its message.
            throw new WeatherException(e.getMessage());
        }
    }
}
