/*
 * Stand-in for the app's event analytics (material taps reported to the analytics service): it
 * only logs the event and sends nothing.
 */
package us.renbenix.april.appbase.geometry;

import us.renbenix.common.log.Logger;

public class StatisticsUtils {
    public static void onEvent(String event, String key, String value) {
        Logger.d("StatisticsUtils :onEvent: " + event + " " + key + "=" + value);
    }
}
