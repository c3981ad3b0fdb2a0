package us.renbenix.april.module.edit.page;

import android.view.View;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.menu.SpliceTextMenu;

/**
 * The editor of a splice made on the prepare screen.
 */
public class PosterAnimEditPageController extends DefaultEditPageController {

    public PosterAnimEditPageController(EditView editView) {
        super(editView);
    }

    @Override
    public void onLoadData(ScreenParams params) {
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
    protected View createDefaultMenu() {
        return stickView;
    }
}
