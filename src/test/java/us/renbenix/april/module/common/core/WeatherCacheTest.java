/*
 * Checks that weather saved by one WeatherCache is read back by a fresh instance after init,
 * because the two share a preferences file, and that the entry expires once its saved time is a
 * day old. Also checks that WeatherStore returns rows in insertion order, and that an update by id
 * replaces all of a row's fields in place.
 */
package us.renbenix.april.module.common.core;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachedWeatherLastsTheDay() {
        WeatherCache cache = new WeatherCache();
        cache.init(context);
        // A fresh Robolectric application starts with empty preferences, so nothing is cached yet.
        assertFalse(cache.hasCache());
        cache.setWeather(new Weather(new Weather.Forecast(1L, 21.5, "Clear", Sky.CLEAR_NIGHT)));

        // A new instance reads only what init loads from preferences, which proves the weather was
        // persisted and not just kept in memory.
        WeatherCache later = new WeatherCache();
        later.init(context);
        assertEquals(Sky.CLEAR_NIGHT, later.getWeather().getForecast().getSky());
        assertEquals(21.5, later.getWeather().getForecast().getTemperature(), 0);

        // Back-dates the saved time by exactly 24 hours, in the same file and key the cache reads.
        // The next instance then sees an entry a day old and reports no cache.
        context.getSharedPreferences("cache_weather", Context.MODE_PRIVATE).edit()
                .putLong("cache_time", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        WeatherCache nextDay = new WeatherCache();
        nextDay.init(context);
        assertFalse(nextDay.hasCache());
    }

    @Test
    public void storeKeepsInsertedAndUpdatedRows() {
        WeatherStore store = WeatherStore.getInstance();
        store.init(context);
        int first = store.insertWeather(new WeatherRecord(100L, 1.5, 2.5, "a"));
        store.insertWeather(new WeatherRecord(200L, 3.5, 4.5, "b"));
        // withId(first) makes the update hit the first row: its time, coordinates and text all
        // change, and the row count stays at 2.
        store.updateWeather(new WeatherRecord(300L, 5.5, 6.5, "c").withId(first));
        List<WeatherRecord> rows = store.getAllWeather();
        assertEquals(2, rows.size());
        assertEquals(first, rows.get(0).getId());
        assertEquals(300L, rows.get(0).getTime());
        assertEquals(5.5, rows.get(0).getLatitude(), 0);
        assertEquals(6.5, rows.get(0).getLongitude(), 0);
        assertEquals("c", rows.get(0).getWeather());
        assertEquals("b", rows.get(1).getWeather());
    }
}
