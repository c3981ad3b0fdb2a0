/*
 * Page controller for the plain layout editor, using the views and menus that EditPageController
 * provides. onLoadData takes ImageCache's picked photos, asks LayoutDataMaker for TEMPLATE_1_1
 * layouts for that many photos, and shows the first. showJigsaw is the shared path that subclasses
 * also use to size, fit, place and render any JigsawData. The menu factories decide which bottom
 * menus exist, enter and exit fade the table's alpha, and back first closes anything open before
 * leaving.
 */
package us.renbenix.april.module.edit.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.tips.EditTips;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.menu.LayoutMenu;
import us.renbenix.april.module.jigsaw.menu.MetroMenu;
import us.renbenix.april.module.jigsaw.menu.StickMenu;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.util.BitmapComposer;

/**
 * The layout editor: the picked photos in the first layout template that fits them. The table
 * fades in and out with the screen; leaving asks first.
 */
public class DefaultEditPageController extends EditPageController {

    public DefaultEditPageController(EditView editView) {
        super(editView);
    }

    @Override
    public void initViews(View rootView, ScreenParams params) {
        super.initViews(rootView, params);
        // Hints that EditTips records as finished get their completion tags, and hints not yet
        // done keep their default state.
        if (EditTips.isDragDone(appContext)) {
            dragToast.setCompleteTag("COMPLETE_DRAG");
        }
        if (EditTips.isSelectDone(appContext)) {
            selectToast.setCompleteTag("COMPLETE_CLICK");
        }
    }

    @Override
    public void onLoadData(ScreenParams params) {
        List<Uri> uris = ImageCache.getInstance().getUris();
        // With nothing picked, the table stays empty.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        // The photo count is passed as the count to lay out, so templates come for exactly the
        // picked photos.
        List<JigsawData> templates = LayoutDataMaker.getInstance().getPhotoTemplates(uris,
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, uris.size());
        // A null or empty result leaves the table untouched.
        if (templates != null && !templates.isEmpty()) {
            showJigsaw(templates.get(0));
        }
    }

    /**
     * Shows the data on the table as large as the edit area allows, with its photos fitted.
     */
    protected void showJigsaw(JigsawData data) {
        // size holds width then height. The photo matrices are fitted to that size before the item
        // views are built for the same size.
        int[] size = BitmapComposer.computeSize(data);
        JigsawDataTools.fitPhotoMatrices(data, size[0], size[1], false);
        JigsawTouchTableView tableView = editTableView.getJigsawTouchTableView();
        // Assumes the table sits in a FrameLayout, since another parent's params would throw
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tableView.getLayoutParams();
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        // The top margin is derived from the computed height alone, while the table is always
        // centred horizontally.
        params.topMargin = BitmapComposer.computeTopMargin(size[1]);
        tableView.setLayoutParams(params);
        editTableView.refreshJigsaw(data, JigsawItemViewMaker.create(appContext, size[0], size[1]));
    }

    @Override
    protected View createDefaultMenu() {
        // Subclasses return stickView here instead.
        return backgroundView;
    }

    @Override
    protected JigsawMenu createLayoutMenu() {
        return new LayoutMenu(appContext, bottomMenuLayout, editTableView);
    }

    @Override
    protected JigsawMenu createMetroMenu() {
        return new MetroMenu(appContext, bottomMenuLayout, editTableView);
    }

    @Override
    protected JigsawMenu createStickMenu() {
        // Unlike the other menus, StickMenu is built with the activity rather than appContext.
        return new StickMenu(editView.getActivity(), bottomMenuLayout, editTableView);
    }

    @Override
    public void onEnterAnimator(Animator.AnimatorListener listener) {
        animateTable(0f, 1f, listener);
    }

    @Override
    public void onExitAnimator(Animator.AnimatorListener listener) {
        animateTable(1f, 0f, listener);
    }

    private void animateTable(float from, float to, Animator.AnimatorListener listener) {
        // Fades the table container between the given alphas, taking the duration from a shared
        // resource value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(editTableView, "alpha", from, to);
        animator.setDuration(appContext.getResources().getInteger(R.integer.switch_animator_time));
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Once nothing is left to close, a back press asks before the edit is left.
     */
    @Override
    public boolean closeMenus() {
        // super returns false only when nothing was open, and only then is goBack called.
        // Returning true always means this controller consumed the back press.
        if (!super.closeMenus()) {
            editView.goBack();
        }
        return true;
    }
}
