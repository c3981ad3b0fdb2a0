/*
 * Static helpers that build and start AnimatorSets on a view's scale, translation and scroll
 * properties. The zoom methods turn pairs of rectangles into scale ratios and center offsets and
 * animate them all together. When no interpolator is passed they use a DecelerateInterpolator.
 * Each call starts its animation at once and returns nothing, so callers can follow progress only
 * through the optional listener.
 */
package us.renbenix.april.appbase.geometry;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import us.renbenix.common.log.Logger;

public class AnimatorTools {

    /**
     * Scales both axes from their current values up to maxScale and back over 600 ms; both axes
     * peak at the same maxScale even when they started unequal.
     */
    public static void pulseScale(View v, float maxScale) {
        float sourceScaleX = v.getScaleX();
        ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", new float[]{sourceScaleX, maxScale, sourceScaleX});
        float sourceScaleY = v.getScaleY();
        ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", new float[]{sourceScaleY, maxScale, sourceScaleY});
        AnimatorSet as = new AnimatorSet();
        as.setDuration(600);
        as.playTogether(sx, sy);
        as.start();
    }

    /**
     * Animates scale from 1 to the ratio of end size over start size, and translation from 0 to
     * the shift between their centers, so it assumes the view starts unscaled and untranslated.
     * Example: start 100x50 centered at (50,25) and end 200x100 centered at (150,75) give scale 2
     * on both axes and translation (100,50).
     */
    public static void zoomIn(final View v, Rect start, Rect end, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        Logger.debug("AnimatorTools :animPositiveView: pivotX = " + v.getPivotX() + ", pivotY = " + v.getPivotY());
        // The cast applies to the width before the division, so this is float division; a
        // zero-width start gives Infinity or NaN rather than an exception.
        float scaleX = (float) end.width() / start.width();
        float scaleY = (float) end.height() / start.height();
        float transX = end.centerX() - start.centerX();
        float transY = end.centerY() - start.centerY();

        ObjectAnimator sX = ObjectAnimator.ofFloat(v, "scaleX", 1F, scaleX);
        ObjectAnimator sY = ObjectAnimator.ofFloat(v, "scaleY", 1F, scaleY);
        ObjectAnimator dX = ObjectAnimator.ofFloat(v, "translationX", 0F, transX);
        ObjectAnimator dY = ObjectAnimator.ofFloat(v, "translationY", 0F, transY);
        AnimatorSet as = new AnimatorSet();
        // Default decelerating curve; it is replaced below when a non-null interpolator is passed.
        as.setInterpolator(new DecelerateInterpolator());
        as.playTogether(sX, sY, dX, dY);
        if (listener != null) {
            as.addListener(listener);
        }
        if (interpolator != null) {
            as.setInterpolator(interpolator);
        }
        as.setDuration(duration);
        as.start();
    }

    /**
     * Runs the zoomIn mapping backwards: it starts at the inverse ratio and the negative center
     * shift and ends at scale 1 and translation 0. With the zoomIn example it goes from scale 0.5
     * and translation (-100,-50) to the view's plain state.
     */
    public static void zoomOut(final View v, Rect start, Rect end, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        Logger.debug("AnimatorTools :animReverseView: pivotX = " + v.getPivotX() + ", pivotY = " + v.getPivotY());
        float scaleX = (float) end.width() / start.width();
        float scaleY = (float) end.height() / start.height();
        float transX = end.centerX() - start.centerX();
        float transY = end.centerY() - start.centerY();

        ObjectAnimator sX = ObjectAnimator.ofFloat(v, "scaleX", 1F / scaleX, 1F);
        ObjectAnimator sY = ObjectAnimator.ofFloat(v, "scaleY", 1F / scaleY, 1F);
        ObjectAnimator dX = ObjectAnimator.ofFloat(v, "translationX", -transX, 0F);
        ObjectAnimator dY = ObjectAnimator.ofFloat(v, "translationY", -transY, 0F);
        AnimatorSet as = new AnimatorSet();
        as.setInterpolator(new DecelerateInterpolator());
        as.playTogether(sX, sY, dX, dY);
        if (listener != null) {
            as.addListener(listener);
        }
        if (interpolator != null) {
            as.setInterpolator(interpolator);
        }
        as.setDuration(duration);
        as.start();
    }

    /**
     * Uses the view's own global visible rectangle as parentRect.
     */
    public static void zoomInFromView(View v, Rect sourceRect, Rect targetRect, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        zoomInWithRect(v, sourceRect, targetRect, ViewUtils.getGlobalRect(v), duration, interpolator, listener);
    }

    /**
     * Scales are the rectangle sizes relative to parentRect times the view's current scale, and
     * translations are the center offsets from parentRect plus the current translation, so the
     * view jumps to sourceRect and then moves to targetRect. Example: parentRect 1000 wide
     * centered at x 500, sourceRect 200 wide centered at 100, targetRect equal to parentRect, with
     * scale 1 and no translation, animates scaleX from 0.2 to 1 and translationX from -400 to 0.
     */
    public static void zoomInWithRect(View v, Rect sourceRect, Rect targetRect, Rect parentRect, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        Logger.debug("AnimatorTools :animPositiveView: pivotX = " + v.getPivotX() + ", pivotY = " + v.getPivotY());
        // The current transform is read before any animator is built, so a view that is already
        // scaled or shifted serves as the baseline.
        float initScaleX = v.getScaleX();
        float initScaleY = v.getScaleY();
        float initTranX = v.getTranslationX();
        float initTranY = v.getTranslationY();

        float scaleX1 = (float) sourceRect.width() / parentRect.width() * initScaleX;
        float scaleX2 = (float) targetRect.width() / parentRect.width() * initScaleX;
        float scaleY1 = (float) sourceRect.height() / parentRect.height() * initScaleY;
        float scaleY2 = (float) targetRect.height() / parentRect.height() * initScaleY;
        float tranX1 = sourceRect.centerX() - parentRect.centerX() + initTranX;
        float tranX2 = targetRect.centerX() - parentRect.centerX() + initTranX;
        float tranY1 = sourceRect.centerY() - parentRect.centerY() + initTranY;
        float tranY2 = targetRect.centerY() - parentRect.centerY() + initTranY;

        ObjectAnimator sX = ObjectAnimator.ofFloat(v, "scaleX", scaleX1, scaleX2);
        ObjectAnimator sY = ObjectAnimator.ofFloat(v, "scaleY", scaleY1, scaleY2);
        ObjectAnimator dX = ObjectAnimator.ofFloat(v, "translationX", tranX1, tranX2);
        ObjectAnimator dY = ObjectAnimator.ofFloat(v, "translationY", tranY1, tranY2);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(sX, sY, dX, dY);
        if (listener != null) {
            as.addListener(listener);
        }
        if (interpolator != null) {
            as.setInterpolator(interpolator);
        } else {
            as.setInterpolator(new DecelerateInterpolator());
        }
        as.setDuration(duration);
        as.start();
    }

    /**
     * Same as zoomInWithRectAndEvaluator, with the view's global visible rectangle as parentRect.
     */
    public static void zoomInWithEvaluator(View v, Rect sourceRect, Rect targetRect, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener, TypeEvaluator evaluator, RectF startRect, RectF endRect) {
        zoomInWithRectAndEvaluator(v, sourceRect, targetRect, ViewUtils.getGlobalRect(v), duration, interpolator, listener, evaluator, startRect, endRect);
    }

    /**
     * @param v          the view which will be start animation
     * @param sourceRect the start position on screen(the parent layout)
     * @param targetRect the end position
     * @param parentRect the root position
     * @param duration   animationDuration
     * @param listener   animatorListener
     */
    public static void zoomInWithRectAndEvaluator(View v, Rect sourceRect, Rect targetRect, Rect parentRect, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener, TypeEvaluator evaluator, RectF startRect, RectF endRect) {
        Logger.debug("AnimatorTools :animPositiveView: pivotX = " + v.getPivotX() + ", pivotY = " + v.getPivotY());
        float initScaleX = v.getScaleX();
        float initScaleY = v.getScaleY();
        float initTranX = v.getTranslationX();
        float initTranY = v.getTranslationY();

        // Same mapping as zoomInWithRect: sizes relative to parentRect times the current scale,
        // and centers relative to parentRect plus the current translation.
        float scaleX1 = (float) sourceRect.width() / parentRect.width() * initScaleX;
        float scaleX2 = (float) targetRect.width() / parentRect.width() * initScaleX;
        float scaleY1 = (float) sourceRect.height() / parentRect.height() * initScaleY;
        float scaleY2 = (float) targetRect.height() / parentRect.height() * initScaleY;
        float tranX1 = sourceRect.centerX() - parentRect.centerX() + initTranX;
        float tranX2 = targetRect.centerX() - parentRect.centerX() + initTranX;
        float tranY1 = sourceRect.centerY() - parentRect.centerY() + initTranY;
        float tranY2 = targetRect.centerY() - parentRect.centerY() + initTranY;

        ObjectAnimator sX = ObjectAnimator.ofFloat(v, "scaleX", scaleX1, scaleX2);
        ObjectAnimator sY = ObjectAnimator.ofFloat(v, "scaleY", scaleY1, scaleY2);
        ObjectAnimator dX = ObjectAnimator.ofFloat(v, "translationX", tranX1, tranX2);
        ObjectAnimator dY = ObjectAnimator.ofFloat(v, "translationY", tranY1, tranY2);
        // ObjectAnimator maps the property name SourceRect to a setSourceRect method on the view's
        // class and feeds it the values the evaluator interpolates between startRect and endRect.
        // It plays in the same set, so it shares the duration and interpolator of the scale and
        // translation animators.
        ObjectAnimator sourceRectAnimator = ObjectAnimator.ofObject(v, "SourceRect", evaluator, startRect, endRect);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(sX, sY, dX, dY, sourceRectAnimator);
        if (listener != null) {
            as.addListener(listener);
        }
        if (interpolator != null) {
            as.setInterpolator(interpolator);
        } else {
            as.setInterpolator(new DecelerateInterpolator());
        }
        as.setDuration(duration);
        as.start();
    }

    /**
     * Animates scrollX and scrollY to x and y, starting from the values getScrollX and getScrollY
     * return when the set starts. ofInt is given only the end value, so repeated calls start from
     * wherever the view is scrolled at that moment.
     */
    public static void animateScroll(View view, int x, int y, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        ObjectAnimator scrollX = ObjectAnimator.ofInt(view, "ScrollX", x);
        ObjectAnimator scrollY = ObjectAnimator.ofInt(view, "ScrollY", y);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(scrollX, scrollY);
        as.setDuration(duration);
        if (listener != null) {
            as.addListener(listener);
        }
        if (interpolator != null) {
            as.setInterpolator(interpolator);
        } else {
            as.setInterpolator(new DecelerateInterpolator());
        }
        as.start();
    }
}
