package us.renbenix.weather.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {
    public static boolean isAvailableNetWork(Context context) {
        return isAvailableNetWork(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)));
    }

    /**
     * True only if Wi-Fi or mobile data is connected; other network types count as unavailable. cm
     * must be non-null.
     */
    public static boolean isAvailableNetWork(ConnectivityManager cm) {
        boolean isAvailable = false;
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            isAvailable = true;
        } else {
            NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobile != null && mMobile.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

}
