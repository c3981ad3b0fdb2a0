/*
 * Checks the asset file name WeatherDrawables.getWeatherDrawableName builds from a theme and a
 * sky.
 */
package us.renbenix.april.module.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.weather.data.base.Sky;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherDrawablesTest {
    @Test
    public void namesTheSkyIcon() {
        // With no theme, the name uses the weather prefix and the sky's own part.
        assertEquals("weather_clear_day.png", WeatherDrawables.getWeatherDrawableName(null, Sky.CLEAR_DAY));
        // A named theme replaces that prefix with its own name.
        assertEquals("metro_rain.png", WeatherDrawables.getWeatherDrawableName("metro", Sky.RAIN));
    }
}
