/*
 * Gson model of a whole resource tree as PgStoreSdkApi saves it. Keys missing from the JSON leave
 * their lists null, and saveTree skips null lists.
 */
package us.renbenix.resource.store.jsonbean;

import java.util.List;

import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductIcon;
import us.renbenix.resource.lib.model.PGProductTag;

/**
 * A resource tree (tree_<locale>.json): the category tree with its items, the tags of categories
 * and items by pid, and the icons by key.
 */
public class Status {
    public List<PGProductCategory> categories;
    public List<PGProductTag> tags;
    public List<PGProductIcon> icons;
}
