/*
 * A checked exception that carries only a message.
 */
package us.renbenix.weather.exception;

public class WeatherException extends Exception {
    public WeatherException(String message) {
        super(message);
    }
}
