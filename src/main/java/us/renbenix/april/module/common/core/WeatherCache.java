/*
 * Keeps one Weather in memory and mirrors it into SharedPreferences as Gson JSON stamped with the
 * write time. init must run first, because getPrefs needs the context, and it reloads the stored
 * value only when TimeUtils.isSameDay says it was written on the current day.
 */
package us.renbenix.april.module.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import us.renbenix.common.log.Logger;
import us.renbenix.weather.data.base.Weather;

public class WeatherCache {
    private Context context;
    private Weather weather;

    public void init(Context context) {
        this.context = context;
        this.weather = readCache();
    }

    public boolean hasCache() {
        return weather != null;
    }

    public void setWeather(Weather weather) {
        // Memory is replaced even for null, but writeCache stores nothing then, so the older
        // stored copy stays on disk and can be reloaded by a later init.
        this.weather = weather;
        writeCache(weather);
    }

    public Weather getWeather() {
        return weather;
    }

    private Weather readCache() {
        // A stamp that was never written reads as 0.
        long cacheTime = getPrefs().getLong("cache_time", 0);
        long currentTime = System.currentTimeMillis();
        boolean sameDay = TimeUtils.isSameDay(cacheTime, currentTime);
        if (!sameDay) return null;
        Weather weather = null;
        try {
            String cacheInfo = getPrefs().getString("cache_info", null);
            // Gson returns null for a null string, and a parse failure is logged below, so either
            // case leaves hasCache false.
            weather = new Gson().fromJson(cacheInfo, Weather.class);
        } catch (Exception e) {
            Logger.e("WeatherCache :readCacheWeather: " + e.getMessage());
        }
        return weather;
    }

    private void writeCache(Weather weather) {
        if (weather == null) {
            Logger.w("WeatherCache :cacheWeather: weather is null");
        } else {
            String info = new Gson().toJson(weather);
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("cache_info", info);
            // The stamp is the write time, which readCache compares with the current day.
            editor.putLong("cache_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("cache_weather", Context.MODE_PRIVATE);
    }
}
