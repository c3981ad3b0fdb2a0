/*
 * Tests the location provider end to end under Robolectric. Each test sets the default locale and
 * one location source: either a granted fine-location permission with a current place, or a fix
 * injected into LocationClient. It then starts a local weather server, initialises the weather
 * manager, the location manager and the provider in that order, and idles until weather arrives.
 * The assertions check the city and the forecast sky, and in the first test the single row written
 * to WeatherStore. tearDown resets every static the tests touch so no singleton state, locale or
 * fix leaks into later tests.
 */
package us.renbenix.april.module.common.core;

import android.Manifest;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import localserver.Servers;
import localserver.WeatherServer;
import us.renbenix.location.PGLocationManager;
import us.renbenix.weather.PGWeatherManager;
import us.renbenix.weather.data.base.Sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    /**
     * Captured at construction, before any test changes it, so tearDown can put the default locale
     * back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private WeatherServer server;

    @After
    public void tearDown() {
        PGLocationManager.getInstance().getProvider().stop();
        Servers.stop(server);
        Locale.setDefault(locale);
        // Clearing the injected fix matters because a fix left set would be picked up by the next
        // test that starts the provider.
        LocationClient.setFix(null);
    }

    @Test
    public void givesTheLastLocationAndItsWeather() throws Exception {
        Locale.setDefault(Locale.US);
        // This test gives no client fix; the location comes from the granted permission and the
        // current place set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Places.setCurrentPlace("1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA",
                new LatLng(37.422, -122.084));
        server = Servers.start();
        start();
        // Weather is fetched asynchronously from the local server, so the assertions wait until it
        // is non-null.
        Servers.idleUntil(() -> LocationProvider.getInstance().getWeather() != null);
        assertEquals("Mountain View", LocationProvider.getInstance().getLocation().getCity());
        assertEquals(Sky.PARTLY_CLOUDY_DAY, LocationProvider.getInstance().getWeather().getForecast().getSky());
        // Exactly one stored row is expected, at the latitude of the place set above and with text
        // containing the forecast's description.
        List<WeatherRecord> rows = WeatherStore.getInstance().getAllWeather();
        assertEquals(1, rows.size());
        assertEquals(37.422, rows.get(0).getLatitude(), 1e-9);
        assertTrue(rows.get(0).getWeather().contains("Partly Cloudy"));
    }

    @Test
    public void mainlandFixWithoutCityIsGeocoded() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // This test injects only a GPS-typed fix with no city, the opposite setup to the first
        // test.
        LocationClient.setFix(new BDLocation(BDLocation.TypeGpsLocation, 30.25, 120.17, 10, null));
        server = Servers.start();
        start();
        // The city is filled in after the fix arrives, so the wait also needs a non-null city and
        // not just weather.
        Servers.idleUntil(() -> LocationProvider.getInstance().getWeather() != null
                && LocationProvider.getInstance().getLocation().getCity() != null);
        assertEquals("杭州市", LocationProvider.getInstance().getLocation().getCity());
        assertEquals(Sky.RAIN, LocationProvider.getInstance().getWeather().getForecast().getSky());
    }

    /**
     * Both tests initialise the weather and location managers before the provider itself.
     */
    private void start() {
        PGWeatherManager.getInstance().init(app);
        PGLocationManager.getInstance().init(app);
        LocationProvider.getInstance().init(app);
    }
}
