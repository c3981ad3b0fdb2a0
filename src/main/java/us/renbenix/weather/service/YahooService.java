/*
 * Fetches weather for a city request from the URI that YahooHandle builds. It extracts the object
 * nested under query.results.channel in the reply, maps that subtree with Gson into YahooWeather,
 * and converts it to the shared Weather type with the request's units. Only city lookup is
 * overridden, so coordinate requests fall back to the base class's unsupported-request exception.
 */
package us.renbenix.weather.service;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.data.yahoo.YahooWeather;
import us.renbenix.weather.exception.WeatherException;
import us.renbenix.weather.request.CityRequest;

public class YahooService extends WeatherService {

    @Override
    public Weather requestWeatherByCity(CityRequest request) throws WeatherException {
        String uri = YahooHandle.parseUriByCity(request);
        String json = requestUri(uri);
        if (TextUtils.isEmpty(json))
            return null;
        try{
            JSONObject jsonObject = new JSONObject(json);
            // Re-serialising the channel object lets Gson map just that subtree; if any of the
            // three keys is missing or is not an object, a JSONException is raised and rethrown as
            // WeatherException.
            String channel = jsonObject.getJSONObject("query").getJSONObject("results").getJSONObject("channel").toString();
            Gson gson = new Gson();
            YahooWeather weather = gson.fromJson(channel, YahooWeather.class);
            Weather forecast = weather.parseWeather();
            forecast.setUnits(request.getUnits());
            return forecast;
        }catch (Exception e){
            throw new WeatherException(e.getMessage());
        }
    }
}
