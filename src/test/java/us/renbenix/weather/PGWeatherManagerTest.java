/*
 * Checks how the weather manager picks a service and reports results. Under the US locale, a city
 * request goes to `YahooService` and a lat/lng request goes to `SkyService`. Under simplified
 * Chinese, the same lat/lng request goes to `FremiumService`. With neither Wi-Fi nor mobile
 * connected, a request fails with a message. Every callback outcome lands in one `results` list: a
 * `Weather` on completion and a `String` on failure or error, so tests check the type of the first
 * entry.
 */
package us.renbenix.weather;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import localserver.Servers;
import localserver.WeatherServer;
import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.request.CityRequest;
import us.renbenix.weather.request.LatLngRequest;
import us.renbenix.weather.request.Request;
import us.renbenix.weather.service.FremiumService;
import us.renbenix.weather.service.SkyService;
import us.renbenix.weather.service.YahooService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PGWeatherManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default locale is global to the JVM, so it is saved here and restored in `tearDown`.
     */
    private final Locale locale = Locale.getDefault();
    private final List<Object> results = new ArrayList<>();
    private WeatherServer server;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        if (server != null) {
            Servers.stop(server);
        }
    }

    @Test
    public void answersThroughTheRegionsService() throws Exception {
        server = Servers.start();
        Locale.setDefault(Locale.US);
        PGWeatherManager manager = PGWeatherManager.getInstance();
        manager.init(context);
        LatLngRequest request = new LatLngRequest(51.5, -0.1, System.currentTimeMillis(), Request.UNITS_SI);
        assertTrue(manager.getService(new CityRequest("London", Request.UNITS_SI)) instanceof YahooService);
        assertTrue(manager.getService(request) instanceof SkyService);
        manager.requestWeather(request, callback());
        Servers.idleUntil(() -> !results.isEmpty());
        // The local server's data for 51.5, -0.1 yields `Sky.FOG`. The wait uses `idleUntil`
        // because the callback is posted asynchronously.
        assertEquals(Sky.FOG, ((Weather) results.get(0)).getForecast().getSky());

        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // No second `init` is needed, because `getService` reads the current locale on each call.
        assertTrue(manager.getService(request) instanceof FremiumService);
    }

    @Test
    public void failsWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and mobile network info leaves no network that `NetworkTools`
        // counts as available.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        PGWeatherManager.getInstance().init(context);
        PGWeatherManager.getInstance().requestWeather(new CityRequest("London", Request.UNITS_SI), callback());
        // The assert runs straight after `requestWeather`, with no idling. This shows that the
        // no-network message is delivered synchronously, before any request is made.
        assertEquals("network is not available", results.get(0));
    }

    private IPGWeatherCallback callback() {
        return new IPGWeatherCallback() {
            @Override
            public void onComplete(Weather weather) {
                results.add(weather);
            }

            @Override
            public void onFail(String message) {
                results.add(message);
            }

            @Override
            public void onError(String message) {
                results.add(message);
            }
        };
    }
}
