/*
 * Part of the stand-in for LeanCloud (the SDK is not served): the backend's cloud functions that
 * the app calls, each answered from the local store. ActivityUser holds one user per install id;
 * saveArtwork stores each contribution as an Artwork of a shared Activity, a join carrying on the
 * files and users of the artwork it joins. The backend's own settings (the topic's activity toggle
 * and the share page templates) are written to the store on first start.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CloudFunctions {
    private static final String TOPIC = "1-214";
    private static final String PAGE_BASE = "https://heping.example/" + TOPIC + "/";

    private CloudFunctions() {
    }

    static void configure() throws AVException {
        try {
            if (LocalStore.all("Topic").isEmpty()) {
                LocalStore.save("Topic", new JSONObject().put("name", TOPIC).put("toggle", true));
            }
            if (LocalStore.all("HtmlTemplate").isEmpty()) {
                for (String type : new String[]{"joinus", "archive"}) {
                    LocalStore.save("HtmlTemplate", new JSONObject().put("topic", TOPIC).put("type", type)
                            .put("url", PAGE_BASE + type + ".html"));
                }
            }
        } catch (JSONException e) {
            throw new AVException(AVException.OTHER_CAUSE, e.toString());
        }
    }

    /**
     * Answers each call from the local store in this stub, whereas the LeanCloud SDK sends the
     * function name and params to the app's cloud code running on the LeanCloud server.
     */
    static Object call(String name, Map<String, ?> params) throws AVException {
        try {
            if ("saveOrGetUser".equals(name)) {
                return saveOrGetUser(params);
            } else if ("saveArtwork".equals(name)) {
                return saveArtwork(params);
            } else if ("getAllSavedArtworks".equals(name)) {
                return getAllSavedArtworks(params);
            } else if ("getActivityToggle".equals(name)) {
                return findOne("Topic", "name", params.get("topic")).getBoolean("toggle");
            } else if ("getHtmlTemplate".equals(name)) {
                return findOne("HtmlTemplate", "topic", params.get("topic"), "type", params.get("type")).getString("url");
            }
        } catch (JSONException e) {
            throw new AVException(AVException.SCRIPT_ERROR, e.toString());
        }
        throw new AVException(AVException.SCRIPT_ERROR, "no cloud function " + name);
    }

    private static Map<String, Object> saveOrGetUser(Map<String, ?> params) throws AVException, JSONException {
        Object installId = params.get("installId");
        if (installId == null) {
            throw new AVException(AVException.SCRIPT_ERROR, "installId is required");
        }
        String id;
        try {
            id = findOne("ActivityUser", "installId", installId).getString("objectId");
        } catch (AVException e) {
            id = LocalStore.save("ActivityUser", new JSONObject().put("installId", installId)
                    .put("os", params.get("os")).put("topic", params.get("topic")));
        }
        return objectIdResult(id);
    }

    private static Map<String, Object> saveArtwork(Map<String, ?> params) throws AVException, JSONException {
        JSONObject image = LocalStore.get("_File", (String) params.get("image"));
        if (image == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "image " + params.get("image") + " not found");
        }
        JSONArray files = new JSONArray();
        JSONArray users = new JSONArray();
        String activityId;
        String artworkId = (String) params.get("artworkId");
        if (artworkId != null) {
            JSONObject joined = LocalStore.get("Artwork", artworkId);
            if (joined == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "artwork " + artworkId + " not found");
            }
            files = new JSONArray(joined.getJSONArray("files").toString());
            users = new JSONArray(joined.getJSONArray("users").toString());
            activityId = joined.getJSONObject("activity").getString("objectId");
        } else {
            activityId = LocalStore.save("Activity", new JSONObject().put("topic", params.get("topic"))
                    .put("templateId", params.get("templateId")).put("completed", false));
        }
        files.put(params.get("file"));
        users.put(pointer("ActivityUser", (String) params.get("userId")));

        boolean completed = Boolean.TRUE.equals(params.get("completed"));
        JSONObject artwork = new JSONObject()
                .put("image", image)
                .put("files", files)
                .put("users", users)
                .put("position", params.get("position"))
                .put("templateId", params.get("templateId"))
                .put("like", params.get("like"))
                .put("completed", completed)
                .put("city", params.get("city"))
                .put("topic", params.get("topic"))
                .put("activity", pointer("Activity", activityId));
        AVGeoPoint geoPoint = (AVGeoPoint) params.get("geopoint");
        if (geoPoint != null) {
            artwork.put("geopoint", new JSONObject().put("__type", "GeoPoint")
                    .put("latitude", geoPoint.getLatitude()).put("longitude", geoPoint.getLongitude()));
        }
        String id = LocalStore.save("Artwork", artwork);
        if (completed) {
            LocalStore.save("Activity", LocalStore.get("Activity", activityId).put("completed", true));
        }
        return objectIdResult(id);
    }

    /**
     * One summary for each stored artwork among the ids: the users and artworks of its activity
     * so far, and whether the activity is completed.
     */
    private static List<Map<String, Object>> getAllSavedArtworks(Map<String, ?> params) throws AVException, JSONException {
        Object ids = params.get("ids");
        Collection<?> idList = ids instanceof Object[] ? Arrays.asList((Object[]) ids) : (Collection<?>) ids;
        List<JSONObject> artworks = LocalStore.all("Artwork");
        List<Map<String, Object>> summaries = new ArrayList<Map<String, Object>>();
        for (Object id : idList) {
            JSONObject artwork = LocalStore.get("Artwork", String.valueOf(id));
            if (artwork == null) {
                continue;
            }
            String activityId = artwork.getJSONObject("activity").getString("objectId");
            Set<String> users = new HashSet<String>();
            int artworkCount = 0;
            for (JSONObject other : artworks) {
                if (activityId.equals(other.getJSONObject("activity").getString("objectId"))) {
                    artworkCount++;
                    JSONArray otherUsers = other.getJSONArray("users");
                    for (int i = 0; i < otherUsers.length(); i++) {
                        users.add(otherUsers.getJSONObject(i).getString("objectId"));
                    }
                }
            }
            Map<String, Object> summary = objectIdResult(artwork.getString("objectId"));
            summary.put("userCount", users.size());
            summary.put("artworkCount", artworkCount);
            summary.put("completed", LocalStore.get("Activity", activityId).getBoolean("completed"));
            summaries.add(summary);
        }
        return summaries;
    }

    /**
     * The first object of the class whose fields equal the given key/value pairs.
     */
    private static JSONObject findOne(String className, Object... keyValues) throws AVException {
        for (JSONObject object : LocalStore.all(className)) {
            boolean matches = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                Object value = object.opt((String) keyValues[i]);
                matches &= value != null && value.equals(keyValues[i + 1]);
            }
            if (matches) {
                return object;
            }
        }
        throw new AVException(AVException.OBJECT_NOT_FOUND, className + " " + Arrays.toString(keyValues) + " not found");
    }

    private static JSONObject pointer(String className, String objectId) throws JSONException {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    private static Map<String, Object> objectIdResult(String objectId) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("objectId", objectId);
        return result;
    }
}
