/*
 * Keeps the puzzle-together preferences in one private preferences file: the user key, the
 * activity toggle and the chosen share quality. Each value is read and written through static
 * helpers.
 */
package us.renbenix.april.module;

import android.content.Context;
import android.content.SharedPreferences;

import us.renbenix.april.module.share.Quality;

/**
 * Preferences of the puzzle-together activity: the backend user key and the server's activity
 * toggle; and the share quality, high until one is picked.
 */
public class ActivityToggleHandler {
    private static final String PREFS_NAME = "activity_toggle";
    private static final String KEY_USER = "user_key";
    private static final String KEY_TOGGLE = "activity_toggle";
    private static final String KEY_QUALITY = "share_quality";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserKey(Context context) {
        // Null until saveUserKey has been called.
        return getPrefs(context).getString(KEY_USER, null);
    }

    public static void saveUserKey(Context context, String key) {
        // apply writes to disk in the background, but a read right after it in the same process
        // already sees the new value.
        getPrefs(context).edit().putString(KEY_USER, key).apply();
    }

    public static void setActivityToggle(Context context, boolean toggle) {
        getPrefs(context).edit().putBoolean(KEY_TOGGLE, toggle).apply();
    }

    public static Quality getQuality(Context context) {
        // Quality is stored as its int value and mapped back through Quality.get; when nothing is
        // stored, HIGH's value is used.
        return Quality.get(getPrefs(context).getInt(KEY_QUALITY, Quality.HIGH.getValue()));
    }

    public static void setQuality(Context context, Quality quality) {
        getPrefs(context).edit().putInt(KEY_QUALITY, quality.getValue()).apply();
    }
}
