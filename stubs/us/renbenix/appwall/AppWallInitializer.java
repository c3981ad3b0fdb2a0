/*
 * Stand-in for the app-wall ad module, an ad service: it starts nothing and shows no ads.
 */
package us.renbenix.appwall;

import android.app.Application;

import us.renbenix.common.log.Logger;

public class AppWallInitializer {
    public static void init(Application application) {
        Logger.d("AppWallInitializer :init: ads are off in this build");
    }
}
