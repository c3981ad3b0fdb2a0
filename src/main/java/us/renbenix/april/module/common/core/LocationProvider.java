/*
 * Tracks the device's last location fix and the day's weather, and is set up once by calling init.
 * init wires a listener into the location library's provider and starts it. Each fix is stored,
 * given a city by reverse lookup when it has none, and triggers a weather request whenever the
 * cache is empty. A weather result fills the cache and is also written to the weather store as
 * JSON.
 */
package us.renbenix.april.module.common.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import us.renbenix.common.log.Logger;
import us.renbenix.location.PGLocationManager;
import us.renbenix.location.callback.LocationCallback;
import us.renbenix.location.callback.SimpleAddressCallback;
import us.renbenix.location.data.PGLocation;
import us.renbenix.weather.IPGWeatherCallback;
import us.renbenix.weather.PGWeatherManager;
import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.request.LatLngRequest;
import us.renbenix.weather.request.Request;

/**
 * The app's view of where the user is and the weather there: the last fix of the region's
 * provider (its city filled by reverse geocoding when the fix has none) and the day's weather for
 * it, cached for the day and recorded in the weather store. PGLocationManager must be set up first.
 */
public class LocationProvider {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LocationProvider instance = new LocationProvider();

    private final WeatherCache weatherCache = new WeatherCache();
    /**
     * Volatile, because the location callback writes it and getLocation may read it from another
     * thread.
     */
    private volatile PGLocation location;

    public static LocationProvider getInstance() {
        return instance;
    }

    private LocationProvider() {
    }

    /**
     * The caches are set up before the provider starts, so the first fix already finds them ready.
     * Calling init again replaces the listener and starts the provider once more.
     */
    public void init(Context context) {
        weatherCache.init(context);
        WeatherStore.getInstance().init(context);
        final us.renbenix.location.provider.LocationProvider provider =
                PGLocationManager.getInstance().getProvider();
        provider.setListener(new LocationCallback() {
            @Override
            public void onLocationChanged(final PGLocation fix) {
                // The fix is published before its city is filled, so a reader may briefly see no
                // city. The later setCity changes this same object in place.
                location = fix;
                if (TextUtils.isEmpty(fix.getCity())) {
                    // Only success is handled; a failed lookup leaves the city empty until a later
                    // fix.
                    provider.requestAddress(fix, new SimpleAddressCallback() {
                        @Override
                        public void onSuccess(String city) {
                            fix.setCity(city);
                        }
                    });
                }
                // hasCache stays false until a result arrives, so several fixes that come before
                // the first weather reply each send a request.
                if (!weatherCache.hasCache()) {
                    requestWeather(fix);
                }
            }

            @Override
            public void onError(String error) {
                Logger.w("LocationProvider :onError: " + error);
            }
        });
        provider.start();
    }

    private void requestWeather(final PGLocation fix) {
        // The weather is requested for the fix's own time and position, in SI units.
        LatLngRequest request = new LatLngRequest(fix.getLatitude(), fix.getLongitude(),
                fix.getTime(), Request.UNITS_SI);
        PGWeatherManager.getInstance().requestWeather(request, new IPGWeatherCallback() {
            @Override
            public void onComplete(Weather weather) {
                // The in-memory cache is filled before the store write, so getWeather serves the
                // result right away.
                weatherCache.setWeather(weather);
                WeatherStore.getInstance().insertWeather(new WeatherRecord(fix.getTime(),
                        fix.getLatitude(), fix.getLongitude(), new Gson().toJson(weather)));
            }

            // Failures are only logged; the cache stays empty, so the next fix asks again.
            @Override
            public void onFail(String message) {
                Logger.w("LocationProvider :onFail: " + message);
            }

            @Override
            public void onError(String message) {
                Logger.w("LocationProvider :onError: " + message);
            }
        });
    }

    /**
     * Null until the provider reports its first fix.
     */
    public PGLocation getLocation() {
        return location;
    }

    public Weather getWeather() {
        return weatherCache.getWeather();
    }
}
