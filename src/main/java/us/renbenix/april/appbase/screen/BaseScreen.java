/*
 * Subclasses build their view in inflateView and override the lifecycle hooks. ScreenHost fills
 * the package-private fields and calls the hooks. retain and release keep a hold count, and when
 * release brings it to zero the host runs whatever was held back: the after-show step or the
 * view's removal. Until the host is set, getActivity and getContext return null and finishSelf
 * does nothing.
 */
package us.renbenix.april.appbase.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.BaseActivity;

/**
 * A fragment-like screen kept in a ScreenHost's stack. While it is retained, the host holds back
 * its after-show step, its removal and back presses.
 */
public abstract class BaseScreen {
    /**
     * Set by ScreenHost.show when the screen is added; null before that.
     */
    ScreenHost host;
    View view;
    ScreenParams params;
    /**
     * Handed by the host to the next screen down when this one finishes; null if never set.
     */
    ScreenParams pendingParams;
    /**
     * Number of outstanding retain calls. The host treats any value above zero as retained.
     */
    int holds;
    /**
     * True while onAfterShow is held back because the screen was retained.
     */
    boolean showPending;
    /**
     * Set once the exit delay has passed; a release to zero then removes the view.
     */
    boolean exitPending;
    /**
     * Guards dispose, so the view is removed and onRelease runs at most once.
     */
    boolean released;

    public abstract View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params);

    /** The screen is added and about to show for the first time. */
    public void onBeforeShow() {
    }

    /** The screen is on top and no longer retained. */
    public void onAfterShow() {
    }

    /** The screen is back on top after the one above it finished. */
    public void onPreResume() {
    }

    /** Another screen opened above this one. */
    public void onBackgrounded() {
    }

    /** The screen leaves the top. */
    public void onHide() {
    }

    /** The screen is finishing. */
    public void onStop() {
    }

    /** The screen's view is removed. */
    public void onRelease() {
    }

    /** The screen above finished; params are what it set as pending, or null. */
    public void onParamsChanged(ScreenParams params) {
    }

    /** Milliseconds between onStop and the removal of the view. */
    public long getExitDelay() {
        return 0;
    }

    /** Returns true when the screen handled a back press itself. */
    public boolean isInterceptingBack() {
        return false;
    }

    public ScreenHost getHost() {
        return host;
    }

    public BaseActivity getActivity() {
        return host != null ? host.getActivity() : null;
    }

    public Context getContext() {
        return getActivity();
    }

    public View getView() {
        return view;
    }

    public ScreenParams getParams() {
        return params;
    }

    /** Params handed to the screen below when this one finishes. */
    public void setPendingParams(ScreenParams params) {
        pendingParams = params;
    }

    public boolean isTop() {
        return host != null && host.getTopScreen() == this;
    }

    public void finishSelf() {
        if (host != null) {
            host.finish(this);
        }
    }

    public void retain() {
        holds++;
    }

    public void release() {
        // Only the release that brings the count exactly to zero calls the host; after two
        // retains, it is the second release.
        holds--;
        if (holds == 0 && host != null) {
            host.onReleased(this);
        }
    }
}
