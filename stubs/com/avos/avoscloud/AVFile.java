/*
 * Stand-in for LeanCloud's AVFile (the SDK is not served): saveInBackground writes the bytes into
 * the local store, reporting progress as it writes, records a _File object and gives the file an
 * objectId and a file:// url.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AVFile {
    /**
     * Progress here follows local file writes in 64 KB steps, for example 42, 85 and 100 for
     * 153600 bytes, rather than upload progress reported by LeanCloud's servers.
     */
    private static final int CHUNK = 64 * 1024;

    private final String name;
    private final byte[] data;
    private String objectId;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    AVFile(JSONObject json) {
        this.name = json.optString("name");
        this.data = null;
        this.objectId = json.optString("objectId");
        this.url = json.optString("url");
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        AVOSCloud.inBackground(new AVOSCloud.Work<JSONObject>() {
            @Override
            public JSONObject run() throws AVException {
                String id = LocalStore.newId();
                File file = LocalStore.newFile(id, name);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        for (int offset = 0; offset < data.length; offset += CHUNK) {
                            out.write(data, offset, Math.min(CHUNK, data.length - offset));
                            reportProgress(progressCallback, (int) (100L * Math.min(offset + CHUNK, data.length) / data.length));
                        }
                    } finally {
                        out.close();
                    }
                    JSONObject json = new JSONObject();
                    json.put("objectId", id);
                    json.put("__type", "File");
                    json.put("name", name);
                    json.put("url", LocalStore.urlOf(file));
                    json.put("size", data.length);
                    LocalStore.save("_File", json);
                    return json;
                } catch (IOException | JSONException e) {
                    throw new AVException(AVException.OTHER_CAUSE, e.toString());
                }
            }
        }, new AVOSCloud.Result<JSONObject>() {
            @Override
            public void deliver(JSONObject json, AVException e) {
                if (json != null) {
                    objectId = json.optString("objectId");
                    url = json.optString("url");
                }
                if (saveCallback != null) {
                    saveCallback.done(e);
                }
            }
        });
    }

    private static void reportProgress(final ProgressCallback callback, final int percent) {
        if (callback != null) {
            AVOSCloud.onMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.done(percent);
                }
            });
        }
    }
}
