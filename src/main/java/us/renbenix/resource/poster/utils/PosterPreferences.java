/*
 * Stores the installed tree version in a private SharedPreferences file, so it survives restarts.
 * Reads return 0 until a version is saved. Writes use apply(), so the new value is readable at
 * once while the disk write happens in the background.
 */
package us.renbenix.resource.poster.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PosterPreferences {
    private static final String NAME = "poster_preferences";
    private static final String KEY_TREE_VERSION = "install_tree_version";

    public static long getInstallTreeVersion(Context context) {
        return prefs(context).getLong(KEY_TREE_VERSION, 0);
    }

    public static void saveInstallTreeVersion(Context context, long version) {
        prefs(context).edit().putLong(KEY_TREE_VERSION, version).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
