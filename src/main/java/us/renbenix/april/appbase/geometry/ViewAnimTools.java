/*
 * Each public method builds a tween and hands it to start. start wraps the caller's listener so
 * that the view's visibility is set to a chosen end value before the caller hears onAnimationEnd.
 * The listener may be null. Starting a tween on a view replaces any animation already running on
 * it.
 */
package us.renbenix.april.appbase.geometry;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import us.renbenix.april.bappbase.R;

/**
 * Bar tweens that report their end: slides up into view or down out of it, and fades.
 */
public class ViewAnimTools {

    public static void slideIn(Context context, View view, Animation.AnimationListener listener) {
        // Made visible first, so the view is drawn while it slides in.
        view.setVisibility(View.VISIBLE);
        start(view, AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom), listener, View.VISIBLE);
    }

    public static void slideOut(Context context, View view, Animation.AnimationListener listener) {
        // Ends INVISIBLE rather than GONE, so the view keeps its place in the layout.
        start(view, AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom), listener, View.INVISIBLE);
    }

    /**
     * Alpha from one value to another; the view keeps the last one.
     */
    public static void fade(View view, float from, float to, long duration, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        // The visibility is read now, at the call, and set back at the end, so fade leaves
        // visibility as it found it.
        start(view, animation, listener, view.getVisibility());
    }

    private static void start(final View view, Animation animation, final Animation.AnimationListener listener,
                              final int endVisibility) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set before the caller's callback, so the listener already sees the final
                // visibility.
                view.setVisibility(endVisibility);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(animation);
    }
}
