/*
 * Lists the sky states the parsers produce. The SerializedName values let Gson read the hyphenated
 * icon names straight into these constants. getValue gives the underscore form of the same name.
 */
package us.renbenix.weather.data.base;

import com.google.gson.annotations.SerializedName;

public enum Sky {
    @SerializedName("clear-day") CLEAR_DAY("clear_day"),
    @SerializedName("clear-night") CLEAR_NIGHT("clear_night"),
    @SerializedName("partly-cloudy-day") PARTLY_CLOUDY_DAY("partly_cloudy_day"),
    @SerializedName("partly-cloudy-night") PARTLY_CLOUDY_NIGHT("partly_cloudy_night"),
    @SerializedName("cloudy") CLOUDY("cloudy"),
    @SerializedName("rain") RAIN("rain"),
    @SerializedName("sleet") SLEET("sleet"),
    @SerializedName("snow") SNOW("snow"),
    @SerializedName("wind") WIND("wind"),
    @SerializedName("fog") FOG("fog");

    private final String value;

    Sky(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
