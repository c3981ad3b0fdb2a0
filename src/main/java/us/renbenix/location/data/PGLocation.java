package us.renbenix.location.data;

import android.location.Location;

public class PGLocation extends Location {
    private String city;
    private String address;

    public PGLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "PGLocation{city='" + city + "', address='" + address + "', " + super.toString() + '}';
    }
}
