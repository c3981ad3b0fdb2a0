/*
 * Defines the shared life cycle and callback plumbing for location providers. Subclasses implement
 * initialize, start and isRunning, and report fixes or errors through notifyLocation and
 * notifyError to a single listener. Reverse geocoding runs as a ReverseGeocodeTask, an AsyncTask
 * whose geocode method subclasses override, while a GeocodeWaiter thread limits how long it may
 * take. A per-task failed flag ensures a request's callback hears at most one failure, whether it
 * comes from the timeout or from cancellation.
 */
package us.renbenix.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.common.log.Logger;
import us.renbenix.location.callback.AddressCallback;
import us.renbenix.location.callback.LocationCallback;
import us.renbenix.location.data.PGLocation;

public abstract class LocationProvider {

    private static final String TAG = LocationProvider.class.getSimpleName();
    protected String name = "";
    protected LocationCallback listener;
    /**
     * Subclasses must put a fresh task here before calling requestAddress, which runs whatever
     * this field holds.
     */
    protected LocationProvider.ReverseGeocodeTask geocodeTask = null;

    public String getName() {
        return name;
    }

    public abstract void initialize(Context context);

    public abstract void start();

    public abstract boolean isRunning();

    public void requestAddress(PGLocation location, AddressCallback callback) {
        // With no callback the task is never run, so nothing is geocoded.
        if (callback == null) {
            Logger.info(TAG, "requestAddress callback is null");
        } else {
            // Each request gets its own single-thread executor, so tasks never queue behind one
            // another; shutdown only refuses new submissions and lets this task finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            geocodeTask.executeOnExecutor(executor, location);
            executor.shutdown();
            // The waiter blocks on its own thread, so the caller returns at once while the timeout
            // is enforced in the background.
            GeocodeWaiter waiter = new GeocodeWaiter(geocodeTask, callback);
            waiter.start();
        }
    }

    public void stop() {
        // Clearing the listener makes later notifyLocation and notifyError calls do nothing.
        listener = null;
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    protected void cancelGeocodeTask() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    protected void notifyError(String errMsg) {
        if (listener != null) {
            listener.onError(errMsg);
        }
    }

    protected void notifyLocation(PGLocation loc) {
        if (listener != null) {
            listener.onLocationChanged(loc);
        }
    }

    // Fails the request if the geocode task does not finish within 5 seconds
    private class GeocodeWaiter extends Thread {
        private ReverseGeocodeTask task;
        private AddressCallback callback;

        public GeocodeWaiter(ReverseGeocodeTask task, AddressCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        public void run() {
            try {
                // Any exception here counts as failure, whether a timeout after 5000 ms,
                // cancellation, interruption or an error thrown inside geocode.
                task.get(5000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                reportError(e.getMessage());
            }
        }

        private void reportError(String err) {
            task.cancel(true);
            // compareAndSet shares the failed flag with onCancelled; because cancel can also
            // trigger onCancelled, only whichever arrives first calls onFailure.
            if (callback != null && task.failed.compareAndSet(false, true)) {
                callback.onFailure(err);
            }
        }
    }

    protected class ReverseGeocodeTask extends AsyncTask<Location, Void, String> {
        private AddressCallback callback;
        private final AtomicBoolean failed = new AtomicBoolean();

        public ReverseGeocodeTask(AddressCallback callback) {
            this.callback = callback;
        }


        @Override
        protected void onPreExecute() {
            Logger.info(TAG, "GeocoderCallBack :onPreExecute: start");
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected String doInBackground(Location... args) {
            return geocode(args);
        }

        /**
         * The base version returns null, so a task that does not override it always ends in
         * onFailure.
         */
        protected String geocode(Location... args) {
            return null;
        }

        /**
         * AsyncTask calls this only for tasks that were not cancelled; cancelled ones go to
         * onCancelled instead.
         */
        @Override
        protected void onPostExecute(String address) {
            deliverResult(address);
        }

        @Override
        protected void onCancelled() {
            Logger.info(TAG, "GeocoderCallBack :onCancelled: cancel");
            if (callback != null && failed.compareAndSet(false, true)) {
                callback.onFailure("this reverse geocode task is canceled");
            }
        }

        protected void deliverResult(String city) {
            Logger.info(TAG, "GeocoderCallBack :onPostExecute: city = " + city);
            // An empty string is treated like null, so only a non-empty city reaches onSuccess.
            if (!TextUtils.isEmpty(city) && callback != null) {
                callback.onSuccess(city);
            } else {
                if (callback != null) {
                    callback.onFailure("city is null");
                }
            }
        }
    }
}
