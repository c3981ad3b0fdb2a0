/*
 * Editor that fills a poster resource with the picked photos. onLoadData forwards the preview's
 * PosterEditData to onPosterSelected. Each call rebuilds the table from the poster's first data
 * entry, so a later pick replaces the current layout.
 */
package us.renbenix.april.module.edit.page;

import android.net.Uri;
import android.view.View;

import java.util.List;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.menu.PosterMenu;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.model.PGPosterResItem;

/**
 * The poster editor: the poster picked in the preview, filled with the picked photos. A poster
 * picked later in the catalogue takes its place.
 */
public class PosterEditPageController extends DefaultEditPageController {

    public PosterEditPageController(EditView editView) {
        super(editView);
    }

    @Override
    public void onLoadData(ScreenParams params) {
        if (params != null) {
            onPosterSelected((PosterEditData) params.get("key_poster_preview_to_edit"));
        }
    }

    @Override
    public void onPosterSelected(PosterEditData posterData) {
        // Any missing link makes the call a no-op and keeps the current table: no data, no product
        // item, no resource, or no datas.
        if (posterData == null || posterData.productItem == null) {
            return;
        }
        PGPosterResItem poster = PGPosterAPI.getInstance().getResItem(posterData.productItem.itemGuid);
        if (poster == null || poster.datas == null || poster.datas.isEmpty()) {
            return;
        }
        // Only the first of the poster's datas is used.
        JigsawData data = JigsawFactory.createPosterJigsaw(poster.datas.get(0), poster);
        List<Uri> uris = ImageCache.getInstance().getUris();
        // The whole pick list and its size go to JigsawFactory, and with no list the poster is
        // shown unfilled.
        if (uris != null) {
            JigsawFactory.assignUris(data, uris, false, true, uris.size());
        }
        showJigsaw(data);
    }

    @Override
    protected JigsawMenu createPosterMenu() {
        // Unlike the other menus, this one receives this controller rather than the table view.
        return new PosterMenu(appContext, bottomMenuLayout, this);
    }

    @Override
    protected View createDefaultMenu() {
        return stickView;
    }
}
