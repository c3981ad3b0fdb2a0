/*
 * Holds the four unit labels of a weather response (distance, pressure, speed, temperature) as
 * plain strings, with value equality over all four. Because equals and hashCode use the same
 * fields and treat null the same way, two instances with matching labels, nulls included, behave
 * as equal keys in hash-based collections.
 */
package us.renbenix.weather.data.yahoo;

import java.io.Serializable;

/**
 * 雅虎天气
 */
public class Units implements Serializable {
    private String distance;
    private String pressure;
    private String speed;
    private String temperature;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Units units = (Units) o;

        // Each field is compared null-safely: two nulls match, a null and a non-null do not, and
        // otherwise String.equals decides; the first mismatch returns false.
        if (distance != null ? !distance.equals(units.distance) : units.distance != null)
            return false;
        if (pressure != null ? !pressure.equals(units.pressure) : units.pressure != null)
            return false;
        if (speed != null ? !speed.equals(units.speed) : units.speed != null) return false;
        if (temperature != null ? !temperature.equals(units.temperature) : units.temperature != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the four fields in declaration order with multiplier 31, a null counting as 0; for
        // example all four null gives 0, which keeps the hash consistent with equals treating
        // nulls as equal.
        int result = distance != null ? distance.hashCode() : 0;
        result = 31 * result + (pressure != null ? pressure.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        result = 31 * result + (temperature != null ? temperature.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "Units{" +
                "distance='" + distance + '\'' +
                ", pressure='" + pressure + '\'' +
                ", speed='" + speed + '\'' +
                ", temperature='" + temperature + '\'' +
                '}';
    }
}
