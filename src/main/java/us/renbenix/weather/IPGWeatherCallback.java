/*
 * Receives the outcome of one weather request: a parsed Weather, a failure message or an error
 * message.
 */
package us.renbenix.weather;

import us.renbenix.weather.data.base.Weather;

public interface IPGWeatherCallback {
    void onComplete(Weather weather);

    void onFail(String message);

    void onError(String message);
}
