/*
 * Stand-in for the Altamob ad module, an ad service: it starts nothing and shows no ads.
 */
package us.renbenix.altamob;

import android.app.Application;

import us.renbenix.common.log.Logger;

public class AdInitializer {
    public static void init(Application application) {
        Logger.d("AdInitializer :init: ads are off in this build");
    }
}
