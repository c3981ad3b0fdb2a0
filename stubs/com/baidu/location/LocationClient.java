// Stand-in for the Baidu location SDK's LocationClient (not served by any registry). The device
// fix is what the run or test sets with setFix; until then a request answers with
// TypeCriteriaException (no fix). Answers arrive on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private static volatile BDLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is only kept, so no setting changes anything. Baidu's client also reports fixes
     * by itself every scanSpan once started; this stub answers only requestLocation.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void requestLocation() {
        if (!started || listener == null) {
            return;
        }
        final BDLocation location = fix != null ? fix
                : new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, null);
        final BDLocationListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
