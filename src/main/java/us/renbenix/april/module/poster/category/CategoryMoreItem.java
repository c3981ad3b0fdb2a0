package us.renbenix.april.module.poster.category;

import us.renbenix.resource.lib.model.PGProductItem;

/**
 * The last row of a banner group: a full-width row whose tap expands the group.
 */
public class CategoryMoreItem extends PGProductItem {
}
