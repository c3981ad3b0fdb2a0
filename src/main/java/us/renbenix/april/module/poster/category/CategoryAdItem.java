/*
 * Placeholder group that marks where an ad row goes in the banner list. It carries an empty item
 * list and always reports unselected.
 */
package us.renbenix.april.module.poster.category;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.resource.lib.model.PGProductItem;

/**
 * <BR>广告类别
 */
public class CategoryAdItem extends CategoryGroup {

    /**
     * 默认广告不要选中
     *
     * @return false
     */
    @Override
    public boolean isSelected() {
        return false;
    }

    public static void insertAd(List<CategoryGroup> groups, int position) {
        // A position equal to the size appends; a larger one throws before anything is added.
        if (position > CollectionTools.sizeOf(groups)) {
            throw new IndexOutOfBoundsException("index is error");
        }
        CategoryAdItem adItem = new CategoryAdItem();
        adItem.items = new ArrayList<PGProductItem>();
        groups.add(position, adItem);
    }
}
