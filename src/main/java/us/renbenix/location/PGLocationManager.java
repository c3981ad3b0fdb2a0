package us.renbenix.location;

import android.content.Context;

import us.renbenix.location.provider.BaiduLocationProvider;
import us.renbenix.location.provider.GoogleLocationProvider;
import us.renbenix.location.provider.LocationProvider;
import us.renbenix.weather.tools.LocationTools;

/**
 * Baidu serves mainland users, Google Places the others.
 */
public class PGLocationManager {
    private static final PGLocationManager instance = new PGLocationManager();

    private LocationProvider provider;

    public static PGLocationManager getInstance() {
        return instance;
    }

    private PGLocationManager() {
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        provider = LocationTools.isMainLandUser(appContext)
                ? BaiduLocationProvider.getInstance() : GoogleLocationProvider.getInstance();
        provider.initialize(appContext);
    }

    public LocationProvider getProvider() {
        return provider;
    }
}
