/*
 * Metro template whose fields match the metro_res_table columns, with pid and type coming from
 * AbsProduct.
 */
package us.renbenix.resource.metro.model;

import java.util.List;

import us.renbenix.resource.lib.model.AbsProduct;

/**
 * A metro template: its row in metro_res_table and its items.
 */
public class PGMetroResItem extends AbsProduct {
    public String guid;
    public String key;
    public String subType;
    public String name;
    public String icon;
    public String width;
    public String height;
    public String background;
    public String typeName;
    public String layoutType;
    public String photoCount;
    public String groupName;
    /**
     * Not a table column, so loading rows leaves it null.
     */
    public List<PGMetroItem> items;
}
