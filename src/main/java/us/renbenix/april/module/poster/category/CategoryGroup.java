package us.renbenix.april.module.poster.category;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.view.group.model.ItemGroup;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;

/**
 * <BR>类型的所有节点
 */
public class CategoryGroup implements ItemGroup<PGProductItem> {

    PGProductCategory category;

    List<PGProductItem> items;

    // 是否被选中
    boolean selected;

    public PGProductCategory getCategory() {
        return category;
    }

    @Override
    public List<PGProductItem> getChildren() {
        return items;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null when there is no sub-category list. Otherwise it builds one group per
     * sub-category, in the same order, with the items copied plus a CategoryMoreItem at the end. A
     * group with 3 items therefore has 4 children.
     */
    public static List<CategoryGroup> wrapCategories(PGProductCategory poster) {
        if (poster == null || poster.productCategoryList == null)
            return null;
        List<CategoryGroup> list = new ArrayList<CategoryGroup>();
        for (PGProductCategory category : poster.productCategoryList) {
            List<PGProductItem> items = new ArrayList<PGProductItem>();
            items.addAll(category.productItemList);
            // append a full-span item at the end of each group
            items.add(new CategoryMoreItem());
            CategoryGroup group = new CategoryGroup();
            group.category = category;
            group.items = items;
            list.add(group);
        }
        return list;
    }
}
