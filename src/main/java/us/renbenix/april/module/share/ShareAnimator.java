/*
 * Animates the share screen. The photo view moves between the table's on-screen rect and the site,
 * preview and quality rects; the overlay layouts fade or slide; and the background image
 * cross-fades between the site and preview icons. bind must run first, because it sets the
 * context, views and icons that every other method uses. In mode 2, the animations to and from the
 * table also interpolate an inner RectF through rectEvaluator, between the table view's visual
 * size and its full size. The preview and quality rects keep the table's aspect ratio and center
 * it in the space below the action bar.
 */
package us.renbenix.april.module.share;

import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import us.renbenix.april.appbase.common.AnimationEndListener;
import us.renbenix.april.appbase.geometry.AnimatorTools;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.share.widget.PreviewLayout;
import us.renbenix.april.module.share.widget.QualityLayout;
import us.renbenix.april.module.share.widget.SiteLayout;

public class ShareAnimator {
    private Context context;
    private JigsawPhotoTableView tableView;
    private AnimExtendImageView photoView;
    private ImageView backgroundView;
    private Drawable siteIcon;
    private Drawable previewIcon;
    /**
     * Interpolates each edge linearly; for example, at fraction 0.25 a left edge moving from 0 to
     * 100 gives 25. A new RectF is returned on every call.
     */
    private TypeEvaluator<RectF> rectEvaluator = new TypeEvaluator<RectF>() {

        @Override
        public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
            return interpolateRect(fraction, startValue, endValue);
        }

        public RectF interpolateRect(float fraction, RectF startValue, RectF endValue) {
            float diffLeft = endValue.left - startValue.left;
            float diffTop = endValue.top - startValue.top;
            float diffRight = endValue.right - startValue.right;
            float diffBottom = endValue.bottom - startValue.bottom;

            return new RectF(
                    startValue.left + diffLeft * fraction,
                    startValue.top + diffTop * fraction,
                    startValue.right + diffRight * fraction,
                    startValue.bottom + diffBottom * fraction
            );
        }
    };

    /**
     * 1 is the default; only 2 changes the paths in animateToShare and animateBackToTable by
     * adding the inner RectF animation.
     */
    private int mode = 1;
    private boolean animationEnabled = true;

    /**
     * Must be called before any other method. The views are looked up inside the given root, and
     * the table view supplies the geometry for every rect.
     */
    public void bind(final View view, JigsawPhotoTableView tableView) {
        this.tableView = tableView;
        context = view.getContext().getApplicationContext();
        backgroundView = AppEnvironment.findView(view, R.id.share_background);
        photoView = AppEnvironment.findView(view, R.id.share_photo);
        siteIcon = AppEnvironment.getInstance().getDrawable(R.drawable.share_site);
        previewIcon = AppEnvironment.getInstance().getDrawable(R.drawable.share_preview);
    }

    /**
     * The table rect is passed as both the first and the third rect, with the site rect between
     * them. The listener is attached to the background fade-in, so it fires when that fade ends;
     * the zoom itself has no listener.
     */
    public void animateToShare(AnimationListener listener) {
        Rect tRect = getTableRect();
        Rect sRect = getSiteRect();
        switch (mode) {
            case 2:
                // In mode 2, the inner rect runs from the visual size to the full table size.
                RectF srcRectF = getVisualRectF();
                RectF destRectF = getTableRectF();
                AnimatorTools.zoomInWithRectAndEvaluator(photoView, tRect, sRect, tRect,
                        AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                        new OvershootInterpolator(0), null, rectEvaluator, srcRectF, destRectF);
                break;
            default:
                AnimatorTools.zoomInWithRect(photoView, tRect, sRect, tRect,
                        AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                        new OvershootInterpolator(0), null);
                break;
        }
        fadeInOnly(backgroundView, listener);
    }

    public void animateBackToTable() {
        // When disabled, both the zoom and the background fade-out are skipped.
        if (animationEnabled) {
            Rect sRect = getSiteRect();
            Rect tRect = getTableRect();
            switch (mode) {
                case 2:
                    // The inner rect runs in reverse here, from the full table size back to the
                    // visual size.
                    RectF srcRectF = getTableRectF();
                    RectF destRectF = getVisualRectF();
                    AnimatorTools.zoomInWithEvaluator(photoView, sRect, tRect,
                            AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                            new OvershootInterpolator(0), null, rectEvaluator, srcRectF, destRectF);
                    break;
                default:
                    AnimatorTools.zoomInFromView(photoView, sRect, tRect,
                            AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                            new OvershootInterpolator(0), null);
                    break;
            }
            fadeOutView(backgroundView, null);
        }
    }

    public void showSite(SiteLayout layout) {
        // The back view only fades, while the content view also slides in from the bottom.
        fadeInOnly(layout.getBackView(), null);
        fadeInView(layout.getContentView(), null);
    }

    /**
     * slideOutView hides the content view at once. It is marked GONE only when its animation ends,
     * and then the caller's listener, which may be null, is notified.
     */
    public void hideSite(final SiteLayout layout, final Animation.AnimationListener listener) {
        fadeOutView(layout.getBackView(), null);
        slideOutView(layout.getContentView(), new AnimationEndListener() {
            public void onAnimationEnd(Animation animation) {
                layout.getContentView().setVisibility(View.GONE);
                if (null != listener) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    /**
     * Moves the photo from the site rect to the preview rect and swaps the background icon from
     * site to preview.
     */
    public void showPreview(PreviewLayout layout) {
        Rect sRect = getSiteRect();
        Rect pRect = getPreviewRect();
        AnimatorTools.zoomInFromView(photoView, sRect, pRect,
                AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                new OvershootInterpolator(0), null);
        fadeInOnly(layout, null);
        crossFade(siteIcon, previewIcon);
    }

    public void hidePreview(final PreviewLayout layout) {
        Rect pRect = getPreviewRect();
        Rect sRect = getSiteRect();
        AnimatorTools.zoomInFromView(photoView, pRect, sRect,
                AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                new OvershootInterpolator(0), null);
        // The layout is marked GONE only after its fade has ended.
        fadeOutView(layout, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
            }
        });
        // Swaps the icons back in the reverse order of showPreview.
        crossFade(previewIcon, siteIcon);
    }

    /**
     * Moves the photo from the site rect to the quality rect; the quality background fades in
     * while its share layout also slides in.
     */
    public void showQuality(QualityLayout layout) {
        Rect sRect = getSiteRect();
        Rect qRect = getQualityRect();
        AnimatorTools.zoomInFromView(photoView, sRect, qRect,
                AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                new OvershootInterpolator(0), null);
        fadeInOnly(layout.background, null);
        fadeInView(layout.shareLayout, null);
    }

    public void hideQuality(final QualityLayout layout) {
        Rect qRect = getQualityRect();
        Rect sRect = getSiteRect();
        AnimatorTools.zoomInFromView(photoView, qRect, sRect,
                AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                new OvershootInterpolator(0), null);
        fadeOutView(layout.background, null);
        // The whole quality layout is marked GONE only after the share layout's slide has ended.
        slideOutView(layout.shareLayout, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * When false, the animation back to the table is skipped.
     */
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    /**
     * Fade and slide run together in one set that shares its interpolator. VISIBLE is set right
     * after the animation starts, so the view ends in its shown state.
     */
    private void fadeInView(View view, AnimationListener listener) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(slideAnimation);
        animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Visibility becomes INVISIBLE as soon as the animation starts, so the final state is already
     * set while the fade and slide play. Callers that need GONE set it in their listener.
     */
    private void slideOutView(View view, AnimationListener listener) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        Animation slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);

        AnimationSet animationSet = new AnimationSet(true);
        // OvershootInterpolator with tension 0 eases toward the end value without passing it.
        animationSet.setInterpolator(new OvershootInterpolator(0));
        animationSet.addAnimation(fadeOutAnimation);
        animationSet.addAnimation(slideAnimation);
        animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
        view.setVisibility(View.INVISIBLE);
    }

    private void fadeInOnly(View view, AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        animation.setAnimationListener(listener);
        animation.setInterpolator(new OvershootInterpolator(0));
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    private void fadeOutView(View view, AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        animation.setAnimationListener(listener);
        animation.setInterpolator(new OvershootInterpolator(0));
        view.startAnimation(animation);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a two-layer transition from front to back over the switch time. With cross-fade
     * enabled, the front layer fades out while the back layer fades in, and each call replaces the
     * background image with a new drawable.
     */
    private void crossFade(Drawable front, Drawable back) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{front, back});
        drawable.setCrossFadeEnabled(true);
        drawable.startTransition(AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time));
        backgroundView.setImageDrawable(drawable);
    }

    /**
     * Fits the table into the height below the action bar, keeping its aspect ratio. The rect is
     * centered horizontally on the table and vertically in that space.
     */
    private Rect getPreviewRect() {
        Rect tableRect = getTableRect();
        int windowHeight = AppEnvironment.getInstance().getScreenHeight();
        int actionBarHeight = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.actionBarSize);
        int viewHeight = windowHeight - actionBarHeight;
        Rect rect;
        // A table shorter than the space keeps its size; for example, a 1000x1200 table with bar
        // 168 and viewHeight 1752 gets top 168 + 876 - 600 = 444.
        if (viewHeight > tableRect.height()) {
            int rectW = tableRect.width();
            int rectH = tableRect.height();
            rect = new Rect(0, 0, rectW, rectH);
            rect.offset(tableRect.centerX() - rectW / 2, actionBarHeight + viewHeight / 2 - rectH / 2);
        } else {
            // A taller table is scaled to the full height with a truncated width. For example,
            // screen 1920, bar 168 and table 1000x2000 give viewHeight 1752 and width
            // 1000*1752/2000 = 876, at top 168.
            int rectW = tableRect.width() * viewHeight / tableRect.height();
            int rectH = viewHeight;
            rect = new Rect(0, 0, rectW, rectH);
            rect.offset(tableRect.centerX() - rectW / 2, actionBarHeight + viewHeight / 2 - rectH / 2);
        }
        return rect;
    }

    /**
     * Fits the table the same way as getPreviewRect, but the available height is also reduced by
     * the quality bar height, so a table is scaled down sooner.
     */
    private Rect getQualityRect() {
        Rect tableRect = getTableRect();
        int windowHeight = AppEnvironment.getInstance().getScreenHeight();
        int qualityHeight = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.share_quality_bar_height);
        int actionBarHeight = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.actionBarSize);
        int viewHeight = windowHeight - actionBarHeight - qualityHeight;
        Rect rect;
        if (viewHeight > tableRect.height()) {
            int rectW = tableRect.width();
            int rectH = tableRect.height();
            rect = new Rect(0, 0, rectW, rectH);
            rect.offset(tableRect.centerX() - rectW / 2, actionBarHeight + viewHeight / 2 - rectH / 2);
        } else {
            int rectW = tableRect.width() * viewHeight / tableRect.height();
            int rectH = viewHeight;
            rect = new Rect(0, 0, rectW, rectH);
            rect.offset(tableRect.centerX() - rectW / 2, actionBarHeight + viewHeight / 2 - rectH / 2);
        }
        return rect;
    }

    /**
     * Rect of the table view in global screen coordinates; all the other rects are derived from
     * it.
     */
    private Rect getTableRect() {
        return ViewUtils.getGlobalRect(tableView);
    }

    /**
     * Visual size of the table content placed at the origin and passed through
     * AppEnvironment.adjustRect.
     */
    private RectF getVisualRectF() {
        Rect tableRect = new Rect(0, 0, tableView.getVisualWidth(), tableView.getVisualHeight());
        return new RectF(AppEnvironment.adjustRect(tableRect));
    }

    /**
     * Full table view size at the origin; it is the other end of the mode 2 inner animation.
     */
    private RectF getTableRectF() {
        int width = tableView.getTableViewWidth();
        int height = tableView.getTableViewHeight();
        return new RectF(0, 0, width, height);
    }

    /**
     * viewHeight equals the table height, so the comparison is false and the else branch keeps the
     * table's own width and height. The vertical offsets cancel to 0, leaving the top at the
     * action bar height. For example, a table at (0,300)-(1080,1500) with a 168 bar gives
     * (0,168)-(1080,1368).
     */
    private Rect getSiteRect() {
        Rect tableRect = getTableRect();
        int actionBarHeight = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.actionBarSize);
        int viewHeight = tableRect.height();
        Rect rect;
        if (viewHeight > tableRect.height()) {
            int rectW = tableRect.width();
            int rectH = tableRect.height();
            rect = new Rect(0, 0, rectW, rectH);
            rect.offset(tableRect.centerX() - rectW / 2, -rectH / 2 + viewHeight / 2);
            rect.offset(0, actionBarHeight);
        } else {
            int rectW = tableRect.width() * viewHeight / tableRect.height();
            int rectH = viewHeight;
            rect = new Rect(0, 0, rectW, rectH);
            rect.offset(tableRect.centerX() - rectW / 2, -rectH / 2 + viewHeight / 2);
            rect.offset(0, actionBarHeight);
        }
        return rect;
    }
}
