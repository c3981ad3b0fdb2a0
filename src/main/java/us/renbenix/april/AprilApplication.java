/*
 * Runs once per process start, in this order: RtlUtils setup, then the app initializer, then its
 * push setup.
 */
package us.renbenix.april;

import android.app.Application;

import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.launch.AppInitializer;

public class AprilApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RtlUtils.init(this);
        AppInitializer.init(this);
        AppInitializer.initPush(this);
    }
}
