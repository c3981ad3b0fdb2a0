/*
 * Product category that nests subcategories and items.
 */
package us.renbenix.resource.lib.model;

import java.util.List;

public class PGProductCategory extends AbsProduct implements Cloneable {
    public List<PGProductCategory> productCategoryList;
    public List<PGProductItem> productItemList;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares both lists with the original.
        return super.clone();
    }
}
