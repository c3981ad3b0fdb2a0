/*
 * Holds the common result every parser returns: a units string and one Forecast. The parsers fill
 * Forecast with a time in milliseconds, the temperature as the service sent it, a text summary and
 * a Sky.
 */
package us.renbenix.weather.data.base;

public class Weather {
    /**
     * The constructor does not set this, so it stays null until setUnits is called.
     */
    private String units;
    private Forecast forecast;

    public Weather(Forecast forecast) {
        this.forecast = forecast;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public Forecast getForecast() {
        return forecast;
    }

    @Override
    public String toString() {
        return "Weather{units='" + units + "', forecast=" + forecast + '}';
    }

    public static class Forecast {
        /**
         * Epoch milliseconds, which the parsers derive from the service's seconds or date text.
         */
        private long time;
        private double temperature;
        private String summary;
        private Sky sky;

        public Forecast(long time, double temperature, String summary, Sky sky) {
            this.time = time;
            this.temperature = temperature;
            this.summary = summary;
            this.sky = sky;
        }

        public long getTime() {
            return time;
        }

        public double getTemperature() {
            return temperature;
        }

        public String getSummary() {
            return summary;
        }

        public Sky getSky() {
            return sky;
        }

        @Override
        public String toString() {
            return "Forecast{time=" + time + ", temperature=" + temperature + ", summary='" + summary
                    + "', sky=" + sky + '}';
        }
    }
}
