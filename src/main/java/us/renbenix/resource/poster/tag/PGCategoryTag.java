/*
 * Reads a category's jsonKey from the product tag named "jsonKey" through Utils.fromTags; the
 * result is null when the tag list is null or empty.
 */
package us.renbenix.resource.poster.tag;

import java.util.List;

import us.renbenix.resource.lib.model.PGProductTag;
import us.renbenix.resource.poster.utils.Utils;

public class PGCategoryTag {
    public String jsonKey;

    public static PGCategoryTag fromJson(List<PGProductTag> tags) {
        return Utils.fromTags(tags, PGCategoryTag.class);
    }
}
