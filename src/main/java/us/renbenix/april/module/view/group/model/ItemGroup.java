/*
 * Lets a model supply its children and its starting expanded state to ExpandableAdapter.
 */
package us.renbenix.april.module.view.group.model;

import java.util.List;

/**
 * A group of a list that shows its children under it.
 */
public interface ItemGroup<C> {
    List<C> getChildren();

    /**
     * True when the group starts expanded.
     */
    boolean isSelected();
}
