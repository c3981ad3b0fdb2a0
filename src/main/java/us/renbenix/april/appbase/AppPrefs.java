/*
 * Keeps boolean install flags in one private SharedPreferences file. Each getter reads its key
 * with a default of false, and each setter writes through put. Every call looks the file up again
 * through the given context. Android hands back the same instance for the same name, so after the
 * early init call, later reads find it already loaded. A flag that was never written, or a missing
 * file, reads as not installed.
 */
package us.renbenix.april.appbase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's install flags.
 */
public class AppPrefs {
    /**
     * The file name. Changing it makes every flag read false again, because the old file is no
     * longer read.
     */
    private static final String NAME = "app_prefs";
    private static final String DB_INSTALLED = "db_installed";
    private static final String FILTER_INSTALLED = "filter_installed";
    private static final String SKY_INSTALLED = "sky_installed";
    private static final String GREEN_INSTALLED = "green_installed";
    private static final String FUNC_EFFECT_INSTALLED = "func_effect_installed";
    private static final String FUNC_EFFECT_SKIPPED = "func_effect_skipped";

    /**
     * Starts loading the file early, before the install checks read it.
     */
    public static void init(Context context) {
        prefs(context);
    }

    public static boolean isDbInstalled(Context context) {
        return prefs(context).getBoolean(DB_INSTALLED, false);
    }

    public static void setDbInstalled(Context context, boolean installed) {
        put(context, DB_INSTALLED, installed);
    }

    public static boolean isFilterInstalled(Context context) {
        return prefs(context).getBoolean(FILTER_INSTALLED, false);
    }

    public static void setFilterInstalled(Context context, boolean installed) {
        put(context, FILTER_INSTALLED, installed);
    }

    public static boolean isSkyInstalled(Context context) {
        return prefs(context).getBoolean(SKY_INSTALLED, false);
    }

    public static void setSkyInstalled(Context context, boolean installed) {
        put(context, SKY_INSTALLED, installed);
    }

    public static boolean isGreenInstalled(Context context) {
        return prefs(context).getBoolean(GREEN_INSTALLED, false);
    }

    public static void setGreenInstalled(Context context, boolean installed) {
        put(context, GREEN_INSTALLED, installed);
    }

    public static boolean isFuncEffectInstalled(Context context) {
        return prefs(context).getBoolean(FUNC_EFFECT_INSTALLED, false);
    }

    public static void setFuncEffectInstalled(Context context, boolean installed) {
        put(context, FUNC_EFFECT_INSTALLED, installed);
    }

    public static boolean isFuncEffectSkipped(Context context) {
        return prefs(context).getBoolean(FUNC_EFFECT_SKIPPED, false);
    }

    private static void put(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value before the write ends.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
