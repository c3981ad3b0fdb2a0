/*
 * Builds a group's name, description, store uri and hot flag from its product tags through
 * Utils.fromTags; a "hot" value of "true" sets the boolean.
 */
package us.renbenix.resource.poster.tag;

import java.util.List;

import us.renbenix.resource.lib.model.PGProductTag;
import us.renbenix.resource.poster.utils.Utils;

public class PGGroupTag {
    public String name;
    public String descript;
    public String storeUri;
    public boolean hot;

    public static PGGroupTag fromJson(List<PGProductTag> tags) {
        return Utils.fromTags(tags, PGGroupTag.class);
    }
}
