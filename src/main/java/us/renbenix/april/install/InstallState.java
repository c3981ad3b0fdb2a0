/*
 * Maps each install type, a single bit from 1 to 32, to a stored flag: type 8 is kept in the edit
 * SDK's preferences, the rest in AppPrefs. computeInstallFlags ORs together the bits not yet
 * recorded, markInstalled records one bit, and isAllInstalled checks every required flag at once.
 * Type 32 is required only when the func-effect step is not skipped and the version code is at
 * least 21000.
 */
package us.renbenix.april.install;

import android.content.Context;

import us.renbenix.april.appbase.AppPrefs;
import us.renbenix.april.appbase.geometry.AppTools;
import us.renbenix.edit.sdk.core.PGEditSdkPref;

public class InstallState {

        /**
         * Example: with types 2 and 8 recorded and type 32 not required, the result is 1|4|16 =
         * 21; zero means nothing is left to run.
         */
        public static int computeInstallFlags(Context context) {
            int flags = 0;
            if(!isInstalled(context, 1)) {
                flags |= 1;
            }
            if(!isInstalled(context, 2)) {
                flags |= 2;
            }
            if(!isInstalled(context, 4)) {
                flags |= 4;
            }
            if (!isInstalled(context, 8)) {
                flags |= 8;
            }
            if (!isInstalled(context, 16)) {
                flags |= 16;
            }
            if (!AppPrefs.isFuncEffectSkipped(context) && (AppTools.getVersionCode(context) >= 21000) && !isInstalled(context, 32)) {
                flags |= 32;
            }
            return flags;
        }

    /**
     * Takes one bit at a time; a combined value such as 3, or any unknown value, matches no branch
     * and records nothing.
     */
    public static void markInstalled(Context context, int flag) {
        if (flag == 8) {
            PGEditSdkPref.instance().setEffectInstalled(true);
        } else if (flag == 1) {
            AppPrefs.setDbInstalled(context, true);
        } else if (flag == 2) {
            AppPrefs.setFilterInstalled(context, true);
        } else if (flag == 4) {
            AppPrefs.setSkyInstalled(context, true);
        } else if (flag == 16) {
            AppPrefs.setGreenInstalled(context, true);
        } else if (flag == 32) {
            AppPrefs.setFuncEffectInstalled(context, true);
        }
    }

    public static boolean isInstalled(Context context, int flag) {
        if(flag == 8) {
            return PGEditSdkPref.instance().isEffectInstalled();
        } else if(flag == 1) {
            return AppPrefs.isDbInstalled(context);
        } else if(flag == 2) {
            return AppPrefs.isFilterInstalled(context);
        } else if(flag == 4) {
            return AppPrefs.isSkyInstalled(context);
        } else if(flag == 16) {
            return AppPrefs.isGreenInstalled(context);
        } else if(flag == 32) {
            return AppPrefs.isFuncEffectInstalled(context);
        } else {
            // Unknown types count as not installed.
            return false;
        }
    }

    public static boolean isAllInstalled(Context context) {
        int versionCode = AppTools.getVersionCode(context);
        // Uses the same skip and version test as computeInstallFlags, so both agree on whether
        // type 32 is required.
        if (!AppPrefs.isFuncEffectSkipped(context) && (versionCode >= 21000)) {
            return PGEditSdkPref.instance().isEffectInstalled() &&
                    AppPrefs.isDbInstalled(context) &&
                    AppPrefs.isFilterInstalled(context) &&
                    AppPrefs.isGreenInstalled(context) &&
                    AppPrefs.isSkyInstalled(context) &&
                    AppPrefs.isFuncEffectInstalled(context);
        } else {
            return PGEditSdkPref.instance().isEffectInstalled() &&
                    AppPrefs.isDbInstalled(context) &&
                    AppPrefs.isFilterInstalled(context) &&
                    AppPrefs.isSkyInstalled(context) &&
                    AppPrefs.isGreenInstalled(context);
        }
    }
}
