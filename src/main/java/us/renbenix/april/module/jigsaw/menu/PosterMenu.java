/*
 * Fills a PosterMenuLayout with the poster categories and their display names, and caps picks at
 * the number of cached photos. A tapped poster becomes PosterEditData for the edit page
 * controller. Showing and hiding are left to the layout, which also answers isHidden.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.page.EditPageController;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.april.module.view.menu.PosterMenuLayout;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.model.PGPosterResItem;

/**
 * The installed posters for the picked photo count, by category; a picked poster goes to the
 * editor in place of the one shown.
 */
public class PosterMenu implements JigsawMenu {
    private final ViewGroup container;
    private final PosterMenuLayout layout;

    public PosterMenu(Context context, ViewGroup container, final EditPageController controller) {
        this.container = container;
        layout = new PosterMenuLayout(context);
        List<PGProductCategory> categories = PGPosterAPI.getInstance().getAllCategory();
        // A null category list gives an empty menu array, so the loop below is skipped.
        String[] menus = new String[categories == null ? 0 : categories.size()];
        for (int i = 0; i < menus.length; i++) {
            String key = PGPosterAPI.getInstance().getCategoryTag(categories.get(i).pid).jsonKey;
            // Each name is the string resource poster_ plus the jsonKey. getIdentifier gives 0
            // when there is no such resource, and then the raw key is shown instead.
            int name = AppEnvironment.getInstance().getIdentifier("poster_" + key, "string");
            menus[i] = name != 0 ? AppEnvironment.getInstance().getString(name) : key;
        }
        layout.setPGProductCategoryList(categories);
        layout.setMenus(menus);
        // The photo count in the image cache sets the layout's max count.
        layout.setMaxCount(ImageCache.getInstance().getUris().size());
        layout.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PGPosterResItem poster = (PGPosterResItem) v.getTag(R.id.poster_res_item);
                // A tap only acts when the view has a plain tag and also a poster with data under
                // R.id.poster_res_item. The edit data carries just the poster's guid.
                if (v.getTag() != null && poster != null && poster.datas != null) {
                    PosterEditData data = new PosterEditData();
                    data.productItem = new PGProductItem();
                    data.productItem.itemGuid = poster.guid;
                    controller.onPosterSelected(data);
                }
            }
        });
        // The first category is selected at build time.
        layout.selectCategory(0);
    }

    @Override
    public void show() {
        layout.show(container);
    }

    @Override
    public void hide() {
        layout.hide();
    }

    @Override
    public boolean isHidden() {
        return !layout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_poster;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
