/*
 * Starts a translate tween measured against the view's own size, with a set duration and listener.
 */
package us.renbenix.april.appbase.geometry;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides for panels. Positions are percentages of the view's own size.
 */
public class ViewAnimator {

    public static void translate(View view, float fromX, float toX, float fromY, float toY, int duration,
                                 Animation.AnimationListener listener) {
        // Each value is divided by 100: toX 100 moves the view one full width right, and -50 half
        // a width left. No fill after is set, so the view jumps back when the tween ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX / 100f,
                Animation.RELATIVE_TO_SELF, toX / 100f, Animation.RELATIVE_TO_SELF, fromY / 100f,
                Animation.RELATIVE_TO_SELF, toY / 100f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
