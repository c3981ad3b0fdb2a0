/*
 * Runs the share screen shown after editing. It lays a scaled copy of the edited picture over the
 * spot where the table view sat, and stacks a site panel (plus a preview or quality panel on
 * demand) in one frame container, routing the panels' callbacks to the host. When the entry
 * animation ends, it reuses the stored share record if the jigsaw still matches it. Otherwise it
 * runs an export task that composes the jigsaw on the main thread while a worker thread waits,
 * then saves the image and stores a new record. On success both paths end in a task that rewrites
 * the saved image at the chosen quality for the site panel. setup must run first, because it fills
 * the session, views and animator that the other methods use.
 */
package us.renbenix.april.module.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.common.BackgroundTask;
import us.renbenix.april.appbase.common.AnimationEndListener;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.screen.ScreenHost;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.ActivityToggleHandler;
import us.renbenix.april.module.R;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.util.BitmapUtils;
import us.renbenix.april.module.util.GalleryInserter;
import us.renbenix.april.module.common.bitmap.AppGlobals;
import us.renbenix.april.module.common.bitmap.BitmapRecord;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.edit.EditSession;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawSpliceTableView;
import us.renbenix.april.module.poster.view.PosterPreviewFragment;
import us.renbenix.april.module.share.util.SharePathHelper;
import us.renbenix.april.module.share.widget.PreviewLayout;
import us.renbenix.april.module.share.widget.QualityLayout;
import us.renbenix.april.module.share.widget.SiteLayout;
import us.renbenix.appwall.AppWall;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.IPGEditCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;
import us.renbenix.location.data.PGLocation;

/**
 * Each panel callback toggles whether the photo is clickable and tells the animator which panel to
 * bring in or out. The photo is clickable only while no preview or quality panel is open.
 */
public class ShareController implements View.OnClickListener, PreviewLayout.OnPreviewListener,
        QualityLayout.OnQualityListener, SiteLayout.OnSiteListener {
    /**
     * Taken from the screen params in setup and read by the export task through its controller
     * reference.
     */
    protected EditSession editSession;
    /**
     * Gives access to the activity and screen host, and to retain/release calls that bracket
     * animations: dismissShare retains and the animation listener releases, and closeShare pairs
     * them the same way.
     */
    protected ShareHost shareHost;

    private ImageView advImage;
    private AnimExtendImageView photoImage;
    private FrameLayout container;
    private ShareAnimator shareAnimator;
    private AppWall adWall;
    /**
     * Makes the table container visible again after dismissShare hid it. runPendingTask sets this
     * to null after running it, so it runs at most once.
     */
    private Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setVisibility(editSession.getTableContainer(), View.VISIBLE);
        }
    };

    public ShareController(ShareHost shareHost) {
        this.shareHost = shareHost;
    }

    public void setup(View view, ScreenParams screenParams) {
        // Must hold an EditSession, because the lines below call its table view without a null
        // check.
        editSession = (EditSession) screenParams.get("key_edit_to_share");
        advImage = (ImageView) view.findViewById(R.id.share_adv);
        photoImage = AppEnvironment.findView(view, R.id.share_photo);
        container = AppEnvironment.findView(view, R.id.share_container);

        photoImage.setOnClickListener(this);

        shareAnimator = new ShareAnimator();
        // Binding has to come before layoutPhoto, which may switch the animator's mode for splice
        // tables.
        shareAnimator.bind(view, editSession.getTableView());

        // 广告墙
        adWall = new AppWall(advImage, view.getContext());
        adWall.load();
        // Fills the ad view with one of the bundled images.
        showRandomAdImage();

        layoutPhoto();
        showSiteLayout();
    }

    private void showRandomAdImage() {
        try {
            final int[] defaultAdvImages = new int[] {
                    R.drawable.share_adv_btn0,
                    R.drawable.share_adv_btn1,
                    R.drawable.share_adv_btn2,
                    R.drawable.share_adv_btn3,
            };
            // nextInt(4) returns 0 to 3, so every pick is a valid index into the four drawables.
            int imageId = defaultAdvImages[new Random().nextInt(defaultAdvImages.length)];
            advImage.setImageResource(imageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when it consumed the back press by dismissing an open preview or quality panel.
     * It returns false when no child is visible or the site panel is on top, leaving the caller to
     * handle the press.
     */
    public boolean handleBack() {
        // 处理二级Layout退出，SiteLayout如果要退出,不在Controller处理
        View topChild = getVisibleChild();
        if (topChild != null) {
            if (topChild instanceof PreviewLayout) {
                PreviewLayout previewLayout = (PreviewLayout) topChild;
                previewLayout.dismiss();
                return true;
            } else if (topChild instanceof QualityLayout) {
                QualityLayout qualityLayout = (QualityLayout) topChild;
                qualityLayout.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the animation from the table into the share view and shows the site panel. The host
     * stays retained until the listener from createAnimationListener releases it and starts
     * saving.
     */
    public void dismissShare() {
        adWall.refresh();

        shareHost.retain();
        shareAnimator.animateToShare(createAnimationListener());
        SiteLayout siteLayout = findChild(SiteLayout.class);
        if (siteLayout != null) {
            shareAnimator.showSite(siteLayout);
        }

        View tableView = editSession.getTableContainer();
        if (tableView != null) {
            // The container is set INVISIBLE rather than GONE, so it keeps its layout. pendingTask
            // sets it back to VISIBLE on the way out.
            tableView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses dismissShare. With a site panel, the table reappears and the host is released only
     * when the panel's hide animation ends. Without one, the table is restored at once.
     */
    public void closeShare() {
        // 返回Table页面，Table页面恢复可见
        shareAnimator.animateBackToTable();
        SiteLayout siteLayout = findChild(SiteLayout.class);
        if (siteLayout != null) {
            shareAnimator.hideSite(siteLayout, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    runPendingTask();
                    shareHost.release();
                }
            });
            // Balances the release in the end callback above.
            shareHost.retain();
        } else {
            Logger.debug("ShareController :closeShare: SiteLayout is null");
            runPendingTask();
        }
    }

    /**
     * Safe to call more than once: the first call shows the table container, and later calls only
     * log.
     */
    public void runPendingTask() {
        if (pendingTask == null) {
            Logger.debug("ShareController :runPendingTask: task is executed ");
            return;
        }
        pendingTask.run();
        pendingTask = null;
    }

    /**
     * Places photoImage exactly over the table view's global rect and shows a copy of the share
     * bitmap scaled for the current quality. It does nothing when editSession is null.
     */
    private void layoutPhoto() {
        if (editSession != null) {
            JigsawPhotoTableView tableView = editSession.getTableView();
            Rect tableRect = ViewUtils.getGlobalRect(tableView);
            Bitmap previewBitmap = editSession.getShareBitmap();
            // The quality setting maps the bitmap's width and height to a preview size: size[0] is
            // the width and size[1] the height, as passed to createScaledBitmap.
            int[] size = ActivityToggleHandler.getQuality(shareHost.getActivity())
                    .getQualityPreviewSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            // filter is false, so scaling skips bilinear filtering.
            previewBitmap = Bitmap.createScaledBitmap(previewBitmap, size[0], size[1], false);

            FrameLayout.MarginLayoutParams params =
                    (FrameLayout.MarginLayoutParams) photoImage.getLayoutParams();
            // The top and start margins copy the table's global rect. The start margin goes
            // through RtlUtils rather than leftMargin directly.
            params.topMargin = tableRect.top;
            RtlUtils.setMarginStart(params, tableRect.left);
            params.width = tableRect.width();
            params.height = tableRect.height();
            photoImage.setImageBitmap(previewBitmap);
            photoImage.setLayoutParams(params);

            // Splice tables switch both the photo view and the animator to mode 2, and give the
            // photo the table's full size. Other tables keep the default mode.
            if (tableView instanceof JigsawSpliceTableView) {
                photoImage.setExtendMode(2);
                shareAnimator.setMode(2);
                photoImage.setFullRectSize(tableView.getTableViewWidth(),
                        tableView.getTableViewHeight());
            }
        }
    }

    /**
     * Replaces any existing site, preview or quality panel with a fresh site panel that fills the
     * container. It marks the panel saved when the stored record still matches the current table.
     */
    private void showSiteLayout() {
        SiteLayout siteLayout = new SiteLayout(shareHost.getActivity());
        siteLayout.setOnSiteListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Removing first keeps at most one panel of each type, so findChild returns the only
        // instance.
        removeChildren(SiteLayout.class, PreviewLayout.class, QualityLayout.class);
        container.addView(siteLayout, params);

        if (ShareRecordManager.getInstance().isRecordCurrent(editSession.getTableView())) {
            siteLayout.setSaved();
        }
    }

    /**
     * Adds a fresh preview panel, replacing any preview or quality panel but keeping the site
     * panel, which is animated out. The photo stays unclickable until onPreviewClose.
     */
    private void showPreviewLayout() {
        PreviewLayout previewLayout = new PreviewLayout(shareHost.getActivity());
        previewLayout.setOnPreviewListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        removeChildren(PreviewLayout.class, QualityLayout.class);
        container.addView(previewLayout, params);

        photoImage.setClickable(false);
        shareAnimator.showPreview(previewLayout);

        SiteLayout siteLayout = findChild(SiteLayout.class);
        if (siteLayout != null) {
            shareAnimator.hideSite(siteLayout, null);
        }
    }

    /**
     * Works like showPreviewLayout but for quality. The panel gets the photo view and the full
     * share bitmap rather than the scaled preview, and clicks come back in onQualityChanged.
     */
    private void showQualityLayout() {
        QualityLayout qualityLayout = new QualityLayout(shareHost.getActivity());
        qualityLayout.setPreviewView(photoImage);
        qualityLayout.setQualityBitmap(editSession.getShareBitmap());
        qualityLayout.setOnQualityListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        removeChildren(PreviewLayout.class, QualityLayout.class);
        container.addView(qualityLayout, params);

        photoImage.setClickable(false);
        shareAnimator.showQuality(qualityLayout);

        SiteLayout siteLayout = findChild(SiteLayout.class);
        if (siteLayout != null) {
            shareAnimator.hideSite(siteLayout, null);
        }
    }

    /**
     * Returns the first child whose runtime class equals clazz exactly, so subclasses do not
     * match. It returns null when there is none. The cast to T is unchecked, so the caller's
     * target type must match clazz.
     */
    protected <T> T findChild(Class clazz) {
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = container.getChildAt(i);
                if (childView.getClass() == clazz) {
                    return (T) childView;
                }
            }
        }
        return null;
    }

    /**
     * Gathers the matches first and removes them afterwards, because removing inside the index
     * loop would shift later children down and skip some.
     */
    private void removeChildren(Class... filter) {
        List<View> removeChildren = new ArrayList<View>();
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = container.getChildAt(i);
                for (Class clazz : filter) {
                    if (childView.getClass() == clazz) {
                        removeChildren.add(childView);
                        break;
                    }
                }
            }
        }
        if (!CollectionTools.isEmpty(removeChildren)) {
            for (View child : removeChildren) {
                container.removeView(child);
            }
        }
    }

    /**
     * Scans from the last child down and returns the first VISIBLE one. INVISIBLE and GONE
     * children are skipped, and the result is null when nothing is visible.
     */
    private View getVisibleChild() {
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = childCount - 1; i >= 0; i--) {
                View childView = container.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    return childView;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only the photo view registers this listener, so its click is the only one that opens the
        // preview.
        if (view.getId() == R.id.share_photo) {
            showPreviewLayout();
        }
    }

    /**
     * Undoes showPreviewLayout: it re-enables photo clicks, animates the preview out and brings
     * the site panel back.
     */
    @Override
    public void onPreviewClose() {
        photoImage.setClickable(true);

        PreviewLayout previewLayout = findChild(PreviewLayout.class);
        if (previewLayout != null) {
            shareAnimator.hidePreview(previewLayout);
        }

        SiteLayout siteLayout = findChild(SiteLayout.class);
        if (siteLayout != null) {
            shareAnimator.showSite(siteLayout);
        }
    }

    /**
     * Closes the quality panel and shows the site panel. When a record exists, it rewrites the
     * site copy from the record's path; OriginPictureTask reads the quality setting itself.
     */
    @Override
    public void onQualityChanged(Quality quality) {
        photoImage.setClickable(true);

        QualityLayout qualityLayout = findChild(QualityLayout.class);
        if (qualityLayout != null) {
            shareAnimator.hideQuality(qualityLayout);
        }

        // 更新参数，保存图片
        SiteLayout siteLayout = findChild(SiteLayout.class);
        if (siteLayout != null) {
            shareAnimator.showSite(siteLayout);

            ShareRecordManager.ShareRecord record = ShareRecordManager.getInstance().getRecord();
            if (record != null) {
                new OriginPictureTask(siteLayout).execute(record.path);
            }
        }
    }

    /**
     * Leaves the share screen through the host, with no result set here.
     */
    @Override
    public void onSiteBack() {
        shareHost.finishSelf();
    }

    /**
     * Sets RESULT_FIRST_USER and turns off the animator before the host finishes the screen.
     */
    @Override
    public void onHome() {
        shareHost.getActivity().setResult(Activity.RESULT_FIRST_USER);
        shareAnimator.setAnimationEnabled(false);
        shareHost.getHost().finishScreen();
    }

    @Override
    public void onQualityClick() {
        showQualityLayout();
    }

    /**
     * Returns the saved file to the caller as "result_path" with RESULT_OK. Without a record it
     * only logs, and the screen stays open.
     */
    @Override
    public void onApp() {
        if (shareHost != null) {
            ShareRecordManager.ShareRecord record = ShareRecordManager.getInstance().getRecord();
            if (record == null) {
                Logger.debug("ShareController :onApp: record is not exist");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("result_path", record.path);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            shareHost.getActivity().setResult(Activity.RESULT_OK, intent);
            shareHost.getHost().finishScreen();
        }
    }

    /**
     * Sets RESULT_FIRST_USER, empties the host's screen stack, then opens the poster preview as
     * the only screen.
     */
    @Override
    public void onPoster() {
        if (shareHost != null) {
            shareHost.getActivity().setResult(Activity.RESULT_FIRST_USER);
            shareAnimator.setAnimationEnabled(false);
            ScreenHost screenHost = shareHost.getHost();
            screenHost.clearScreens();
            screenHost.open(new PosterPreviewFragment(), null);
        }
    }

    /**
     * At the end of the entry animation it first releases the host retained in dismissShare. It
     * then either reuses the record's file when the jigsaw is unchanged, or exports the jigsaw
     * anew. Any exception while starting these closes the share screen.
     */
    public Animation.AnimationListener createAnimationListener() {
        return new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                shareHost.release();
                try {
                    SiteLayout siteLayout = findChild(SiteLayout.class);
                    if (ShareRecordManager.getInstance().isRecordCurrent(editSession.getTableView())) {
                        ShareRecordManager.ShareRecord record = ShareRecordManager.getInstance().getRecord();
                        // siteLayout may be null here; OriginPictureTask then finds no layout and
                        // returns a null path.
                        new OriginPictureTask(siteLayout).execute(record.path);
                    } else {
                        new JigsawExportTask(siteLayout, ShareController.this).execute();
                    }
                } catch (Exception e) {
                    shareHost.finishSelf();
                }
            }
        };
    }

    /**
     * Holds the layout and controller through weak references, so a running export does not keep
     * them reachable; each step checks for null. The jigsaw data is a strong field.
     */
    private static class JigsawExportTask extends BackgroundTask<Void, ShareRecordManager.ShareRecord> {
        private WeakReference<SiteLayout> layoutRef;
        private WeakReference<ShareController> controllerRef;
        private JigsawData jigsawData;

        public JigsawExportTask(SiteLayout siteLayout, ShareController controller) {
            layoutRef = new WeakReference<SiteLayout>(siteLayout);
            controllerRef = new WeakReference<ShareController>(controller);

            // Read in the constructor, on the thread that creates the task, so the worker preloads
            // from this snapshot rather than querying the table view.
            jigsawData = controller.editSession.getTableView().getJigsawData();
        }

        @Override
        protected void onPreExecute() {
            SiteLayout siteLayout = layoutRef.get();
            if (siteLayout != null) {
                siteLayout.showLoading();
                siteLayout.showSaving();
            }
            Logger.debug("ShareController :JigsawExportTask: start");
        }

        @Override
        protected ShareRecordManager.ShareRecord doInBackground(Void... params) {
            try {
                ShareController controller = controllerRef.get();
                if (controller != null) {
                    // Fills the image cache for photos that are missing from the disk cache, so
                    // the compose step can find a bitmap, filtered when a filter is set, for each
                    // one.
                    preloadJigsawBitmaps(jigsawData, controller.shareHost.getHost().getEditCoreApi());
                }

                // 拼图合成在主线程执行，后台线程等待结果
                FutureTask<Object[]> buildBitmapTask = new FutureTask<Object[]>(new Callable<Object[]>() {
                    @Override
                    public Object[] call() {
                        return runBuild();
                    }

                    public Object[] runBuild() {
                        return buildJigsawBitmap();
                    }
                });
                new Handler(Looper.getMainLooper()).post(buildBitmapTask);

                Object[] result = buildBitmapTask.get();
                // result[0] is the composed bitmap and result[1] the copied jigsaw data. The data
                // is kept in the record so isRecordCurrent can compare against it later.
                return result == null ? null : saveShareRecord((Bitmap) result[0], (JigsawData) result[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Photos already in the disk cache are skipped. Each other photo is loaded square at
         * AppGlobals.defaultSize and cached. If the photo has a filter and the API exists, the
         * filter preview runs and this thread blocks until its callback fires, so items are
         * processed one at a time.
         */
        private void preloadJigsawBitmaps(JigsawData jigsawData, PGEditCoreAPI pgEditCoreAPI) {
            ImageCache imageCache = ImageCache.getInstance();
            List<JigsawData.JigsawItemData> dataList = jigsawData.getJigsawItemDataList();
            for (final JigsawData.JigsawItemData itemData : dataList) {
                if (itemData instanceof PhotoItemData) {
                    PhotoItemData photoItemData = (PhotoItemData) itemData;
                    final Uri uri = photoItemData.getUri();
                    final int id = photoItemData.getId();
                    Bitmap diskBitmap = imageCache.getDiskBitmap(uri);
                    if (diskBitmap == null) {
                        ImageSize imageSize = new ImageSize(AppGlobals.defaultSize, AppGlobals.defaultSize);
                        Bitmap fakeBitmap = GlideManager.getInstance().loadBitmap(uri, imageSize);
                        // Caching the unfiltered bitmap first gives the uri an entry even when no
                        // filter runs or the preview fails.
                        BitmapRecord fakeRecord = new BitmapRecord(uri, null, fakeBitmap);
                        imageCache.updateData(fakeRecord);

                        if (photoItemData.getFilter() != null && pgEditCoreAPI != null) {
                            PGFilterEffect filterEffect = new PGFilterEffect();
                            filterEffect.setEffectKey(photoItemData.getFilter());
                            filterEffect.setOpacity(photoItemData.getOpacity());
                            // The edit API is shared across items, so its effects are cleared
                            // before adding this item's filter; otherwise earlier filters would
                            // stack.
                            pgEditCoreAPI.clearEffect();
                            pgEditCoreAPI.addEffect(filterEffect);
                            Logger.debug("share,uri:" + uri + ",bitmap:" + fakeBitmap);
                            final Object lock = new Object();
                            final boolean[] finished = new boolean[1];

                            // Uses request id 0, which is the only id the callback stores a result
                            // for.
                            pgEditCoreAPI.preview(fakeBitmap, 0, new IPGEditCallback() {
                                @Override
                                public void onEditFinish(int requestID, Object result) {
                                    if (requestID == 0) {
                                        Bitmap realBitmap = (Bitmap) result;
                                        ImageCache.getInstance().putSized(id, uri, null, realBitmap);
                                        Logger.debug("share,effect bitmap:" + realBitmap);
                                    }

                                    // The flag is set and notify called even when the id differs,
                                    // so the waiting thread is always released once the callback
                                    // fires.
                                    synchronized (lock) {
                                        finished[0] = true;
                                        lock.notify();
                                    }
                                }
                            });

                            // 等待滤镜预览回调完成
                            synchronized (lock) {
                                try {
                                    // Checking the flag in a loop handles a callback that fires
                                    // before wait begins, as well as spurious wakeups.
                                    while (!finished[0]) {
                                        lock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Logger.debug("share bitmap is exit");
                    }
                }
            }
        }

        /**
         * Runs on the main thread through the FutureTask and returns null if the controller has
         * been collected. It copies the table's data at export size, using the primary cache map
         * for both the effect and orientation maps, then composes that copy.
         */
        private Object[] buildJigsawBitmap() {
            ShareController controller = controllerRef.get();
            if (controller != null) {
                BaseActivity activity = controller.shareHost.getActivity();
                PGEditCoreAPI pgEditCoreAPI = controller.shareHost.getHost().getEditCoreApi();
                JigsawPhotoTableView photoTableView = controller.editSession.getTableView();
                // exportSize[0] is the width and exportSize[1] the height, passed in that order to
                // both the copy and compose calls.
                int[] exportSize = BitmapComposer.getExportSize(photoTableView.getJigsawData());
                ImageCache imageCache = ImageCache.getInstance();
                Map<Uri, Bitmap> effectMap = imageCache.getPrimaryMap();
                Map<Uri, Bitmap> orientationMap = effectMap;
                JigsawData jigsaw = JigsawDataTools.createJigsawDataWithCopy(photoTableView, exportSize[0], exportSize[1], effectMap, orientationMap, true);
                return new Object[] {
                        BitmapComposer.compose(jigsaw, exportSize[0], exportSize[1], pgEditCoreAPI, activity),
                        jigsaw
                };
            }
            return null;
        }

        /**
         * Acts only when there is a bitmap and the layout is still alive; otherwise it returns
         * null. It uses the request path when IntentManager holds a request, otherwise the share
         * path, then saves the file, adds it to the gallery with the current time and location,
         * and wraps the path with the data.
         */
        private ShareRecordManager.ShareRecord saveShareRecord(Bitmap bitmap, JigsawData jigsawData) {
            SiteLayout siteLayout = layoutRef.get();
            ShareRecordManager.ShareRecord shareRecord = null;
            if (bitmap != null && siteLayout != null) {
                String path;
                if (IntentManager.getInstance().hasRequest()) {
                    path = SharePathHelper.getRequestSharePath();
                } else {
                    path = SharePathHelper.getSharePath();
                }
                ContentResolver resolver = siteLayout.getContext().getContentResolver();
                PGLocation location = LocationProvider.getInstance().getLocation();
                BitmapComposer.saveBitmap(bitmap, 95, path);
                GalleryInserter.insert(resolver, path, System.currentTimeMillis(), location, 0, new File(path));
                shareRecord = new ShareRecordManager.ShareRecord(path, jigsawData);
            }
            return shareRecord;
        }

        /**
         * On success it stores the record for later reuse, marks the save complete, and starts the
         * quality rewrite from the new file.
         */
        @Override
        protected void onPostExecute(ShareRecordManager.ShareRecord result) {
            if (result == null) {
                Logger.debug("ShareController :onPostExecute: shareRecord is null");
            } else {
                ShareRecordManager.getInstance().setRecord(result);
                SiteLayout siteLayout = layoutRef.get();
                if (siteLayout != null) {
                    siteLayout.showSaveComplete();
                }
                // Runs even when the layout has been collected; the task then skips its work and
                // only logs.
                new OriginPictureTask(siteLayout).execute(result.path);
            }
            Logger.debug("ShareController :JigsawExportTask: end");
        }
    }

    /**
     * Writes a copy of the saved image at the current quality to the site path. Returns the site
     * path, or null if the layout is gone.
     */
    private static class OriginPictureTask extends BackgroundTask<String, String> {
        private WeakReference<SiteLayout> layoutRef;

        public OriginPictureTask(SiteLayout siteLayout) {
            layoutRef = new WeakReference<SiteLayout>(siteLayout);
        }

        @Override
        protected void onPreExecute() {
            SiteLayout siteLayout = layoutRef.get();
            if (siteLayout != null) {
                siteLayout.showLoading();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            SiteLayout siteLayout = layoutRef.get();
            if (siteLayout != null) {
                Quality quality = ActivityToggleHandler.getQuality(siteLayout.activity);
                int[] imageSize = BitmapUtils.getImageSize(params[0]);
                int[] outSize = quality.getQualityRealSize(imageSize[0], imageSize[1]);
                Bitmap bitmap = BitmapUtils.decodeFileThumbnail(params[0], outSize[0], outSize[1]);
                path = SharePathHelper.getSitePath(siteLayout.activity);
                BitmapComposer.saveBitmap(bitmap, 95, path);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String sitePath) {
            SiteLayout siteLayout = layoutRef.get();
            if (siteLayout != null) {
                siteLayout.setSitePath(sitePath);
                siteLayout.hideLoading();
            }
            Logger.debug("SiteLayout :OriginPictureTask: end");
        }
    }
}
