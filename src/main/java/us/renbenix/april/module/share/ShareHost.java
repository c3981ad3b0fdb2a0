/*
 * A screen whose work is done by a ShareController made during inflation; the screen itself only
 * forwards showing, back presses and stopping to it. Since the controller is created in
 * inflateView, the other callbacks assume the view was inflated first.
 */
package us.renbenix.april.module.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;

/**
 * The share screen above the editor: its controller lays the collage over the table, zooms it to
 * the site and exports it when shown, and takes it back to the table when the screen finishes.
 */
public class ShareHost extends BaseScreen {
    private ShareController shareController;

    /**
     * A subclass overrides this to supply its own controller; it is called once per inflation.
     */
    protected ShareController createController() {
        return new ShareController(this);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        View view = inflater.inflate(R.layout.share_layout, container, false);
        shareController = createController();
        shareController.setup(view, params);
        return view;
    }

    @Override
    public void onBeforeShow() {
        shareController.dismissShare();
    }

    @Override
    public boolean isInterceptingBack() {
        // The controller decides whether the back press is consumed here.
        return shareController.handleBack();
    }

    @Override
    public void onStop() {
        shareController.closeShare();
    }

    /**
     * A controller that replaces the enter listener starts its own share here, in place of the
     * export, and so releases the hold taken by dismissShare.
     */
    public void onShareStart() {
        release();
    }
}
