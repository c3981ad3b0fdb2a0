/*
 * Keeps a single selected position in a boolean array that initSelectState sizes. When the
 * selection moves, it updates both that state and the visible item views. Subclasses read
 * isSelected when binding. The RecyclerView is used only to reach the previous row's view
 * directly.
 */
package us.renbenix.april.module.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list adapter with at most one selected item. Selecting an item clears the previous one and
 * rebinds both.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean[] selectState = new boolean[0];
    private int selectedPosition = -1;
    private RecyclerView recyclerView;

    /**
     * Sizes the selection for count items, none selected.
     */
    public void initSelectState(int count) {
        // Must be called again whenever the item count changes, because select ignores positions
        // outside the array.
        selectState = new boolean[count];
        selectedPosition = -1;
    }

    public boolean isSelected(int position) {
        return position >= 0 && position < selectState.length && selectState[position];
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void select(int position, View view) {
        if (position < 0 || position >= selectState.length) {
            return;
        }
        int previous = selectedPosition;
        if (previous != -1) {
            selectState[previous] = false;
            if (recyclerView != null) {
                // Clears the old row's view at once. The holder is null when that row is off
                // screen, and notifyItemChanged below rebinds the row in either case.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(previous);
                if (holder != null) {
                    holder.itemView.setSelected(false);
                }
            }
        }
        selectState[position] = true;
        selectedPosition = position;
        if (view != null) {
            view.setSelected(true);
        }
        // Selecting the position that is already selected notifies it only once.
        if (previous != -1 && previous != position) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }
}
