/*
 * Calls each weather service directly against the local `WeatherServer`, using two forms. The
 * blocking `requestWeather(request)` returns a `Weather` or throws `WeatherException`. The
 * callback form delivers its results on the main looper, and tests wait for them with
 * `Servers.idleUntil`. Each test starts its own server, which `tearDown` stops.
 */
package us.renbenix.weather.service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.Servers;
import localserver.WeatherServer;
import us.renbenix.weather.IPGWeatherCallback;
import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.exception.WeatherException;
import us.renbenix.weather.request.CityRequest;
import us.renbenix.weather.request.LatLngRequest;
import us.renbenix.weather.request.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private WeatherServer server;

    @After
    public void tearDown() {
        Servers.stop(server);
    }

    @Test
    public void yahooAnswersByCity() throws Exception {
        server = Servers.start();
        Weather weather = new YahooService().requestWeather(new CityRequest("London", Request.UNITS_SI));
        assertEquals(Request.UNITS_SI, weather.getUnits());
        // For London in SI units, the local server's data gives a temperature of 7, fog, and the
        // summary "Foggy".
        assertEquals(7, weather.getForecast().getTemperature(), 0.01);
        assertEquals(Sky.FOG, weather.getForecast().getSky());
        assertEquals("Foggy", weather.getForecast().getSummary());
    }

    @Test
    public void skyAnswersByLatLngThroughTheCallback() throws Exception {
        server = Servers.start();
        // A fixed time makes it possible to check below that the forecast time is copied from the
        // request.
        long time = 1700000000000L;
        final SkyService service = new SkyService();
        final List<Weather> results = new ArrayList<>();
        service.requestWeather(new LatLngRequest(39.95, 116.3, time, Request.UNITS_SI), new Callback() {
            @Override
            public void onComplete(Weather weather) {
                results.add(weather);
            }
        });
        Servers.idleUntil(() -> !results.isEmpty());
        Weather weather = results.get(0);
        assertEquals(Sky.CLEAR_DAY, weather.getForecast().getSky());
        assertEquals("晴", weather.getForecast().getSummary());
        assertEquals(time, weather.getForecast().getTime());
        // The service keeps its last result, and `getWeather` returns that same object rather than
        // a copy.
        assertSame(weather, service.getWeather());
    }

    @Test
    public void fremiumAnswersByLatLngInRequestedUnits() throws Exception {
        server = Servers.start();
        Weather weather = new FremiumService().requestWeather(
                new LatLngRequest(37.4, -122.1, System.currentTimeMillis(), Request.UNITS_US));
        // With `UNITS_US`, the temperature comes back as 59, and the returned `Weather` carries
        // `UNITS_US`.
        assertEquals(59, weather.getForecast().getTemperature(), 0.01);
        assertEquals(Sky.PARTLY_CLOUDY_DAY, weather.getForecast().getSky());
        assertEquals(Request.UNITS_US, weather.getUnits());
    }

    @Test
    public void failedRequestReachesOnFail() throws Exception {
        server = Servers.start();
        final List<String> failures = new ArrayList<>();
        // The server does not know "Atlantis" and answers 404. The message reaches `onFail`, not
        // `onError`.
        new YahooService().requestWeather(new CityRequest("Atlantis", Request.UNITS_SI), new Callback() {
            @Override
            public void onFail(String message) {
                failures.add(message);
            }
        });
        Servers.idleUntil(() -> !failures.isEmpty());
        assertEquals("response code = 404", failures.get(0));
    }

    @Test(expected = WeatherException.class)
    public void unsupportedRequestKindThrows() throws Exception {
        server = Servers.start();
        new SkyService().requestWeather(new CityRequest("London", Request.UNITS_SI));
    }

    @Test
    public void multiByteTextSurvivesLongResponses() throws Exception {
        // 1500 copies of 晴, a 3-byte character in UTF-8, make a 4500-byte summary. The whole
        // string must come back unchanged.
        String summary = String.join("", Collections.nCopies(1500, "晴"));
        File data = File.createTempFile("places", ".tsv");
        data.deleteOnExit();
        // One tab-separated data row. Its coordinates match the request, and its sky code and
        // summary are what the service must report.
        Files.write(data.toPath(), ("北京市\t北京市\t中国\t39.9\t116.4\t3\tclear-day\t" + summary + "\n")
                .getBytes(StandardCharsets.UTF_8));
        // Passing a file path makes the server answer from this data instead of its usual data.
        server = Servers.start(data.getPath());
        Weather weather = new SkyService().requestWeather(
                new LatLngRequest(39.9, 116.4, System.currentTimeMillis(), Request.UNITS_SI));
        assertEquals(summary, weather.getForecast().getSummary());
    }

    /**
     * All three methods do nothing, so each test overrides only the callback it expects to
     * receive.
     */
    private static class Callback implements IPGWeatherCallback {
        @Override
        public void onComplete(Weather weather) {
        }

        @Override
        public void onFail(String message) {
        }

        @Override
        public void onError(String message) {
        }
    }
}
