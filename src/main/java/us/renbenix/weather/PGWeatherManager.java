/*
 * Routes weather requests to one of three services through a single process-wide instance. Callers
 * run init once with a Context and then call requestWeather. requestWeather checks the network
 * first and, if it is up, hands the request and the callback to the service that getService picks.
 * A city request always goes to the Yahoo service. Any other request goes to the Fremium or the
 * Sky service, depending on where LocationTools places the user.
 */
package us.renbenix.weather;

import android.content.Context;

import us.renbenix.weather.request.CityRequest;
import us.renbenix.weather.request.Request;
import us.renbenix.weather.service.FremiumService;
import us.renbenix.weather.service.SkyService;
import us.renbenix.weather.service.WeatherService;
import us.renbenix.weather.service.YahooService;
import us.renbenix.weather.tools.LocationTools;
import us.renbenix.weather.tools.NetworkTools;

/**
 * Cities go to Yahoo; latitude/longitude goes to Fremium for mainland users and to forecast.io
 * (Sky) for the others.
 */
public class PGWeatherManager {
    private static final PGWeatherManager instance = new PGWeatherManager();

    private final YahooService yahooService = new YahooService();
    private final SkyService skyService = new SkyService();
    private final FremiumService fremiumService = new FremiumService();
    private Context context;

    public static PGWeatherManager getInstance() {
        return instance;
    }

    private PGWeatherManager() {
    }

    public void init(Context context) {
        // Keeping the application context, not the one passed in, means an Activity given here is
        // never held by the singleton.
        this.context = context.getApplicationContext();
    }

    public WeatherService getService(Request request) {
        if (request instanceof CityRequest) {
            return yahooService;
        }
        return LocationTools.isMainLandUser(context) ? fremiumService : skyService;
    }

    public void requestWeather(Request request, IPGWeatherCallback callback) {
        if (!NetworkTools.isAvailableNetWork(context)) {
            // onFail runs at once on the caller's thread, and no service is contacted.
            callback.onFail("network is not available");
            return;
        }
        getService(request).requestWeather(request, callback);
    }
}
