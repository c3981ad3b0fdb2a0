/*
 * Holds helpers for the poster code. One reads the app's version name, one packs a dotted version
 * into a comparable long, and fromTags turns a product's name/value tags into a typed object
 * through a temporary JsonObject and Gson.
 */
package us.renbenix.resource.poster.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import us.renbenix.resource.lib.model.PGProductTag;

public class Utils {

    /**
     * Returns null rather than throwing when the package manager does not know the app's own
     * package.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A dotted version as one number, three parts of three digits: "2.2.2" gives 2002002 and
     * "2.10" gives 2010000, so versions of different lengths compare in order.
     */
    public static long valueOf(String version, String regex) {
        // The regex goes to String.split, so a dot separator must be passed escaped ("\\."); a
        // null version counts as no parts and gives 0.
        String[] parts = version == null ? new String[0] : version.split(regex);
        long value = 0;
        for (int i = 0; i < 3; i++) {
            value = value * 1000 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
        }
        return value;
    }

    /**
     * Builds a tag object from a product's named values; null when there are none.
     */
    public static <T> T fromTags(List<PGProductTag> tags, Class<T> type) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        JsonObject json = new JsonObject();
        for (PGProductTag tag : tags) {
            // Each tag becomes one JSON member; a repeated name replaces the earlier value, and
            // names that match no field of the type are ignored by Gson.
            json.addProperty(tag.name, tag.value);
        }
        return new Gson().fromJson(json, type);
    }
}
