/*
 * Fills start and repeat with no-ops, so a subclass has only onAnimationEnd to write.
 */
package us.renbenix.april.appbase.common;

import android.view.animation.Animation;

/**
 * An animation listener that only cares about the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
