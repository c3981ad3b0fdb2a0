/*
 * Holds one timestamp and latitude/longitude pair with getters only; equals and hashCode use all
 * three fields the same way, and clone simply returns copy.
 */
package us.renbenix.april.module.common.core;

public class SimpleLocation implements Cloneable {
    private long time;
    private double latitude;
    private double longitude;

    @Override
    public Object clone() {
        // The result of copy is returned as is, so clone and copy always give the same kind of
        // field-for-field duplicate.
        return copy();
    }

    public SimpleLocation(long time, double latitude, double longitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleLocation that = (SimpleLocation) o;

        // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, just as
        // doubleToLongBits does in hashCode, so equal objects get equal hashes.
        return Double.compare(that.latitude, latitude) == 0 &&
                Double.compare(that.longitude, longitude) == 0 &&
                time == that.time;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into an int by XOR of its high and low halves; the same fold is
        // used for longitude and time.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }

    public SimpleLocation copy() {
        SimpleLocation location = null;
        try {
            // Object.clone makes a shallow field copy, and since this class implements Cloneable
            // the catch below is never reached, so the result is never null.
            location = (SimpleLocation) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return location;
    }

    @Override
    public String toString() {
        return "SimpleLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", time=" + time +
                '}';
    }
}
