// Stand-in for Google Places' PlaceLikelihoodBuffer.
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceLikelihoodBuffer {
    private final List<PlaceLikelihood> items;

    public PlaceLikelihoodBuffer(List<PlaceLikelihood> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public PlaceLikelihood get(int index) {
        return items.get(index);
    }

    /**
     * Frees nothing here; Play services' buffer must not be read after release.
     */
    public void release() {
    }
}
