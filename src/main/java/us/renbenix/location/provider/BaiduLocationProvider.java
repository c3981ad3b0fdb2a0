/*
 * Supplies locations from the Baidu location client and turns coordinates into a city name through
 * Baidu's HTTP geocoder. A single shared instance must be initialized with a Context before start,
 * because start, stop and isRunning do nothing or report false while the client is null. Fixes
 * arrive on BaiduLocationListener, which turns them into PGLocation objects or error messages for
 * the registered listener. requestAddress replaces any pending BaiduGeocodeTask and hands it to
 * the base class, which runs it under a timeout.
 */
package us.renbenix.location.provider;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import us.renbenix.common.log.Logger;
import us.renbenix.common.network.ServerAddress;
import us.renbenix.location.callback.AddressCallback;
import us.renbenix.location.data.PGLocation;

public class BaiduLocationProvider extends LocationProvider {
    public static final String TAG = BaiduLocationProvider.class.getSimpleName();
    /**
     * Lazily created by getInstance; the constructor is private, so all callers share this object
     * and its client.
     */
    private static BaiduLocationProvider instance = null;
    /**
     * Set once initialize finishes; later calls return early, so the client built from the first
     * Context stays in use.
     */
    private boolean initialized = false;
    private LocationClient locationClient = null;

    private BaiduLocationProvider() {
        this.name = TAG;
    }

    public static synchronized BaiduLocationProvider getInstance() {
        if (instance == null) {
            instance = new BaiduLocationProvider();
        }
        return instance;
    }

    @Override
    public synchronized void initialize(Context context) {
        if (initialized) {
            Logger.info(TAG, "BaiduLocationService already initialized");
            return;
        }
        locationClient = new LocationClient(context);
        BaiduLocationListener listener = new BaiduLocationListener();
        locationClient.registerLocationListener(listener);

        // Asks for GPS, full address details and gcj02 coordinates, with repeated fixes per
        // setScanSpan, so the listener keeps receiving locations after start.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("gcj02");
        option.setScanSpan(60000);
        option.setIsNeedAddress(true);

        locationClient.setLocOption(option);
        initialized = true;
    }

    @Override
    public void start() {
        Logger.debug(TAG, "start enter");
        if (locationClient != null) {
            // Only a client that is not yet started is started, so repeated start calls issue no
            // extra requests; requestLocation asks for a fix right after starting.
            if (!locationClient.isStarted()) {
                locationClient.start();
                locationClient.requestLocation();
                Logger.debug(TAG, "service start and begin to request location");
            } else {
                Logger.debug(TAG, "service is start !!!");
            }
        }
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "stop enter");
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        // The client is stopped first, then super.stop clears the listener, so any fix delivered
        // afterwards reaches no one.
        super.stop();
    }

    @Override
    public boolean isRunning() {
        return locationClient != null && locationClient.isStarted();
    }

    @Override
    public void requestAddress(PGLocation location, AddressCallback callback) {
        Logger.debug(TAG, "requestAddress enter, loc=" + location.toString());
        // Cancelling first gives the old request's callback a single failure, and the new task
        // takes its place in geocodeTask, which super.requestAddress then runs.
        cancelGeocodeTask();
        geocodeTask = new BaiduGeocodeTask(callback);
        super.requestAddress(location, callback);
    }

    private static String fetchUrl(String url, Map<String, String> data, boolean append) throws HttpRequest.HttpRequestException {
        // Sends a GET with the map's entries added to the query string and returns the whole
        // response body as a String; network failures surface as HttpRequestException.
        return HttpRequest.get(url, data, append).acceptCharset("UTF-8").followRedirects(true).trustAllCerts().trustAllHosts().body();
    }

    public class BaiduLocationListener implements BDLocationListener {

        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                Logger.info(TAG, "Listener get location: null, ignore");
            } else {
                // A fix counts as failed when its type is one of the three listed error codes or
                // any code above TypeNetWorkLocation; every other code is treated as usable.
                if (location.getLocType() == BDLocation.TypeCriteriaException
                        || location.getLocType() == BDLocation.TypeNetWorkException
                        || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail
                        || location.getLocType() > BDLocation.TypeNetWorkLocation) {
                    Logger.verbose(TAG, "Listener get location fail: getLocType=" + location.getLocType());
                    notifyError("location fail: getLocType=" + location.getLocType());
                } else {
                    Logger.verbose(TAG, "Listener get location success: getLocType=" + location.getLocType());
                    // Only position, altitude and city are copied; the timestamp is the device
                    // clock at delivery, not a time taken from the BDLocation.
                    PGLocation pgLoc = new PGLocation("reverseGeocoded");
                    pgLoc.setLatitude(location.getLatitude());
                    pgLoc.setLongitude(location.getLongitude());
                    pgLoc.setAltitude(location.getAltitude());
                    pgLoc.setCity(location.getCity());
                    pgLoc.setTime(System.currentTimeMillis());
                    notifyLocation(pgLoc);
                }
            }
        }
    }

    protected class BaiduGeocodeTask extends ReverseGeocodeTask {

        public BaiduGeocodeTask(AddressCallback callback) {
            super(callback);
        }

        @Override
        protected String geocode(Location... args) {
            String city = null;
            if (args != null && args.length >= 1) {
                Location location = args[0];
                String geocodeURL = ServerAddress.resolve("http://api.map.baidu.com/geocoder/v2/?");
                Map<String, String> params = new HashMap<String, String>();
                params.put("ak", "YOUR_BAIDU_API_KEY");
                params.put("callback", "renderReverse");
                // Latitude comes first, so 31.2 and 121.5 become "31.2,121.5".
                params.put("location", location.getLatitude() + "," + location.getLongitude());
                params.put("output", "json");
                params.put("pois", "0");
                try {
                    String content = fetchUrl(geocodeURL, params, true);
                    // Strip the JSONP wrapper around the response
                    content = content.substring("renderReverse&&renderReverse(".length(), content.length() - 1);
                    // For a body of renderReverse&&renderReverse({...}), the prefix length and the
                    // final ')' are cut, leaving {...}; a body of any other shape throws here or
                    // in the JSON parse, and the catch below turns that into a null city.
                    JSONObject json = new JSONObject(content);
                    if (json != null) {
                        JSONObject result = json.getJSONObject("result");
                        JSONObject addressComponent = result.getJSONObject("addressComponent");
                        city = addressComponent.getString("city");
                    }
                } catch (Exception e) {
                    // Network, substring and JSON errors all end here, so geocode returns null and
                    // the base task reports a failure rather than the worker thread failing.
                    Logger.logException(e);
                }
            }
            return city;
        }
    }
}
