/*
 * Editor for a splice JigsawData handed in through ScreenParams under key_splice_prepare_to_edit,
 * shown with the inherited showJigsaw. It adds text and recommend menus and shows stickView by
 * default. It also swaps the layout menu for a ratio menu whose picks rebuild the table from its
 * current state.
 */
package us.renbenix.april.module.edit.page;

import android.view.View;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.SpliceRatioType;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.menu.RecommendMenu;
import us.renbenix.april.module.jigsaw.menu.SpliceRatioMenu;
import us.renbenix.april.module.jigsaw.menu.SpliceTextMenu;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.view.SpliceTextMenuLayout;

/**
 * The editor of a splice made on the prepare screen.
 */
public class PosterAnimEditPageController extends DefaultEditPageController {

    public PosterAnimEditPageController(EditView editView) {
        super(editView);
    }

    @Override
    public void onLoadData(ScreenParams params) {
        // With no params or no value under the key, the table stays empty, and a value of another
        // type throws ClassCastException.
        JigsawData data = params != null ? (JigsawData) params.get("key_splice_prepare_to_edit") : null;
        if (data != null) {
            showJigsaw(data);
        }
    }

    @Override
    protected JigsawMenu createSpliceTextMenu() {
        return new SpliceTextMenu(appContext, bottomMenuLayout, editTableView);
    }

    @Override
    protected JigsawMenu createRecommendMenu() {
        return new RecommendMenu(appContext, bottomMenuLayout, editTableView);
    }

    /**
     * The splice's ratios take the layout button: a picked one resizes the splice's rows.
     */
    @Override
    protected JigsawMenu createLayoutMenu() {
        return new SpliceRatioMenu(appContext, bottomMenuLayout, new SpliceTextMenuLayout.RatioChangeListener() {
            @Override
            public void onRatioChanged(SpliceRatioType ratioType) {
                JigsawTouchTableView table = editTableView.getJigsawTouchTableView();
                // Snapshots the live table at its current size, passing ImageCache's primary map
                // for both map arguments, then resizes the rows to the picked ratio.
                JigsawData data = JigsawDataTools.resizeSpliceData(JigsawDataTools.createJigsawData(table,
                        table.getTableViewWidth(), table.getTableViewHeight(),
                        ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap()), ratioType);
                // The old photo matrices are dropped, so showJigsaw fits each photo afresh to its
                // resized cell.
                JigsawDataTools.clearPhotoMatrices(data);
                showJigsaw(data);
            }
        });
    }

    @Override
    protected View createDefaultMenu() {
        return stickView;
    }
}
