/*
 * Supplies locations through Google Play services: once the API client connects, a current-place
 * lookup runs, and its first entry becomes a PGLocation for the registered listener. The city for
 * that location comes from the platform Geocoder in GoogleGeocodeTask. When the geocoder fails,
 * the city is parsed from the place's address text instead. initialize must run before start, stop
 * or any geocode task, since it stores the Context and builds the client they use. requestAddress
 * runs the same geocoder task through the base class, which adds a timeout.
 */
package us.renbenix.location.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import us.renbenix.common.log.Logger;
import us.renbenix.location.callback.AddressCallback;
import us.renbenix.location.callback.SimpleAddressCallback;
import us.renbenix.location.data.PGLocation;

public class GoogleLocationProvider extends LocationProvider {
    public static final String TAG = GoogleLocationProvider.class.getSimpleName();
    private static GoogleLocationProvider instance = null;
    private GoogleApiClient apiClient = null;
    private boolean started = false;
    private boolean running = false;
    private Context context;

    private GoogleLocationProvider() {
        this.name = TAG;
    }

    public synchronized static GoogleLocationProvider getInstance() {
        if (instance == null) {
            instance  = new GoogleLocationProvider();
        }
        return  instance;
    }

    @Override
    public void initialize(Context context) {
        // Kept for the permission check and for the Geocoder each geocode task creates.
        this.context = context;
        GoogleApiCallbacks callbacks = new GoogleApiCallbacks();
        // One callbacks object handles both connection success and failure; only the Places APIs
        // used by requestCurrentPlace are added, and each call builds a new client that replaces
        // apiClient.
        this.apiClient = new GoogleApiClient.Builder(context)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(callbacks)
                .build();
        started = true;
    }

    @Override
    public void start() {
        // Connecting is asynchronous: the place lookup happens later in onConnected, and running
        // becomes true at once even if the connection then fails.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
        running = true;
    }

    @Override
    public boolean isRunning() {
        return  running;
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "stop enter");
        // running drops to false whether or not the client ever connected, and super.stop then
        // clears the listener.
        apiClient.disconnect();
        running = false;
        super.stop();
    }


    private void requestCurrentPlace() {
        // Without fine location permission the lookup is skipped, and the listener gets an error
        // instead of a location.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyError("permission error");
            return;
        }
        // A null filter asks for every likely place; the answer arrives asynchronously in
        // onResult.
        PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi.getCurrentPlace(apiClient, null);
        result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {

            @Override
            public void onResult(PlaceLikelihoodBuffer r) {
                handleResult(r);
            }

            public void handleResult(PlaceLikelihoodBuffer likelyPlaces) {
                Logger.debug(TAG, "likelyPlaces.getCount():" + likelyPlaces.getCount());
                // The buffer is released on both paths; an empty result ends with an error and no
                // location.
                if (likelyPlaces.getCount() < 1) {
                    likelyPlaces.release();
                    notifyError("address count is zero");
                    return;
                }
                // Only the first entry is used, and its address and coordinates are copied into
                // plain values before the release below, since nothing reads the buffer after
                // that.
                PlaceLikelihood placeLikelihood = likelyPlaces.get(0);
                Place place = placeLikelihood.getPlace();

                final String address = place.getAddress() != null ? place.getAddress().toString() : null;
                final PGLocation location = new PGLocation("reverseGeocoded");
                LatLng latLng = place.getLatLng();
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                location.setAddress(address);
                location.setTime(System.currentTimeMillis());
                likelyPlaces.release();

                // The listener gets the location either way once the city step ends: with the
                // geocoder's city on success, or with a city parsed from the place address on
                // failure, which may be null.
                GoogleGeocodeTask task = new GoogleGeocodeTask(new SimpleAddressCallback() {
                    @Override
                    public void onSuccess(String city) {
                        location.setCity(city);
                        notifyLocation(location);
                    }

                    @Override
                    public void onFailure(String error) {
                        location.setCity(extractCity(address));
                        notifyLocation(location);
                    }
                });
                // Started directly rather than through requestAddress, so this task has no
                // GeocodeWaiter timeout and leaves geocodeTask untouched.
                task.execute(location);
            }
        });
    }

    private String extractCity(String address) {
        String city = null;
        if (TextUtils.isEmpty(address)) {
            Logger.info(TAG, "address is null");
            return city;
        }
        // For "1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA" the four parts give arr[1],
        // trimmed to "Mountain View"; with fewer than three parts, as in "Paris, France", the
        // first part "Paris" is returned untrimmed.
        String[] arr = address.split(",");
        if (arr.length >= 3) {
            city = arr[arr.length - 3].trim();
        } else {
            city = arr[0];
        }
        return city;
    }

    @Override
    public void requestAddress(PGLocation location, AddressCallback callback) {
        Logger.debug(TAG, "requestAddress enter, loc=" + location.toString());
        // Any earlier task is cancelled, so its callback gets a single failure, before the new one
        // is handed to the base class to run with a timeout.
        cancelGeocodeTask();
        geocodeTask = new GoogleLocationProvider.GoogleGeocodeTask(callback);
        super.requestAddress(location, callback);
    }

    private class GoogleApiCallbacks implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnected(Bundle bundle) {
            Logger.debug(TAG, "onConnected");
            requestCurrentPlace();
        }

        /**
         * Only logged: running stays true and no error reaches the listener.
         */
        @Override
        public void onConnectionSuspended(int cause) {
            Logger.debug(TAG, "onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.debug(TAG, "onConnectionFailed");
            notifyError("connection failed: errorCode=" + result.getErrorCode());
        }
    }

    protected class GoogleGeocodeTask extends ReverseGeocodeTask {

        public GoogleGeocodeTask(AddressCallback callback) {
            super(callback);
        }

        @Override
        protected String geocode(Location... args) {
            String city = null;
            if (args != null && args.length >= 1) {
                // A Geocoder is built on each call with the device locale, so the locality name
                // follows that locale; at most one match is requested.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                Location location = args[0];
                try {
                   List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        // getLocality may return null, which the base task reports as a failure;
                        // an IOException likewise leaves city null.
                        city = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                    Logger.info(TAG, e.getMessage());
                }
            }
            return city;
        }
    }
}
