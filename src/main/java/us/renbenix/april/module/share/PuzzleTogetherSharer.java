/*
 * Uploads a finished jigsaw to the puzzle cloud and prepares the share screen from the result.
 * When the entry animation ends, a progress dialog opens and a user key is read, or obtained
 * through install-id login. uploadAndShare then composes the merged bitmap and either joins an
 * existing artwork or begins a new one. After a saved upload, a template url is fetched, and
 * saveAndShare writes the merged image, a database record and a share image in the background
 * before finishShare updates the SiteLayout. A failure at login, upload or join-template fetch
 * shows a toast and dismisses the dialog held in progressDialog.
 */
package us.renbenix.april.module.share;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.FunctionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.common.AnimationEndListener;
import us.renbenix.april.module.ActivityToggleHandler;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.puzzletogether.NoneFragment;
import us.renbenix.april.module.puzzletogether.PuzzleCloud;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherActivityBean;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherDBHelper;
import us.renbenix.april.module.share.util.SharePathHelper;
import us.renbenix.april.module.share.widget.SiteLayout;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.util.CacheDirs;
import us.renbenix.april.module.util.GalleryInserter;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.location.data.PGLocation;

public class PuzzleTogetherSharer extends ShareController {
    /**
     * Dialog kept open for the whole upload; it is created in the animation listener and dismissed
     * by dismissProgressDialog on success or on failure.
     */
    private NoneFragment progressDialog;

    public PuzzleTogetherSharer(ShareHost shareHost) {
        super(shareHost);
    }

    /**
     * The returned listener starts the share flow only once the entry animation has ended, so the
     * dialog and the upload both begin after that animation.
     */
    @Override
    public AnimationListener createAnimationListener() {
        return new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                //1 open dialog
                shareHost.onShareStart();
                progressDialog = new NoneFragment();
                progressDialog.show(shareHost.getActivity().getSupportFragmentManager(), "puzzleTogetherDialog");

                //2 check login status and upload
                String key = ActivityToggleHandler.getUserKey(shareHost.getActivity().getApplicationContext());
                // A null key means no user key is stored yet. The login result is saved before
                // uploading, so later shares read it and skip this login.
                if (key == null) {
                    PuzzleCloud.loginByInstallId(new PuzzleCloud.UserCallback() {
                        @Override
                        public void onSuccess(String key) {
                            ActivityToggleHandler.saveUserKey(shareHost.getActivity().getApplicationContext(), key);
                            uploadAndShare(key);
                        }

                        @Override
                        public void onFailure() {
                            showUploadFailure();
                        }
                    });
                } else {
                    uploadAndShare(key);
                }
            }
        };
    }

    /**
     * Composes the merged bitmap at upload size from a copy of the table's jigsaw data, then
     * uploads it together with the original bitmap under file names built from the key. Upload
     * progress is scaled to 95 percent, and finishShare sets 100 once the local saving is done.
     */
    private void uploadAndShare(final String key) {
        Bitmap bitmap = editSession.getOriginalBitmap();
        JigsawTouchTableView touchView = editSession.getTableView();
        int[] sizes = BitmapComposer.getUploadSize(touchView.getJigsawData());
        BaseActivity activity = shareHost.getActivity();
        PGEditCoreAPI api = shareHost.getHost().getEditCoreApi();
        Map<Uri, Bitmap> bitmapMap = ImageCache.getInstance().getPrimaryMap();
        // Both image maps passed to the copy are the same primary cache map, and the copy is sized
        // to the upload width and height from getUploadSize.
        Bitmap mergeBitmap = BitmapComposer.compose(JigsawDataTools.createJigsawDataWithCopy(touchView, sizes[0], sizes[1], bitmapMap, bitmapMap, true), sizes[0], sizes[1], api, activity);
        final PuzzleCloud.ArtworkInfo artwork = editSession.getArtworkInfo();
        final SiteLayout siteLayout = findChild(SiteLayout.class);
        siteLayout.setProgressText(shareHost.getActivity().getString(R.string.uploading));
        // When the session has no location, the point is uploaded as constructed, without
        // coordinates set.
        AVGeoPoint geoPoint = new AVGeoPoint();
        PGLocation location = editSession.getLocation();
        if (location != null) {
            geoPoint.setLatitude(location.getLatitude());
            geoPoint.setLongitude(location.getLongitude());
        }
        String city = editSession.getCity();
        // A present artwork means joining an existing puzzle, and the new piece goes at the next
        // position. For example, position 1 uploads as 2 and, through hasArchiveType, with the
        // archive flag set.
        if (artwork != null) { //join us
            PuzzleCloud.compressAndUploadPuzzle(key + "_org.jpg", bitmap, key + "_merge.jpg", mergeBitmap, artwork.position + 1, editSession.getTemplateInfo(), artwork.files, artwork.users, key, artwork.activity, hasArchiveType(artwork), geoPoint, city, artwork.artworkId, new PuzzleCloud.UploadCallback() {
                @Override
                public void onSaved(final String objectId, final String puzzlePhotoUrl, String previewUrl) {
                    PuzzleCloud.fetchHtmlTemplate("archive", new FunctionCallback() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (e == null) {
                                // The share url is the template url plus the activity's object id.
                                // For example, template "t" and id "a1" give "t?key=a1", and a
                                // null template result gives "?key=a1".
                                String url = object != null ? object.toString() : "";
                                url += "?";
                                url += "key=" + artwork.activity.getObjectId();
                                Logger.debug("archiveUrl:" + url);

                                // The artwork position becomes the mode, so only position 1 takes
                                // the archive path in saveAndShare.
                                saveAndShare(objectId, url, puzzlePhotoUrl, mergeBitmap, artwork.position);
                            } else {
                                showUploadFailure();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    showUploadFailure();
                }

                @Override
                public void onProgress(int currentProgress) {
                    SiteLayout siteLayout = findChild(SiteLayout.class);
                    // Upload progress fills only 0 to 95; for example, 100 shows as 95, leaving
                    // the last step to finishShare.
                    Logger.debug("join progress:" + Math.round(currentProgress * 0.95f));
                    siteLayout.setProgress(Math.round(currentProgress * 0.95f));
                }
            });
        } else { //begin
            // Starting a new artwork uploads at position 1 and passes no artwork files, users or
            // activity.
            PuzzleCloud.uploadArtworkBitmaps(key + "_org.jpg", bitmap, key + "_merge.jpg", mergeBitmap, 1, editSession.getTemplateInfo(), key, geoPoint, city, new PuzzleCloud.UploadCallback() {
                @Override
                public void onSaved(final String objectId, final String puzzlePhotoUrl, String previewUrl) {
                    PuzzleCloud.fetchHtmlTemplate("joinus", new FunctionCallback() {
                        @Override
                        public void done(Object object, AVException e) {
                            // The exception is not checked in this branch; the url is built from
                            // whatever object came back and is keyed by the new artwork's object
                            // id.
                            String url = object != null ? object.toString() : "";
                            url += "?";
                            url += "key=" + objectId;
                            Logger.debug("joinusUrl:" + url);
                            // Mode 0 never takes the archive path, so no save-size bitmap or
                            // gallery copy is made for a new artwork.
                            saveAndShare(objectId, url, puzzlePhotoUrl, mergeBitmap, 0);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    showUploadFailure();
                }

                @Override
                public void onProgress(int currentProgress) {
                    SiteLayout siteLayout = findChild(SiteLayout.class);
                    siteLayout.setProgress(Math.round(currentProgress * 0.95f));
                }
            });
        }
    }

    /**
     * The fragment manager check skips a dialog that was never added or was already removed.
     * dismissAllowingStateLoss lets the dismissal go through even after the activity has saved its
     * state.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * True only for position 1; the result is passed to the join upload as its archive flag.
     */
    private boolean hasArchiveType(PuzzleCloud.ArtworkInfo artworkInfo) {
        return artworkInfo.position == 1;
    }

    /**
     * Runs on the upload callback's thread up to the AsyncTask. In archive mode it first composes
     * a bitmap at save size, from getSaveSize rather than the upload size, and hands it to the
     * task for the gallery; otherwise the task gets null.
     */
    private void saveAndShare(final String objectId, final String shareUrl, final String puzzlePhotoUrl, final Bitmap mergeBitmap, final int mode) {
        Bitmap bitmap = null;
        if (isArchiveMode(mode)) {
            JigsawPhotoTableView touchView = editSession.getTableView();
            int[] sizes = BitmapComposer.getSaveSize(touchView.getJigsawData());
            BaseActivity activity = shareHost.getActivity();
            PGEditCoreAPI api = shareHost.getHost().getEditCoreApi();
            Map<Uri, Bitmap> bitmapMap = ImageCache.getInstance().getPrimaryMap();
            bitmap = BitmapComposer.compose(JigsawDataTools.createJigsawDataWithCopy(touchView, sizes[0], sizes[1], bitmapMap, bitmapMap, true), sizes[0], sizes[1], api, activity);
        }

        final Bitmap archiveBitmap = bitmap;
        // The archive bitmap arrives as params[0]. saveImages runs in the background, and
        // finishShare runs on the main thread through onPostExecute.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                //save file and db
                Bitmap bitmap = params != null && params.length > 0 ? (Bitmap) params[0] : null;
                return saveImages(bitmap);
            }

            @Override
            protected void onPostExecute(Object o) {
                finishShare((String) o);
            }

            // Runs in the background. The merged bitmap is written as a quality-95 JPEG to a new
            // cache path and recorded with the object id and uploaded photo url. If the file
            // cannot be opened, the error is only printed and the record is still saved with that
            // path.
            protected String saveImages(Bitmap... bitmaps) {
                final PuzzleTogetherActivityBean bean = new PuzzleTogetherActivityBean();
                bean.setObjectId(objectId);
                bean.setPuzzlePhotoUrl(puzzlePhotoUrl);
                String path = CacheDirs.newImagePath(shareHost.getActivity().getApplicationContext());
                File dir = new File(path).getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(path)) {
                    mergeBitmap.compress(CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bean.setPath(path);
                PuzzleTogetherDBHelper.getInstance().save(bean);

                //save share photo
                String sharePath = CacheDirs.getCachePath(shareHost.getActivity().getApplicationContext(), "share.jpg");
                // The share image is always written to the same cache file name, so each share
                // overwrites the previous one.
                dir = new File(sharePath).getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The share bitmap is built from the share url together with the merged image.
                final Bitmap shareBitmap = BitmapComposer.createShareBitmap(shareUrl, shareHost.getActivity().getApplicationContext(), mergeBitmap);
                try (FileOutputStream out = new FileOutputStream(sharePath)) {
                    shareBitmap.compress(CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only the save-size archive bitmap goes to the gallery; the merged image stays at
                // its cache path.
                if (isArchiveMode(mode)) {
                    if (bitmaps != null && bitmaps.length >= 1 && bitmaps[0] instanceof Bitmap) {
                        saveToGallery(shareHost.getActivity().getContentResolver(), bitmaps[0]);
                    }
                }

                // The returned path reaches finishShare through onPostExecute.
                return sharePath;
            }

            // Runs on the main thread after the files are written. It completes the progress at
            // 100, shows the saved text in archive mode, hands the share image path to the
            // SiteLayout and refreshes the activity toggle.
            protected void finishShare(String sharePath) {
                //update ui
                final SiteLayout siteLayout = findChild(SiteLayout.class);
                siteLayout.setProgress(100);
                if (isArchiveMode(mode)) {
                    siteLayout.setShareContent(shareHost.getActivity().getString(R.string.share_saved));
                }
                dismissProgressDialog();
                siteLayout.setSitePath(sharePath);
                siteLayout.onUploadComplete();
                PuzzleCloud.fetchActivityToggle(shareHost.getActivity().getApplicationContext());
            }
        }.execute(archiveBitmap);
    }

    /**
     * Shared failure path for login, upload and join-template errors; the SiteLayout progress
     * stays at its last value.
     */
    private void showUploadFailure() {
        Toast.makeText(shareHost.getActivity(), R.string.upload_fail, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    /**
     * Mode 1 comes only from a joined artwork at position 1; the begin path passes 0.
     */
    private boolean isArchiveMode(int mode) {
        return mode == 1;
    }

    /**
     * Writes the bitmap as a quality-95 JPEG, to the request share path when an intent request is
     * pending and to the normal share path otherwise. It then registers the file with the media
     * store using the current time, the provider's current location and orientation 0.
     */
    private void saveToGallery(ContentResolver contentResolver, Bitmap bitmap) {
        //Step.1 Save bitmap to a file.
        String path;
        if (IntentManager.getInstance().hasRequest()) {
            path = SharePathHelper.getRequestSharePath();
        } else {
            path = SharePathHelper.getSharePath();
        }
        long dateTaken = System.currentTimeMillis();
        PGLocation pgLocation = LocationProvider.getInstance().getLocation();
        int orientation = 0;
        //Step.2 Insert Media to DataBase.
        BitmapComposer.saveBitmap(bitmap, 95, path);
        GalleryInserter.insert(contentResolver, path, dateTaken, pgLocation, orientation, new File(path));
    }
}
