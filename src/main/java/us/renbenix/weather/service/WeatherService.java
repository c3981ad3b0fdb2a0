/*
 * Base for weather providers: requestWeather(Request) routes a city or coordinate request to a
 * matching hook that subclasses override and that throws by default. The callback variant runs the
 * same routing on an AsyncTask and keeps at most one task per service. On success it stores the
 * result as the last weather, which getWeather returns. requestUri is the shared blocking HTTP GET
 * that subclasses use to fetch the raw body.
 */
package us.renbenix.weather.service;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import us.renbenix.common.log.Logger;
import us.renbenix.weather.IPGWeatherCallback;
import us.renbenix.weather.data.base.Weather;
import us.renbenix.weather.exception.WeatherException;
import us.renbenix.weather.request.CityRequest;
import us.renbenix.weather.request.LatLngRequest;
import us.renbenix.weather.request.Request;

public abstract class WeatherService {

    public Weather getWeather() {
        return mHistoricalWeather;
    }

    /*最后一次的天气*/
    private Weather mHistoricalWeather;

    /**
     * Dispatch is by runtime type; a request of any other Request subtype returns null instead of
     * throwing.
     */
    public Weather requestWeather(Request request) throws WeatherException {
        if (request instanceof CityRequest) {
            return requestWeatherByCity((CityRequest) request);
        } else if (request instanceof LatLngRequest) {
            return requestWeatherByLatLng((LatLngRequest) request);
        } else {
            return null;
        }
    }

    /**
     * Default for providers without city lookup; on the async path this exception's message is
     * passed to onFail.
     */
    public Weather requestWeatherByCity(CityRequest request) throws WeatherException {
        throw new WeatherException("not support request !!!");
    }

    public Weather requestWeatherByLatLng(LatLngRequest request) throws WeatherException {
        throw new WeatherException("not support request !!!");
    }

    private WeatherTask mWeatherTask;

    public void requestWeather(final Request request, final IPGWeatherCallback callback) {
        // Cancelling the previous task keeps its result out of onPostExecute, so only the newest
        // request can update the stored weather or call back. AsyncTask.execute must be invoked on
        // the main thread.
        if (mWeatherTask != null)
            mWeatherTask.cancel(true);
        mWeatherTask = new WeatherTask();
        mWeatherTask.setWeatherCallback(callback);
        mWeatherTask.execute(request);
        Logger.log("WeatherService :requestWeather: " + request.toString() );
    }

    /**
     * The result is typed Object: a Weather on success, a String message when a WeatherException
     * is caught, or null when a provider returned null.
     */
    private class WeatherTask extends AsyncTask<Request, Void, Object> {

        private IPGWeatherCallback mCallBack;

        private void setWeatherCallback(IPGWeatherCallback callback) {
            this.mCallBack = callback;
        }

        @Override
        protected Object doInBackground(Request... params) {
            try {
                // A missing request becomes a failure message here rather than an index error.
                if (params == null || params.length <= 0) {
                    throw new WeatherException("request params is error !!!");
                }
                return requestWeather(params[0]);
            } catch (WeatherException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(result == null){
                if(mCallBack != null)
                    mCallBack.onError("result is null");
            } else {
                if (result instanceof Weather) {
                    mHistoricalWeather = (Weather) result;
                    if(mCallBack != null)
                        mCallBack.onComplete(mHistoricalWeather);
                } else if (result instanceof String) {
                    if(mCallBack != null)
                        mCallBack.onFail((String) result);
                }
            }
            Logger.log("WeatherService : " + result);
        }
    }

    /**
     * Blocking GET that returns the body decoded as UTF-8, so it must run off the main thread. A
     * non-200 status, a null or malformed uri, or any I/O error becomes a WeatherException.
     */
    protected String requestUri(String uri) throws WeatherException {
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set (6000 ms); reads use the connection's default
            // timeout.
            connection.setConnectTimeout(6 * 1000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new WeatherException("response code = " + code);
            }
            InputStream inputStream = connection.getInputStream();
            byte buffer[] = new byte[1024];
            int len;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until end of stream, so the whole body is held in memory
            // before decoding.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            inputStream.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new WeatherException(e.getMessage());
        } finally {
            // Disconnect runs on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
