// Stand-in for Google Places' PlaceLikelihood.
package com.google.android.gms.location.places;

/**
 * This stub keeps only the place; the Play services PlaceLikelihood also reports a likelihood.
 */
public class PlaceLikelihood {
    private final Place place;

    public PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
