package us.renbenix.location.callback;

import us.renbenix.location.data.PGLocation;

public interface LocationCallback {
    void onLocationChanged(PGLocation location);

    void onError(String error);
}
