/*
 * Loads tweens from the app's anim resources and starts them on the given view. show and expand
 * make the view visible first; hide and collapse make it INVISIBLE when the tween ends. The slides
 * and root fades leave visibility alone. Because each tween has started by the time it is
 * returned, a caller can only attach to it afterwards.
 */
package us.renbenix.april.appbase.geometry;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import us.renbenix.april.bappbase.R;

/**
 * View tweens for screens and their bars. Each method starts the animation and returns it.
 * Slides without "Reverse" enter from or leave to the left; the reverse ones use the right.
 */
public class ViewAnimations {

    public static Animation showRoot(Context context, View view) {
        return start(context, view, R.anim.fade_in);
    }

    public static Animation hideRoot(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // Fill after keeps the view faded out once the tween ends, while its visibility stays as
        // it was.
        animation.setFillAfter(true);
        view.startAnimation(animation);
        return animation;
    }

    public static Animation show(Context context, View view) {
        // Visible before the tween starts; a hidden view would not be drawn during it.
        view.setVisibility(View.VISIBLE);
        return start(context, view, R.anim.slide_in_bottom);
    }

    public static Animation hide(Context context, View view) {
        return hideAtEnd(start(context, view, R.anim.slide_out_bottom), view);
    }

    public static Animation expand(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        return start(context, view, R.anim.expand_bottom);
    }

    public static Animation collapse(Context context, View view) {
        return hideAtEnd(start(context, view, R.anim.collapse_bottom), view);
    }

    public static Animation slideIn(Context context, View view) {
        return start(context, view, R.anim.slide_in_left);
    }

    public static Animation slideInReverse(Context context, View view) {
        return start(context, view, R.anim.slide_in_right);
    }

    public static Animation slideOut(Context context, View view) {
        return start(context, view, R.anim.slide_out_left);
    }

    public static Animation slideOutReverse(Context context, View view) {
        return start(context, view, R.anim.slide_out_right);
    }

    private static Animation start(Context context, View view, int anim) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        view.startAnimation(animation);
        return animation;
    }

    private static Animation hideAtEnd(Animation animation, final View view) {
        // This is the animation's only listener. A caller that sets its own on the returned
        // animation replaces it, and the view then stays visible at the end.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE, not GONE, so the view keeps its space and the layout around it does
                // not move.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
}
