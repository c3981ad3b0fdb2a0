/*
 * Talks to the AVCloud backend for a shared puzzle feature: it uploads artwork images, registers a
 * device user, loads single artworks and batches of summaries, and reads a feature toggle and HTML
 * templates. An artwork save is a three-step chain run from callbacks. First the full image is
 * uploaded as an AVFile, then the puzzle image, then the saveArtwork cloud function is called with
 * the first file's URL and the second file's object id. A failure at any step calls onFailure and
 * stops the chain. Every cloud call starts from a copy of the shared commonParams map, and all
 * results arrive asynchronously through the callback interfaces declared here.
 */
package us.renbenix.april.module.puzzletogether;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.ActivityToggleHandler;
import us.renbenix.common.log.Logger;

public class PuzzleCloud {
    /**
     * Receives the map built by fetchArtworkSummaries, keyed by each artwork's objectId.
     */
    public static interface SummariesCallback {
        public void onSuccess(Map<String, ArtworkSummary> map);
        public void onFailure();
    }

    /**
     * Used by fetchArtwork; onFailure covers both a missing object and any exception while reading
     * its fields.
     */
    public static interface ArtworkCallback {
        public void onSuccess(ArtworkInfo artworkInfo);
        public void onFailure();
    }

    /**
     * Progress runs on one 0–100 scale across the whole upload chain: 0–45 for the first image,
     * 45–90 for the puzzle image, and 100 once the cloud save succeeds.
     */
    public static interface UploadCallback {
        public void onProgress(int progress);
        public void onSaved(String artworkId, String url, String previewUrl);
        public void onFailure();
    }

    public static interface UserCallback {
        public void onSuccess(String userId);
        public void onFailure();
    }

    /**
     * Built only by fetchArtwork: url is the artwork's image file URL, and users holds pointer
     * objects of class ActivityUser carrying just an objectId, not full user records.
     */
    public static class ArtworkInfo {
        public final String url;
        public final String[] files;
        public final int position;
        public final String templateId;
        public final JSONObject[] users;
        public final AVObject activity;
        public final AVGeoPoint geoPoint;
        public final String city;
        public final String artworkId;

        ArtworkInfo(String url, String[] files, int position, String templateId, JSONObject[] users, AVObject activity, AVGeoPoint geoPoint, String city, String artworkId) {
            this.url = url;
            this.files = files;
            this.position = position;
            this.templateId = templateId;
            this.users = users;
            this.activity = activity;
            this.geoPoint = geoPoint;
            this.city = city;
            this.artworkId = artworkId;
        }
    }

    /**
     * Built from one entry of the getAllSavedArtworks result.
     */
    public static class ArtworkSummary {
        public final int userCount;
        public final int artworkCount;
        public final boolean completed;

        public ArtworkSummary(int userCount, int artworkCount, boolean completed) {
            this.userCount = userCount;
            this.artworkCount = artworkCount;
            this.completed = completed;
        }
    }

    /**
     * Shared base parameters for every cloud call; because the map is public and mutable, a change
     * here alters all later requests.
     */
    public static HashMap<String, Object> commonParams = new HashMap<String, Object>();

    static {
        commonParams.put("topic", "1-214");
        commonParams.put("version", "");
        commonParams.put("os", "android");
    }

    /**
     * Copies the entries into a new map so per-call additions such as installId or ids never land
     * in commonParams; the values themselves are shared, not copied.
     */
    public static HashMap<String, Object> copyCommonParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (String key : commonParams.keySet()) {
            params.put(key, commonParams.get(key));
        }
        return params;
    }

    /**
     * Entry point for a new artwork: it passes no artworkId, no files, users or activity, and
     * completed as false, so saveArtwork sends no artworkId key.
     */
    public static void uploadArtworkBitmaps(String fileName, Bitmap bitmap, String puzzleName, Bitmap puzzleBitmap, int index, String templateId, String userId, AVGeoPoint geoPoint, String city, UploadCallback callback) {
        compressAndUploadPuzzle(fileName, bitmap, puzzleName, puzzleBitmap, index, templateId, null, null, userId, null, false, geoPoint, city, null, callback);
    }

    /**
     * Encodes both bitmaps as JPEG at quality 95 on the calling thread before any network work
     * starts, so both bitmaps must be non-null. A fresh stream is used for the second image so its
     * bytes are not appended to the first's.
     */
    public static void compressAndUploadPuzzle(final String fileName, final Bitmap bitmap, final String puzzleName, final Bitmap puzzleBitmap, final int index, final String templateId, final String[] files, final JSONObject[] users, final String userId, final AVObject actObj, final boolean completed, final AVGeoPoint geoPoint, final String city, final String artworkId, final UploadCallback callback) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        final byte[] bytes = os.toByteArray();

        os = new ByteArrayOutputStream();
        puzzleBitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        final byte[] puzzleBytes = os.toByteArray();

        uploadPreviewImage(fileName, bytes, puzzleName, puzzleBytes, index, templateId, files, users, completed, userId, actObj, geoPoint, city, artworkId, callback);
    }

    /**
     * First link of the chain: uploads the full image bytes under fileName and, only on success,
     * passes the finished file's URL on to uploadPuzzleImage.
     */
    public static void uploadPreviewImage(final String fileName, byte[] bytes, final String puzzleName, final byte[] puzzleBytes, final int index, final String templateId, final String[] files, final JSONObject[] users, final boolean completed, final String userId, final AVObject actObj, final AVGeoPoint geoPoint, final String city, final String artworkId, final UploadCallback callback) {
        final AVFile image = new AVFile(fileName, bytes);
        image.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    uploadPuzzleImage(image.getUrl(), puzzleName, puzzleBytes, index, templateId, files, users, completed, userId, actObj, geoPoint, city, artworkId, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                Logger.debug("org upload:" + percent);
                // Scales this upload's percent into 0–45 of the overall progress; for example 50%
                // becomes Math.round(22.5) = 23.
                if (callback != null) callback.onProgress(Math.round(percent * 0.45f));
            }
        });
    }

    /**
     * Second link: the puzzle bytes become another AVFile, and it is this file's object id, not
     * its URL, that saveArtwork sends as image.
     */
    private static void uploadPuzzleImage(final String file, final String puzzleName, final byte[] puzzleBytes, final int index, final String templateId, final String[] files, final JSONObject[] users, final boolean completed, final String userId, final AVObject actObj, final AVGeoPoint geoPoint, final String city, final String artworkId, final UploadCallback callback) {
        final AVFile image = new AVFile(puzzleName, puzzleBytes);
        image.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    saveArtwork(file, image, index, templateId, files, users, userId, actObj, completed, geoPoint, city, artworkId, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                Logger.debug("puzzle upload:" + percent);
                // Offsets by 45 so progress continues where the first upload ended: 50% here
                // reports 23 + 45 = 68.
                if (callback != null) callback.onProgress(Math.round(percent * 0.45f) + 45);
            }
        });
    }

    /**
     * Final link: builds the saveArtwork request. like always starts at 0 and geopoint is put even
     * when null, while city and artworkId are added only when non-null, so those keys are absent
     * rather than null.
     */
    private static void saveArtwork(final String file, final AVFile image, int index, String templateId, String[] files, JSONObject[] users, String userId, AVObject actObj, boolean completed, AVGeoPoint geoPoint, String city, String artworkId, final UploadCallback callback) {
        HashMap<String, Object> params = copyCommonParams();
        params.put("file", file);
        params.put("image", image.getObjectId());
        params.put("position", index);
        params.put("templateId", templateId);
        params.put("like", 0);
        params.put("completed", completed);
        params.put("geopoint", geoPoint);
        if (city != null) {
            params.put("city", city);
        }
        params.put("userId", userId);
        if (artworkId != null) {
            params.put("artworkId", artworkId);
        }

        AVCloud.callFunctionInBackground("saveArtwork", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    if (callback != null) {
                        callback.onProgress(100);
                    }
                    if (callback != null) {
                        try {
                            // The result must be a map holding objectId; any other shape throws
                            // here and becomes onFailure. onSaved gets the puzzle image's URL and
                            // null for the preview URL.
                            Map map = (Map) object;
                            callback.onSaved((String) map.get("objectId"), image.getUrl(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Identifies the device by its Android ID and asks the saveOrGetUser cloud function for the
     * matching user's objectId.
     */
    public static void loginByInstallId(UserCallback callback) {
        Context context = AppEnvironment.getInstance().getContext();
        String id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an Android ID a random UUID is sent, and it differs on every call, so such a
        // device does not map to a stable user.
        if (id == null) {
            id = UUID.randomUUID().toString();
        }


        HashMap<String, Object> params = copyCommonParams();
        params.put("installId", id);
        AVCloud.callFunctionInBackground("saveOrGetUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    if (callback != null) {
                        try {
                            Map map = (Map) object;
                            callback.onSuccess((String) map.get("objectId"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Builds a reference to the Artwork object by id, fetches it, and converts the fetched fields
     * into an ArtworkInfo.
     */
    public static void fetchArtwork(final String artworkId, final ArtworkCallback callback) {
        AVObject artwork = AVObject.createWithoutData("Artwork", artworkId);
        artwork.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObj, AVException e) {
                // The branch depends only on whether an object came back.
                if (avObj == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    AVFile image = avObj.getAVFile("image");

                    // Any exception while reading fields, for example getUrl on a missing image
                    // file, ends in onFailure rather than a partial ArtworkInfo.
                    try {
                        AVObject actObj = null;
                        JSONArray arr = avObj.getJSONArray("files");
                        String[] files = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            // An entry that cannot be read as a string is logged and left null, so
                            // the array keeps the server's length.
                            try {
                                files[i] = arr.getString(i);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        int position = avObj.getInt("position");
                        String templateId = avObj.getString("templateId");

                        // Each user is rewritten as a pointer to class ActivityUser carrying only
                        // its objectId.
                        List<AVObject> users = avObj.getList("users", AVObject.class);
                        JSONObject[] jsons = new JSONObject[users.size()];
                        for (int i = 0; i < users.size(); i++) {
                            jsons[i] = new JSONObject();
                            jsons[i].put("__type", "Pointer");
                            jsons[i].put("className", "ActivityUser");
                            jsons[i].put("objectId", users.get(i).getObjectId());
                        }

                        AVGeoPoint geoPoint = avObj.getAVGeoPoint("geopoint");
                        String city = avObj.getString("city");
                        actObj = avObj.getAVObject("activity");
                        ArtworkInfo info =  new ArtworkInfo(image.getUrl(), files, position, templateId, jsons, actObj, geoPoint, city, artworkId);
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the ids to getAllSavedArtworks and indexes the returned entries by their objectId.
     */
    public static void fetchArtworkSummaries(String[] ids, final SummariesCallback callback) {
        HashMap<String, Object> params = copyCommonParams();
        params.put("ids", ids);
        AVCloud.callFunctionInBackground("getAllSavedArtworks", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    Map<String, ArtworkSummary> summaries = new HashMap<String, ArtworkSummary>();
                    // If an entry has an unexpected shape or a null count, the loop stops there
                    // but onSuccess still receives the entries gathered so far; only a failed call
                    // reaches onFailure.
                    try {
                        List<Map> list = (List<Map>) o;
                        for (Map map : list) {
                            ArtworkSummary summary = new ArtworkSummary((Integer)map.get("userCount"), (Integer)map.get("artworkCount"), (Boolean) map.get("completed"));
                            summaries.put((String)map.get("objectId"), summary);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onSuccess(summaries);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Stores the server's boolean through ActivityToggleHandler and reports nothing back to the
     * caller.
     */
    public static void fetchActivityToggle(final Context context) {
        HashMap<String, Object> params = copyCommonParams();

        AVCloud.callFunctionInBackground("getActivityToggle", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                try {
                    // A null or non-Boolean result throws here and is only logged, so
                    // setActivityToggle is not called; the exception argument is not consulted.
                    boolean toggle = (Boolean) o;
                    Logger.debug("activityToggle:" + toggle);
                    ActivityToggleHandler.setActivityToggle(context, toggle);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds topic under the key type and hands the caller's callback straight to the cloud call, so
     * it gets the raw result and error.
     */
    public static void fetchHtmlTemplate(String topic, FunctionCallback callback) {
        HashMap<String, Object> params = copyCommonParams();
        params.put("type", topic);

        AVCloud.callFunctionInBackground("getHtmlTemplate", params, callback);
    }


}
