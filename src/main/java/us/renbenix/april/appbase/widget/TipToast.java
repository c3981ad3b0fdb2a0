/*
 * Wraps an optional hint view found under a root. Every call is safe when the view is absent, and
 * a tag the caller sets is kept alongside it.
 */
package us.renbenix.april.appbase.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A first-use hint: the view of this id under root, and the tag that marks its lesson learned.
 * It shows only while the view is in the layout.
 */
public class TipToast {
    private final View view;
    /**
     * Set by the caller through setCompleteTag; stays null until then.
     */
    private Object completeTag;

    private TipToast(View view) {
        this.view = view;
    }

    public static TipToast create(ViewGroup root, int id) {
        // findViewById gives null when root has no view of that id. Every method below then does
        // nothing, canShow is false and getVisibility reports GONE.
        return new TipToast(root.findViewById(id));
    }

    public boolean canShow() {
        return view != null;
    }

    public Object getCompleteTag() {
        return completeTag;
    }

    public void setCompleteTag(String tag) {
        completeTag = tag;
    }

    public int getVisibility() {
        return view == null ? View.GONE : view.getVisibility();
    }

    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void startAnimation(Animation animation) {
        if (view != null) {
            view.startAnimation(animation);
        }
    }
}
