/*
 * Builds a poster's name, images, size and photo count limits from its product tags through
 * Utils.fromTags; minCount and maxCount need numeric values, or Gson throws.
 */
package us.renbenix.resource.poster.tag;

import java.util.List;

import us.renbenix.resource.lib.model.PGProductTag;
import us.renbenix.resource.poster.utils.Utils;

public class PGPosterTag {
    public String name;
    public String icon;
    public String thumb;
    public String width;
    public String height;
    public int minCount;
    public int maxCount;

    public static PGPosterTag fromJson(List<PGProductTag> tags) {
        return Utils.fromTags(tags, PGPosterTag.class);
    }
}
