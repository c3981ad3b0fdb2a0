/*
 * Coordinates the poster preview views for PosterPreviewFragment. It switches between SELECT mode,
 * where the gallery shows, and PREVIEW mode, where the pager shows. initViews must run before
 * anything else: it looks up every view, registers this object as listener of the indicator, pager
 * and preview strip, and sets the first mode without animation. Callbacks from those views either
 * rebuild the strip's cursor for a position or change mode, while finish and edit requests go back
 * to the fragment.
 */
package us.renbenix.april.module.preview.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.ViewAnimations;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.gallery.view.PosterGalleryView;
import us.renbenix.april.module.gallery.view.widget.PosterToolbar;
import us.renbenix.april.module.preview.adapter.PreviewAdapter;
import us.renbenix.april.module.preview.model.FlagBits;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.preview.model.PreviewMode;

public class PosterPreviewController implements
        PreviewAdapter.OnItemClickListener,
        PosterPagerView.OnPageChangeListener,
        PosterPreviewIndicator.OnIndicatorListener {

    PosterPreviewFragment fragment;
    Context context;

    /**
     * Starts as null, so the first setMode(SELECT, false) from initViews is never skipped by the
     * equality check.
     */
    PreviewMode mode;

    View rootView;

    PosterGalleryView galleryView;
    PosterToolbar posterToolbar;

    PosterPagerView pagerView;
    Toolbar toolbar;

    PosterPreviewIndicator indicator;
    PosterPreviewView previewView;

    public PosterPreviewController(PosterPreviewFragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    public void initViews(View parent, ScreenParams params) {
        rootView = AppEnvironment.findView(parent, R.id.poster_root);

        galleryView = AppEnvironment.findView(parent, R.id.poster_gallery);
        posterToolbar = AppEnvironment.findView(galleryView, R.id.poster_toolbar);

        pagerView = AppEnvironment.findView(parent, R.id.poster_pager);
        toolbar = AppEnvironment.findView(pagerView, R.id.poster_pager_toolbar);

        indicator = AppEnvironment.findView(parent, R.id.poster_indicator);
        previewView = AppEnvironment.findView(parent, R.id.poster_preview);

        posterToolbar.setNavigationOnClickListener(toolbarNavClickListener);
        toolbar.setNavigationOnClickListener(pagerNavClickListener);

        indicator.setOnIndicatorListener(this);
        pagerView.setOnPageChangeListener(this);
        previewView.setOnItemClickListener(this);

        // Not animated, so the screen opens directly in SELECT with the pager already invisible.
        setMode(PreviewMode.SELECT, false);
    }

    private View.OnClickListener toolbarNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.finishSelf();
        }
    };

    private View.OnClickListener pagerNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchMode(PreviewMode.SELECT);
        }
    };

    public void slideRootIn() {
        ViewAnimations.slideIn(context, rootView);
    }

    public void slideRootInReverse() {
        ViewAnimations.slideInReverse(context, rootView);
    }

    public void slideRootOut() {
        ViewAnimations.slideOut(context, rootView);
    }

    public void slideRootOutReverse() {
        ViewAnimations.slideOutReverse(context, rootView);
    }

    /**
     * The same cursor feeds the indicator, strip and pager. The strip and pager are refreshed
     * after each receives it.
     */
    public void bindCursor(PreviewCursor cursor) {
        indicator.bindPreviewSource(cursor);
        previewView.setPreviewSource(cursor);
        previewView.refresh();
        pagerView.setPreviewSource(cursor);
        pagerView.refresh();
    }

    public void setCountNext(int countNext) {
        indicator.setCountNext(countNext);
    }

    public void setMenuVisibility(int visibility) {
        posterToolbar.setMenuVisibility(visibility);
    }

    @Override
    public void onPreviewRequested() {
        // A position of -1 means the strip has no current item; the pager then keeps its page and
        // only the mode changes.
        int index = previewView.getCurrentPos();
        if (index > -1) {
            pagerView.setCurrentPosition(index);
        }
        switchMode(PreviewMode.PREVIEW);
    }

    @Override
    public void onNextRequested() {
        fragment.openEditPage();
    }

    private void switchMode(PreviewMode mode) {
        setMode(mode, true);
    }

    /**
     * A request for the mode already active returns early, so repeated taps do not replay
     * animations. Both the indicator and the strip are told the new mode before the visible pane
     * swaps. The unanimated path uses INVISIBLE, so both panes keep their layout.
     */
    private void setMode(PreviewMode mode, boolean animated) {
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;

        // change indicator
        indicator.setPreviewMode(mode);
        previewView.setPreviewMode(mode);
        if (mode == PreviewMode.SELECT) {
            if (animated) {
                ViewAnimations.show(context, galleryView);
                ViewAnimations.hide(context, pagerView);
            } else {
                galleryView.setVisibility(View.VISIBLE);
                pagerView.setVisibility(View.INVISIBLE);
            }
        }
        if (mode == PreviewMode.PREVIEW) {
            if (animated) {
                ViewAnimations.show(context, pagerView);
                ViewAnimations.hide(context, galleryView);
            } else {
                pagerView.setVisibility(View.VISIBLE);
                galleryView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The fragment's isInterceptingBack uses this: back is consumed only to leave PREVIEW, and in
     * SELECT it returns false.
     */
    public boolean backToSelect() {
        if (mode == PreviewMode.PREVIEW) {
            switchMode(PreviewMode.SELECT);
            return true;
        }
        return false;
    }

    @Override
    public void onSelectRequested() {
        switchMode(PreviewMode.SELECT);
    }

    /**
     * Adding and removing an image both clear the cache by the image's uri prefix.
     */
    @Override
    public void onImageAdded(Uri uri) {
        ImageCache.getInstance().removeByPrefix(uri);
    }

    @Override
    public void onImageRemoved(Uri uri) {
        ImageCache.getInstance().removeByPrefix(uri);
    }

    @Override
    public void onPageClicked(int position) {
        switchMode(PreviewMode.SELECT);
    }

    /**
     * The cursor is built for the removed position before the pager page is updated. The strip
     * then takes the new cursor and refreshes.
     */
    @Override
    public void onItemRemoved(int position) {
        int flags = FlagBits.packFlags(position, Integer.MIN_VALUE);
        PreviewCursor cursor = previewView.buildPreviewSource(flags);
        pagerView.updatePage(position);
        previewView.setPreviewSource(cursor);
        previewView.refresh();
    }

    /**
     * The pager moves to the clicked position before switching to PREVIEW, so it appears on that
     * page. Unlike onPageSelected, the strip is not refreshed here.
     */
    @Override
    public void onItemClicked(int position) {
        int flags = FlagBits.packFlags(position, Integer.MIN_VALUE);
        PreviewCursor cursor = previewView.buildPreviewSource(flags);
        pagerView.setCurrentPosition(position);
        previewView.setPreviewSource(cursor);
        switchMode(PreviewMode.PREVIEW);
    }

    /**
     * Keeps the strip's cursor in step with the page the pager now shows.
     */
    @Override
    public void onPageSelected(int position) {
        int flags = FlagBits.packFlags(position, Integer.MIN_VALUE);
        PreviewCursor cursor = previewView.buildPreviewSource(flags);
        previewView.setPreviewSource(cursor);
        previewView.refresh();
    }
}
