package us.renbenix.share.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.common.log.Logger;

/**
 * The share targets read from share.json: an array of {"key", "package"} objects, in the order
 * the share screen lists them. An empty package stands for the system chooser.
 */
public class PGShareManager {
    private static final PGShareManager instance = new PGShareManager();
    private volatile List<ShareTarget> targets = Collections.emptyList();

    public static PGShareManager getInstance() {
        return instance;
    }

    public void init(Context context, String json) {
        List<ShareTarget> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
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

    public static class ShareTarget {
        public final String key;
        public final String packageName;

        public ShareTarget(String key, String packageName) {
            this.key = key;
            this.packageName = packageName;
        }
    }
}
