/*
 * A request that names a city, which PGWeatherManager always sends to the Yahoo service; the units
 * come from Request.
 */
package us.renbenix.weather.request;

public class CityRequest extends Request {
    private final String city;

    public CityRequest(String city, String units) {
        super(units);
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "CityRequest{city='" + city + "', units='" + getUnits() + "'}";
    }
}
