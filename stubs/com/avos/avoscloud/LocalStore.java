/*
 * Part of the stand-in for LeanCloud (the SDK is not served): the backend's object and file
 * storage, kept under the app's files dir as one JSON file per object in a folder per class, and
 * the uploaded files' bytes under files/.
 */
package com.avos.avoscloud;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class LocalStore {
    private static final Object LOCK = new Object();
    private static File root;

    private LocalStore() {
    }

    static void init(File dir) {
        synchronized (LOCK) {
            root = dir;
        }
    }

    private static File root() throws AVException {
        if (root == null) {
            throw new AVException(AVException.NOT_INITIALIZED, "AVOSCloud.initialize was not called");
        }
        return root;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static JSONObject get(String className, String objectId) throws AVException {
        if (objectId == null || !objectId.matches("[0-9A-Za-z]+")) {
            return null;
        }
        synchronized (LOCK) {
            File file = new File(new File(root(), className), objectId + ".json");
            return file.exists() ? read(file) : null;
        }
    }

    static List<JSONObject> all(String className) throws AVException {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        synchronized (LOCK) {
            File[] files = new File(root(), className).listFiles();
            if (files != null) {
                for (File file : files) {
                    objects.add(read(file));
                }
            }
        }
        return objects;
    }

    /**
     * Writes the object under its objectId, giving it a new one if it has none, and returns the id.
     */
    static String save(String className, JSONObject object) throws AVException {
        synchronized (LOCK) {
            try {
                // This stub keeps createdAt and updatedAt as epoch milliseconds, unlike
                // LeanCloud's REST objects, which carry them as ISO 8601 date strings.
                long now = System.currentTimeMillis();
                if (!object.has("objectId")) {
                    object.put("objectId", newId());
                }
                if (!object.has("createdAt")) {
                    object.put("createdAt", now);
                }
                object.put("updatedAt", now);
                File dir = new File(root(), className);
                dir.mkdirs();
                String id = object.getString("objectId");
                Files.write(new File(dir, id + ".json").toPath(), object.toString().getBytes(StandardCharsets.UTF_8));
                return id;
            } catch (JSONException | IOException e) {
                throw new AVException(AVException.OTHER_CAUSE, e.toString());
            }
        }
    }

    static File newFile(String objectId, String name) throws AVException {
        File dir = new File(root(), "files/" + objectId);
        dir.mkdirs();
        return new File(dir, new File(name).getName());
    }

    /**
     * Gives a file: URI of the local copy in this stub, where LeanCloud file URLs point at its
     * remote file host.
     */
    static String urlOf(File file) {
        return Uri.fromFile(file).toString();
    }

    private static JSONObject read(File file) throws AVException {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, e.toString());
        }
    }
}
