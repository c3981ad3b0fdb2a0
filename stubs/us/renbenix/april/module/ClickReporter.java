/*
 * Stand-in for the app's click analytics (poster taps reported to the analytics service): it only
 * logs the tap and sends nothing.
 */
package us.renbenix.april.module;

import us.renbenix.common.log.Logger;

public class ClickReporter {
    public static void report() {
        Logger.d("ClickReporter :report: poster click");
    }
}
