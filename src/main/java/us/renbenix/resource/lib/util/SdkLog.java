/*
 * Logging wrapper that prefixes each message with its tag. Debug lines are written only while
 * PGProductResMgr has debug set; errors are always written.
 */
package us.renbenix.resource.lib.util;

import us.renbenix.common.log.Logger;
import us.renbenix.resource.lib.PGProductResMgr;

public class SdkLog {

    public static void d(String tag, String msg) {
        if (PGProductResMgr.instance().isDebug()) {
            Logger.debug(tag + ": " + msg);
        }
    }

    public static void e(String tag, String msg) {
        Logger.e(tag + ": " + msg);
    }
}
