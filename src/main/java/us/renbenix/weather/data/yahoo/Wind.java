/*
 * Holds wind readings (chill, direction, speed) as unparsed strings, with value equality over all
 * three fields. It has the same shape as Units: plain getters and setters, a null-safe equals, and
 * a hashCode built from the same fields.
 */
package us.renbenix.weather.data.yahoo;

import java.io.Serializable;

/**
 * 雅虎天气
 */
public class Wind implements Serializable {
    private String chill;
    private String direction;
    private String speed;

    public String getChill() {
        return chill;
    }

    public void setChill(String chill) {
        this.chill = chill;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Wind wind = (Wind) o;

        // Null-safe comparison of each field in turn; any one mismatch ends the check with false,
        // and two nulls count as equal.
        if (chill != null ? !chill.equals(wind.chill) : wind.chill != null) return false;
        if (direction != null ? !direction.equals(wind.direction) : wind.direction != null)
            return false;
        if (speed != null ? !speed.equals(wind.speed) : wind.speed != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines chill, direction and speed in that order with factor 31, nulls as 0, so objects
        // that are equal always give equal hashes.
        int result = chill != null ? chill.hashCode() : 0;
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Wind{" +
                "chill='" + chill + '\'' +
                ", direction='" + direction + '\'' +
                ", speed='" + speed + '\'' +
                '}';
    }
}
