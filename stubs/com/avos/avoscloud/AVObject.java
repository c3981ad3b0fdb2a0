/*
 * Stand-in for LeanCloud's AVObject (the SDK is not served): an object of the local store known by
 * class and objectId; fetchInBackground reads its fields from the store, and the getters read
 * files, pointers and geo points in the backend's JSON forms.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AVObject {
    private final String className;
    private final String objectId;
    private JSONObject data = new JSONObject();

    AVObject(String className, String objectId) {
        this.className = className;
        this.objectId = objectId;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        return new AVObject(className, objectId);
    }

    public String getObjectId() {
        return objectId;
    }

    public void fetchInBackground(final GetCallback<AVObject> callback) {
        AVOSCloud.inBackground(new AVOSCloud.Work<JSONObject>() {
            @Override
            public JSONObject run() throws AVException {
                JSONObject json = LocalStore.get(className, objectId);
                if (json == null) {
                    throw new AVException(AVException.OBJECT_NOT_FOUND, className + " " + objectId + " not found");
                }
                return json;
            }
        }, new AVOSCloud.Result<JSONObject>() {
            @Override
            public void deliver(JSONObject json, AVException e) {
                if (json != null) {
                    data = json;
                }
                if (callback != null) {
                    callback.done(json != null ? AVObject.this : null, e);
                }
            }
        });
    }

    public String getString(String key) {
        return data.isNull(key) ? null : data.optString(key);
    }

    public int getInt(String key) {
        return data.optInt(key);
    }

    public JSONArray getJSONArray(String key) {
        return data.optJSONArray(key);
    }

    public AVFile getAVFile(String key) {
        JSONObject json = data.optJSONObject(key);
        return json == null ? null : new AVFile(json);
    }

    public AVGeoPoint getAVGeoPoint(String key) {
        JSONObject json = data.optJSONObject(key);
        if (json == null) {
            return null;
        }
        AVGeoPoint point = new AVGeoPoint();
        point.setLatitude(json.optDouble("latitude"));
        point.setLongitude(json.optDouble("longitude"));
        return point;
    }

    public AVObject getAVObject(String key) {
        return toPointer(data.optJSONObject(key));
    }

    /**
     * clazz is ignored here: every element is read as a pointer, so an array of plain values gives
     * a list of nulls, while LeanCloud's getList returns the stored values.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, Class<T> clazz) {
        JSONArray array = data.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add((T) toPointer(array.optJSONObject(i)));
        }
        return list;
    }

    private static AVObject toPointer(JSONObject json) {
        return json == null ? null : createWithoutData(json.optString("className"), json.optString("objectId"));
    }
}
