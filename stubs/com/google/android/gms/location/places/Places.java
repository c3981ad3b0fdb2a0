// Stand-in for Google Places (Play services are not served here). The device's current place is
// what the run or test sets with setCurrentPlace; until then the current-place answer is empty.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    public static final String GEO_DATA_API = "Places.GEO_DATA_API";
    public static final String PLACE_DETECTION_API = "Places.PLACE_DETECTION_API";
    public static final PlaceDetection PlaceDetectionApi = new PlaceDetection();

    private static volatile Place currentPlace;

    private Places() {
    }

    public static void setCurrentPlace(final CharSequence address, final LatLng latLng) {
        currentPlace = new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static final class PlaceDetection {
        /**
         * The client and filter are not checked, and at most the one set place comes back.
         */
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, Object filter) {
            List<PlaceLikelihood> items = new ArrayList<>();
            Place place = currentPlace;
            if (place != null) {
                items.add(new PlaceLikelihood(place));
            }
            return new PendingResult<>(new PlaceLikelihoodBuffer(items));
        }
    }
}
