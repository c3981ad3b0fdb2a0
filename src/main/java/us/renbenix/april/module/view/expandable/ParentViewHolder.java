/*
 * Holds a group row's view together with its group and its expanded flag. ExpandableAdapter sets
 * both before each bind.
 */
package us.renbenix.april.module.view.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a group; it knows its group and whether the group is expanded.
 */
public class ParentViewHolder<P, C> extends RecyclerView.ViewHolder {
    /**
     * Package-private so that the adapter can set it. It is null until the row is first bound.
     */
    P parentItem;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public P getParentItem() {
        return parentItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
