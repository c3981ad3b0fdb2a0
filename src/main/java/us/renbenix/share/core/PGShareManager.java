/*
 * Holds the share targets as one immutable list that init swaps in whole. share builds an
 * ACTION_SEND intent carrying the image through the app's FileProvider. It sends the intent either
 * to one package or through the system chooser, and reports whether any activity took it.
 */
package us.renbenix.share.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.common.log.Logger;

/**
 * The share targets read from share.json: an array of {"key", "package"} objects, in the order
 * the share screen lists them. An empty package stands for the system chooser. Sharing hands the
 * image to the target's app by an ACTION_SEND intent.
 */
public class PGShareManager {
    private static final PGShareManager instance = new PGShareManager();
    /**
     * Volatile and replaced whole, so a reader on any thread sees either the old list or the
     * complete new one. Before init it is empty.
     */
    private volatile List<ShareTarget> targets = Collections.emptyList();

    public static PGShareManager getInstance() {
        return instance;
    }

    public void init(Context context, String json) {
        List<ShareTarget> list = new ArrayList<>();
        try {
            // A parse error stops the loop but keeps the entries read so far: if the third object
            // has no "key", the first two stay.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives "" when "package" is missing, which makes the target use the
                // chooser.
                list.add(new ShareTarget(item.getString("key"), item.optString("package")));
            }
        } catch (JSONException e) {
            Logger.e("PGShareManager :init: " + e.getMessage());
        }
        targets = Collections.unmodifiableList(list);
    }

    public List<ShareTarget> getTargets() {
        return targets;
    }

    /**
     * Sends the image, through the app's file provider, and the text when there is one. False when
     * no app takes the intent.
     */
    public boolean share(Activity activity, ShareTarget target, String imagePath, String text) {
        // The authority must match the provider the app declares. A file outside its configured
        // paths makes getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content uri, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (TextUtils.isEmpty(target.packageName)) {
            // The chooser wraps the send intent, so the user picks the app.
            intent = Intent.createChooser(intent, null);
        } else {
            intent.setPackage(target.packageName);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e("PGShareManager :share: " + target.key + " " + e.getMessage());
            return false;
        }
    }

    public static class ShareTarget {
        public final String key;
        public final String packageName;

        public ShareTarget(String key, String packageName) {
            this.key = key;
            this.packageName = packageName;
        }
    }
}
