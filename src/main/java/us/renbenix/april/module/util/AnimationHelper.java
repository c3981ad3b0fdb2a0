/*
 * Plays the show and hide animations for an editing screen's scroller and bottom menu, and a few
 * single-view fades and slides. There are two kinds of animation. Tween Animations are loaded from
 * anim resources and started on one view. Property animators move translationY, alpha and scaleY.
 * The menu methods come in up and down pairs that share the translation distances, so each down
 * call returns the views to the positions its up call started from. Every animation starts before
 * the method returns, and its length comes from the fast_animator_time integer resource.
 */
package us.renbenix.april.module.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;

/**
 * Static helpers with no fields, so any state between calls lives only in the views' own
 * translation, alpha and scale properties.
 */
public class AnimationHelper {

    /**
     * No listener is attached and nothing is returned, so a caller cannot tell when this slide
     * ends.
     */
    public static void slideInFromBottom(Context context, View view) {
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        view.startAnimation(slideIn);
    }

    /**
     * The listener is attached before startAnimation, so it gets both the start and the end
     * callbacks of this run.
     */
    public static void slideOutToBottom(Context context, View view, Animation.AnimationListener listener) {
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        slideOut.setAnimationListener(listener);
        view.startAnimation(slideOut);
    }

    public static void fastSlideOutToBottom(Context context, View view, Animation.AnimationListener listener) {
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.fast_slide_bottom_out);
        // A null listener is allowed here; the slide then plays with no callbacks.
        if (listener != null) {
            slideOut.setAnimationListener(listener);
        }
        view.startAnimation(slideOut);
    }

    /**
     * Returns the started Animation so the caller can keep a handle to it, for example to cancel
     * it; a null listener is skipped.
     */
    public static Animation fadeOut(Context context, View view, Animation.AnimationListener listener) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        if (listener != null) {
            fadeOut.setAnimationListener(listener);
        }

        view.startAnimation(fadeOut);

        return fadeOut;
    }

    /**
     * Follows the same pattern as fadeOut but loads the fade_in resource.
     */
    public static Animation fadeIn(Context context, View view, Animation.AnimationListener listener) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        if (listener != null) {
            fadeIn.setAnimationListener(listener);
        }

        view.startAnimation(fadeIn);

        return fadeIn;
    }

    /**
     * Follows the same pattern as fadeIn; how the view moves and fades is defined entirely by the
     * fade_slide_in_half_right resource.
     */
    public static Animation fadeSlideInHalfRight(Context context, View view, Animation.AnimationListener listener) {
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.fade_slide_in_half_right);
        if (listener != null) {
            slideIn.setAnimationListener(listener);
        }

        view.startAnimation(slideIn);

        return slideIn;
    }

    /**
     * Moves the scroller from an offset of edit_scroller_height (read through AppEnvironment)
     * below its laid-out place up to translationY 0. It decelerates toward the end and lasts
     * fast_animator_time milliseconds.
     */
    public static Animator animateScrollerIn(Context context, View scroller) {
        int duration = context.getResources().getInteger(R.integer.fast_animator_time);

        // Scroller animator
        ObjectAnimator scrollerAnimator = ObjectAnimator.ofFloat(scroller,
                "translationY",
                new float[] {
                        AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_height),
                        0
                });
        // Duration and interpolator are set before start(), so this run uses them.
        scrollerAnimator.setDuration(duration);
        scrollerAnimator.setInterpolator(new DecelerateInterpolator());
        scrollerAnimator.start();

        return scrollerAnimator;
    }

    /**
     * Does the reverse of animateScrollerIn. The scroller stays offset by edit_scroller_height
     * after it ends, until another animator moves translationY back to 0.
     */
    public static Animator animateScrollerOut(Context context, View scroller) {
        int duration = context.getResources().getInteger(R.integer.fast_animator_time);

        // Scroller animator
        ObjectAnimator scrollerAnimator = ObjectAnimator.ofFloat(scroller,
                "translationY",
                new float[] {
                        0,
                        AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_height),
                });
        scrollerAnimator.setDuration(duration);
        scrollerAnimator.setInterpolator(new DecelerateInterpolator());

        scrollerAnimator.start();
        return scrollerAnimator;
    }

    /**
     * Plays seven animators as one set. The scroller slides up into place. The upper bar, lower
     * bar and shadow each rise by moveDistance, while the shadow fades out and collapses
     * vertically. The lower view rises from moveDistance below into place. The listener is
     * attached to the set, so it reports when the whole group starts and ends, not each child.
     */
    public static AnimatorSet animateMenuUp(Context context,
                                            View scroller,
                                            View upperBar,
                                            View upperShadow,
                                            View lowerView,
                                            View lowerBar,
                                            Animator.AnimatorListener listener) {
        int duration = context.getResources().getInteger(R.integer.fast_animator_time);

        // Scroller animator
        ObjectAnimator scrollerAnimator = ObjectAnimator.ofFloat(scroller,
                "translationY",
                new float[] {
                        AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_height),
                        0
                });

        // moveDistance is the menu's top height minus the scroller's top height. For example, 120
        // and 48 give 72, so the bars end 72 px higher. If the scroller value is larger, the
        // result is negative and every motion using it is reversed.
        int moveDistance = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_top_height)
                - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_top_height);

        // Up bar animator
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(upperBar,
                "translationY",
                new float[] {
                        0,
                        -moveDistance
                });

        // Lower bar animator
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(lowerBar,
                "translationY",
                new float[] {
                        0,
                        -moveDistance
                });

        // shadow animator
        ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(upperShadow,
                "translationY",
                new float[] {
                        0,
                        -moveDistance
                });
        // The shadow fades and shrinks to scaleY 0 while it moves, so it ends invisible. The down
        // methods set alpha and scaleY back to 1 before they move it again.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(upperShadow,
                "alpha",
                new float[] {
                        1,
                        0
                });

        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(upperShadow, "scaleY", 1, 0);

        // lower view animator; the down animations leave the lower view at alpha 0
        lowerView.setAlpha(1);
        // The lower view starts at +moveDistance, which is exactly where the down methods leave
        // it, so the two positions line up.
        ObjectAnimator animator = ObjectAnimator.ofFloat(lowerView,
                "translationY",
                new float[] {
                        moveDistance,
                        0
                });

        // animator set
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether starts all children at the same moment, so the order of the arguments has
        // no effect on the result.
        animatorSet.playTogether(scrollerAnimator,
                upAnimator,
                shadowAnimator,
                animator,
                fadeOut,
                downAnimator,
                scaleYOut);
        // The set's interpolator and duration are applied to every child animator, which is why
        // none of the children sets its own.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.setDuration(duration);
        // The set is started here, so the returned AnimatorSet is already running and the caller
        // can track it or cancel it.
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Does the same as animateMenuUp and adds lowerScroll, which rises from 0 to -scrollHeight in
     * the same set with the same timing. For example, a scrollHeight of 200 leaves lowerScroll at
     * translationY -200.
     */
    public static AnimatorSet animateMenuUpWithPanel(Context context,
                                                     View scroller,
                                                     View upperBar,
                                                     View upperShadow,
                                                     View lowerView,
                                                     View lowerBar,
                                                     View lowerScroll,
                                                     int scrollHeight,
                                                     Animator.AnimatorListener listener) {
        int duration = context.getResources().getInteger(R.integer.fast_animator_time);

        // Scroller animator
        ObjectAnimator scrollerAnimator = ObjectAnimator.ofFloat(scroller,
                "translationY",
                new float[] {
                        AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_height),
                        0
                });

        // Uses the same distance as animateMenuUp, so the bars and the lower view end at the same
        // offsets whether or not the panel is included.
        int moveDistance = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_top_height)
                - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_top_height);

        // Up bar animator
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(upperBar,
                "translationY",
                new float[] {
                        0,
                        -moveDistance
                });

        // Lower bar animator
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(lowerBar,
                "translationY",
                new float[] {
                        0,
                        -moveDistance
                });

        // shadow animator
        ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(upperShadow,
                "translationY",
                new float[] {
                        0,
                        -moveDistance
                });

        // This is the same shadow fade as animateMenuUp, written with the varargs form of ofFloat.
        ObjectAnimator shadowAlphaOut = ObjectAnimator.ofFloat(upperShadow, "alpha", 1, 0);

        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(upperShadow, "scaleY", 1, 0);

        // lower view animator; the down animations leave the lower view at alpha 0
        lowerView.setAlpha(1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(lowerView,
                "translationY",
                new float[] {
                        moveDistance,
                        0
                });

        // lower scroll animator
        ObjectAnimator lowerScrollAnimator = ObjectAnimator.ofFloat(lowerScroll,
                "translationY",
                new float[] {
                        0,
                        -scrollHeight
                });

        // animator set
        AnimatorSet animatorSet = new AnimatorSet();
        // Eight animators play together: the seven from animateMenuUp plus the lowerScroll
        // translation.
        animatorSet.playTogether(scrollerAnimator,
                upAnimator,
                shadowAnimator,
                animator,
                shadowAlphaOut,
                downAnimator,
                scaleYOut,
                lowerScrollAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.setDuration(duration);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Reverses animateMenuUpWithPanel. The scroller drops back by edit_scroller_height. The bars
     * and the shadow return from -moveDistance to 0, and lowerScroll returns from -scrollHeight to
     * 0. The lower view moves down by moveDistance while it fades from 1 to 0. The shadow's alpha
     * and scale are not animated here; they are set directly instead.
     */
    public static AnimatorSet animateMenuDownWithPanel(Context context,
                                                       View scroller,
                                                       View upperBar,
                                                       View upperShadow,
                                                       View lowerView,
                                                       View lowerBar,
                                                       View lowerScroll,
                                                       int scrollHeight,
                                                       Animator.AnimatorListener listener) {
        int duration = context.getResources().getInteger(R.integer.fast_animator_time);

        // Scroller animator
        ObjectAnimator scrollerAnimator = ObjectAnimator.ofFloat(scroller,
                "translationY",
                new float[] {
                        0,
                        AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_height)
                });

        // The distance must match the one in the up methods, or the bars would not return to 0
        // from where they were left.
        int moveDistance = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_top_height)
                - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_top_height);

        // Up bar animator
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(upperBar,
                "translationY",
                new float[] {
                        -moveDistance,
                        0
                });

        // Lower bar animator
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(lowerBar,
                "translationY",
                new float[] {
                        -moveDistance,
                        0
                });

        // shadow animator
        ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(upperShadow,
                "translationY",
                new float[] {
                        -moveDistance,
                        0
                });
        // The up animation left the shadow transparent with scaleY 0. It is restored at once, not
        // faded in, and without this it would slide back down still invisible.
        upperShadow.setAlpha(1);
        upperShadow.setScaleY(1);

        // lower scroll animator
        ObjectAnimator lowerScrollAnimator = ObjectAnimator.ofFloat(lowerScroll,
                "translationY",
                new float[] {
                        -scrollHeight,
                        0
                });

        // lower view animator
        ObjectAnimator animator = ObjectAnimator.ofFloat(lowerView,
                "translationY",
                new float[] {
                        0,
                        moveDistance
                });

        // lower view fade
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(lowerView, "alpha", 1, 0);

        // animator set
        AnimatorSet animatorSet = new AnimatorSet();
        // Seven animators play together. The lower view's fade leaves its alpha at 0, and the up
        // methods reset it to 1 before they move it again.
        animatorSet.playTogether(scrollerAnimator,
                upAnimator,
                animator,
                shadowAnimator,
                alphaAnimator,
                downAnimator,
                lowerScrollAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.setDuration(duration);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Reverses animateMenuUp with the same steps as animateMenuDownWithPanel, but without the
     * lowerScroll view.
     */
    public static AnimatorSet animateMenuDown(Context context,
                                              View scroller,
                                              View upperBar,
                                              View upperShadow,
                                              View lowerView,
                                              View lowerBar,
                                              Animator.AnimatorListener listener) {
        int duration = context.getResources().getInteger(R.integer.fast_animator_time);

        // Scroller animator
        ObjectAnimator scrollerAnimator = ObjectAnimator.ofFloat(scroller,
                "translationY",
                new float[] {
                        0,
                        AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_height)
                });

        int moveDistance = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_top_height)
                - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_scroller_top_height);

        // Up bar animator
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(upperBar,
                "translationY",
                new float[] {
                        -moveDistance,
                        0
                });

        // Lower bar animator
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(lowerBar,
                "translationY",
                new float[] {
                        -moveDistance,
                        0
                });

        // shadow animator
        ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(upperShadow,
                "translationY",
                new float[] {
                        -moveDistance,
                        0
                });
        // Same immediate reset as in animateMenuDownWithPanel, which undoes the fade and collapse
        // from animateMenuUp.
        upperShadow.setAlpha(1);
        upperShadow.setScaleY(1);

        // lower view animator
        ObjectAnimator animator = ObjectAnimator.ofFloat(lowerView,
                "translationY",
                new float[] {
                        0,
                        moveDistance
                });

        // lower view fade
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(lowerView, "alpha", 1, 0);

        // animator set
        AnimatorSet animatorSet = new AnimatorSet();
        // Six animators play together. The shadow takes no part in the fade, because its alpha and
        // scale were set to 1 above.
        animatorSet.playTogether(scrollerAnimator, upAnimator, animator, shadowAnimator, alphaAnimator, downAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.setDuration(duration);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Animates the view from its current scale and alpha to the given values, using the view's own
     * context to read the duration. For example, scale 0.9 and alpha 0.5 shrink it to 90% size at
     * half opacity. Calling this again on the same view replaces the running animation of these
     * properties. No handle is returned, so the end cannot be observed here.
     */
    public static void animateScaleAndAlpha(View view, float scale, float alpha) {
        int duration = view.getContext().getResources().getInteger(R.integer.fast_animator_time);
        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .alpha(alpha)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .start();
    }
}
