/*
 * Reads a download url from the product tag named "url" through Utils.fromTags; the result is null
 * when there are no tags.
 */
package us.renbenix.resource.poster.tag;

import java.util.List;

import us.renbenix.resource.lib.model.PGProductTag;
import us.renbenix.resource.poster.utils.Utils;

public class PGDownloadTag {
    public String url;

    public static PGDownloadTag fromJson(List<PGProductTag> tags) {
        return Utils.fromTags(tags, PGDownloadTag.class);
    }
}
