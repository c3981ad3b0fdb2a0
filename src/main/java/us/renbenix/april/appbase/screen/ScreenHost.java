/*
 * Screens live in a list whose last entry is the top. open, replace and finish move through that
 * list and call each screen's hooks in a fixed order. The leaving screen gets onHide, then
 * onBackgrounded or onStop. The new top gets onBeforeShow, or onParamsChanged and onPreResume, and
 * then onAfterShow. A finished screen leaves the list at once, but its view stays in the container
 * until its exit delay passes on the handler and it holds no retain; dispose then removes it. The
 * edit core is static, so every host in the process shares one.
 */
package us.renbenix.april.appbase.screen;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

/**
 * Keeps the activity's stack of screens, their views in one container, and their lifecycle.
 */
public class ScreenHost {
    private final BaseActivity activity;
    private final ViewGroup container;
    private final List<BaseScreen> screens = new ArrayList<>();
    private final Handler handler = new Handler();
    private static PGEditCoreAPI editCoreApi;

    public ScreenHost(BaseActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * The app's one edit core, made on first use.
     */
    public PGEditCoreAPI getEditCoreApi() {
        if (editCoreApi == null) {
            editCoreApi = new PGEditCoreAPI();
        }
        return editCoreApi;
    }

    /**
     * Opens the share screen above the editor with the editor's session in params.
     */
    public void startShare(BaseScreen shareScreen, ScreenParams params) {
        open(shareScreen, params);
    }

    BaseScreen getTopScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Opens a screen above the current one. */
    public void open(BaseScreen screen, ScreenParams params) {
        BaseScreen below = getTopScreen();
        if (below != null) {
            // The screen below gets onHide then onBackgrounded, and stays in the stack with its
            // view.
            below.onHide();
            below.onBackgrounded();
        }
        show(screen, params);
    }

    /** Finishes the top screen and opens another in its place. */
    public void replace(BaseScreen screen, ScreenParams params) {
        BaseScreen top = getTopScreen();
        if (top != null) {
            // The screen below the replaced one is not told anything, and no params pass on; the
            // new screen simply takes the top.
            stop(top, true);
            exitLater(top);
        }
        show(screen, params);
    }

    /** A back press: the top screen may handle it, else it finishes. Ignored while it is retained. */
    public void goBack() {
        BaseScreen top = getTopScreen();
        if (top == null) {
            activity.finish();
        } else if (top.holds == 0 && !top.isInterceptingBack()) {
            finish(top);
        }
    }

    /** Finishes the activity, with all its screens. */
    public void finishScreen() {
        activity.finish();
    }

    /** Finishes every screen at once. */
    public void clearScreens() {
        boolean top = true;
        // Works down from the top: only the first screen gets onHide, and every view goes at once
        // with no exit delay. Exits already scheduled later find the screen released and skip it.
        while (!screens.isEmpty()) {
            BaseScreen screen = getTopScreen();
            stop(screen, top);
            dispose(screen);
            top = false;
        }
    }

    void finish(BaseScreen screen) {
        if (!screens.contains(screen)) {
            return;
        }
        boolean top = screen == getTopScreen();
        stop(screen, top);
        exitLater(screen);
        // The activity finishes when the last screen goes, while that screen's view removal is
        // still scheduled.
        if (screens.isEmpty()) {
            activity.finish();
        } else if (top) {
            BaseScreen next = getTopScreen();
            next.onParamsChanged(screen.pendingParams);
            next.onPreResume();
            afterShow(next);
        }
    }

    void onReleased(BaseScreen screen) {
        // After the exit delay, the last release removes the view. Before it, a release to zero
        // only runs a held-back show, and only for the top screen.
        if (screen.exitPending) {
            dispose(screen);
        } else if (screen.showPending && screen == getTopScreen()) {
            afterShow(screen);
        }
    }

    private void show(BaseScreen screen, ScreenParams params) {
        screen.host = this;
        screen.params = params;
        screens.add(screen);
        View view = screen.inflateView(LayoutInflater.from(activity), container, params);
        screen.view = view;
        // The host adds the returned view itself. In the container it lands after, and so above,
        // earlier screens' views.
        container.addView(view);
        screen.onBeforeShow();
        afterShow(screen);
    }

    private void afterShow(BaseScreen screen) {
        // Recomputed on each call, so a screen retained in onBeforeShow or onPreResume waits for
        // its release before onAfterShow.
        screen.showPending = screen.holds > 0;
        if (!screen.showPending) {
            screen.onAfterShow();
        }
    }

    private void stop(BaseScreen screen, boolean top) {
        if (top) {
            screen.onHide();
        }
        screen.onStop();
        // The screen leaves the list at once, so getTopScreen already returns the next screen.
        screens.remove(screen);
    }

    private void exitLater(final BaseScreen screen) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.exitPending = true;
                // A screen that is still retained waits here; its release to zero then sees
                // exitPending and disposes it.
                if (screen.holds <= 0) {
                    dispose(screen);
                }
            }
        }, screen.getExitDelay());
    }

    private void dispose(BaseScreen screen) {
        if (screen.released) {
            return;
        }
        screen.released = true;
        container.removeView(screen.view);
        screen.onRelease();
    }
}
