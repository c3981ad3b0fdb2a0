/*
 * Holds a child row's view and the index of its group, which ExpandableAdapter writes on each
 * bind.
 */
package us.renbenix.april.module.view.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a group's child; it knows the index of its group.
 */
public class ChildViewHolder<C> extends RecyclerView.ViewHolder {
    /**
     * Stays -1 until the row is first bound.
     */
    int parentPosition = -1;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The index of the child's group in the group list.
     */
    public int getParentAdapterPosition() {
        return parentPosition;
    }
}
