/*
 * Static queries against the PackageManager and ActivityManager about the running app and about
 * other installed packages. Failed lookups become fallback values instead of exceptions.
 * isMainProcess compares the package name with the process name, which is found by scanning
 * running processes for this pid.
 */
package us.renbenix.april.appbase.geometry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

import us.renbenix.common.log.Logger;

public class AppTools {

    /**
     * Returns -1 when the package info lookup throws for any reason.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {}
        return versionCode;
    }

    /**
     * Falls back to unknown only when the lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "unknown";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {}
        return versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppLabel(Context context, String packageName) {
        String appLabel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Returns null when packageName is not installed; otherwise the label is cast from
            // CharSequence to String.
            appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * A process started without a custom process name is named after the package, so equality
     * marks the default process; a null name from getProcessName gives false.
     */
    public static boolean isMainProcess(Context context) {
        String pkName = getPackageName(context);
        String processName = getProcessName(context);
        return pkName.equals(processName);
    }

    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int myProcessId = Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        // Scans linearly for the entry whose pid matches this process; returns null when no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process.pid == myProcessId) {
                return process.processName;
            }
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names return false before the PackageManager is queried.
        if (TextUtils.isEmpty(packageName)) {
            Logger.debug("AppTools :installApp: package is null ");
            return false;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
