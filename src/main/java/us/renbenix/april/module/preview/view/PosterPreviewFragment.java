/*
 * Hosts the poster preview screen. inflateView inflates the layout, may add a splash overlay, and
 * then builds the controller and a presenter attached to this screen. It also loads the gallery,
 * sizes the preview strip, and applies one picture limit to both. The presenter reaches the screen
 * through the PosterPreviewContract methods, which forward counts, menu visibility and cursors to
 * the controller. The lifecycle hooks slide the root by layout direction and pause or resume the
 * gallery; onRelease frees the presenter and gallery and detaches the overlay.
 */
package us.renbenix.april.module.preview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.edit.view.PosterEditView;
import us.renbenix.april.module.gallery.view.PosterGalleryView;
import us.renbenix.april.module.poster.PosterProductHolder;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.preview.presenter.PosterPreviewPresenter;
import us.renbenix.april.module.preview.presenter.PosterPreviewPresenterImpl;
import us.renbenix.april.module.preview.sizing.PreviewSizes;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.tag.PGPosterTag;

public class PosterPreviewFragment extends BaseScreen implements PosterPreviewContract {
    /**********************
     * VIEWS
     ***********************/

    private PosterGalleryView galleryView;
    private PosterPreviewView previewView;

    /**********************
     * CONTROLLER
     ***********************/

    private PosterPreviewPresenter presenterHelper;
    private PosterPreviewController controller;

    /**
     * Protected so a subclass's addSplashTransition can record its overlay for onRelease to
     * remove.
     */
    protected View splashView;

    /**********************
     * FINAL OVERRIDE
     ***********************/

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        // Not attached here: the caller receives this view, while the splash overlay is added to
        // the container directly.
        View rootView = inflater.inflate(R.layout.preview_poster_layout, container, false);

        // add splash.
        addSplashTransition(rootView, container);

        // bind views and init.
        bindViews(rootView);
        // Must follow bindViews, since it uses galleryView and previewView.
        initPreview(rootView, params);

        return rootView;
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Slides only when params were passed. The RTL choice here is the opposite of the one in
        // onPreResume.
        if (getParams() != null) {
            if (RtlUtils.isRtlLayout()) {
                controller.slideRootIn();
            } else {
                controller.slideRootInReverse();
            }
        }
    }

    @Override
    public void onPreResume() {
        super.onPreResume();
        if (RtlUtils.isRtlLayout()) {
            controller.slideRootInReverse();
        } else {
            controller.slideRootIn();
        }
    }

    @Override
    public void onAfterShow() {
        super.onAfterShow();
        galleryView.resume();
    }

    @Override
    public void onHide() {
        super.onHide();
        galleryView.pause();
    }

    @Override
    public void onBackgrounded() {
        if (RtlUtils.isRtlLayout()) {
            controller.slideRootOutReverse();
        } else {
            controller.slideRootOut();
        }

        // Clears the renderer's shared bitmaps whenever the screen goes to the background.
        PreviewBitmapRenderer.clear();
    }

    @Override
    public boolean isInterceptingBack() {
        // True only while the controller is leaving PREVIEW for SELECT; otherwise back falls
        // through to the host.
        return controller.backToSelect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onBeforeShow: it slides out only when params were passed, with the RTL choice
        // swapped.
        if (getParams() != null) {
            if (RtlUtils.isRtlLayout()) {
                controller.slideRootOut();
            } else {
                controller.slideRootOutReverse();
            }
        }
    }

    @Override
    public void onRelease() {
        presenterHelper.release();
        galleryView.release();
        // The overlay exists only when addSplashTransition added one; the parent check also skips
        // an overlay that is already detached.
        if (splashView != null && splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
    }

    /**********************
     * PosterPreviewContract
     ***********************/

    @Override
    public boolean isActive() {
        return isTop();
    }

    @Override
    public void updateCountNext(int countNext) {
        controller.setCountNext(countNext);
    }

    @Override
    public void updateMenuVisibility(int menuVisibility) {
        controller.setMenuVisibility(menuVisibility);
    }

    @Override
    public void showPreviewSource(PreviewCursor cursor) {
        controller.bindCursor(cursor);
    }

    @Override
    public void replaceWithEditor() {
        PosterEditView posterEditView = new PosterEditView();
        ScreenParams params = new ScreenParams();
        params.put("key_poster_preview_to_edit", posterInfoArgs());
        // The params object is always built but passed only when posterInfoArgs returns non-null.
        // Each call to posterInfoArgs creates a new PosterEditData.
        getHost().replace(posterEditView, posterInfoArgs() != null ? params : null);
    }

    public void openEditPage() {
        if (!isTop()) {
            return;
        }
        // Both branches open PosterEditView; params stays null when no poster product was passed
        // in.
        ScreenParams params = null;
        PosterEditData posterPreviewToEdit = posterInfoArgs();
        if (posterPreviewToEdit != null) {
            params = new ScreenParams();
            params.put("key_poster_preview_to_edit", posterPreviewToEdit);
            getHost().open(new PosterEditView(), params);
        } else {
            getHost().open(new PosterEditView(), params);
        }

    }

    /**
     * The default is 4. When a product holder is passed, the limit becomes min(tag.maxCount, 4): a
     * tag maxCount of 9 gives 4, and 2 gives 2. A missing tag gives 4.
     */
    protected int maxCountForPoster() {
        ScreenParams params = getParams();
        int maxCount = 4;
        if (params != null && params.hasKey("key_poster_to_preview")) {
            PosterProductHolder holder = (PosterProductHolder) params.get("key_poster_to_preview");
            if (holder != null && holder.productItem != null) {
                PGPosterTag tag = PGPosterAPI.getInstance().getPosterTag(holder.productItem.pid);
                maxCount = tag != null ? Math.min(tag.maxCount, 4) : 4;
            }
        }
        return maxCount;
    }

    /**
     * Returns null when there are no params, the key is absent or the holder is null. Otherwise it
     * returns a new PosterEditData carrying the holder's productItem, which may itself be null.
     */
    public PosterEditData posterInfoArgs() {
        ScreenParams params = getParams();
        PosterEditData posterInfo = null;
        if (params != null && params.hasKey("key_poster_to_preview")) {
            PosterProductHolder holder = (PosterProductHolder) params.get("key_poster_to_preview");
            if (holder == null) {
                return posterInfo;
            }
            posterInfo = new PosterEditData();
            posterInfo.productItem = holder.productItem;
        }
        return posterInfo;
    }

    /**********************
     * INIT WHEN INFLATE
     ***********************/

    protected void addSplashTransition(View contentView, ViewGroup rootView) {
        // Only poster requests get the overlay. The content is set to alpha 0 and the overlay is
        // appended to the container. The layout chosen depends on whether IntentManager is
        // initialized.
        boolean isPosterRequest = IntentManager.getInstance().isPosterRequest();
        if (!isPosterRequest) {
            return;
        }
        contentView.setAlpha(0f);
        View splashTransition;
        if (!IntentManager.getInstance().isInitialized()) {
            splashTransition = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_spalsh_transition, null);
        } else {
            splashTransition = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash_transition_progress, null);
        }
        rootView.addView(splashTransition);
        splashView = splashTransition;
    }

    private void bindViews(View parent) {
        galleryView = AppEnvironment.findView(parent, R.id.poster_gallery);
        previewView = AppEnvironment.findView(parent, R.id.poster_preview);
    }

    private void initPreview(View parent, ScreenParams params) {
        // The limit is computed once and shared by the gallery and the strip, so both cap the
        // selection at the same count.
        int maxCount = maxCountForPoster();

        // The controller exists before the presenter is attached, so contract callbacks that
        // forward to it find it initialized.
        controller = new PosterPreviewController(this);
        controller.initViews(parent, params);

        presenterHelper = new PosterPreviewPresenterImpl(getActivity());
        presenterHelper.attach(this);

        galleryView.initialize();
        galleryView.setLimitSize(maxCount);
        galleryView.load();

        // sizing
        ViewUtils.setLayoutParamsHeight(previewView, PreviewSizes.getInsetWidth());

        previewView.setLimitSize(maxCount);
    }
}
