/*
 * Reports whether a Wi-Fi or mobile network is currently connected, using ConnectivityManager's
 * per-type network info; other network types are not counted.
 */
package us.renbenix.weather.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {
    public static boolean isAvailableNetWork(Context context) {
        return isAvailableNetWork(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)));
    }

    public static boolean isAvailableNetWork(ConnectivityManager cm) {
        boolean isAvailable = false;
        // Wi-Fi is checked first, and mobile only when Wi-Fi is absent or not connected; a null
        // NetworkInfo for either type counts as unavailable.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            isAvailable = true;
        } else {
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

}
