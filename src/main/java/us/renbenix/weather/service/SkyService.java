/*
 * Fetches weather for a coordinate request from the URI that SkyHandle builds, parses the JSON
 * with Gson into SkyWeather, and converts it to the shared Weather type. An empty body returns
 * null, and any parsing or conversion exception is rethrown as WeatherException.
 */
package us.renbenix.weather.service;

import android.text.TextUtils;

import com.google.gson.Gson;

import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.data.sky.SkyWeather;
import us.renbenix.weather.exception.WeatherException;
import us.renbenix.weather.request.LatLngRequest;

public class SkyService extends WeatherService {

    @Override
    public Weather requestWeatherByLatLng(LatLngRequest request) throws WeatherException {
        String uri = SkyHandle.parseUriByLatLng(request);
        String json = requestUri(uri);
        if (TextUtils.isEmpty(json))
            return null;

        try{
            Gson gson = new Gson();
            SkyWeather skyWeather = gson.fromJson(json, SkyWeather.class);
            Weather weather = skyWeather.parseWeather();
            // The units are taken from the request, not from the response.
            weather.setUnits(request.getUnits());
            return weather;
        } catch (Exception e){
            throw new WeatherException(e.getMessage());
        }
    }
}
