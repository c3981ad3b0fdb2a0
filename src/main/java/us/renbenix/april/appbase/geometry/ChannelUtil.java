/*
 * Reads the distribution channel written into the APK with the Walle library. GooglePlay is the
 * default when no channel is found and the fallback when reading throws.
 */
package us.renbenix.april.appbase.geometry;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

import us.renbenix.common.log.Logger;

public class ChannelUtil {
    public static String getChannel(Context context) {
        String channel = "GooglePlay";
        try {
            channel = WalleChannelReader.getChannel(context.getApplicationContext(), "GooglePlay");
        } catch (Exception e) {
            Logger.debug("ChannelUtil :: " + e.getMessage());
        }
        return channel;
    }

    public static boolean isGooglePlayChannel(Context context) {
        return "GooglePlay".equals(getChannel(context));
    }
}
