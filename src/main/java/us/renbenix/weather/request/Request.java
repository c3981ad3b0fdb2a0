/*
 * The base for all weather requests; it holds the units string, normally UNITS_SI or UNITS_US.
 */
package us.renbenix.weather.request;

public abstract class Request {
    public static final String UNITS_SI = "si";
    public static final String UNITS_US = "us";

    private final String units;

    protected Request(String units) {
        this.units = units;
    }

    public String getUnits() {
        return units;
    }
}
