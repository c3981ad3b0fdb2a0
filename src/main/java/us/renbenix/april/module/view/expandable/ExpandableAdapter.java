/*
 * Flattens a list of ItemGroup parents into rows: each group's row, followed by either all of its
 * children or only its first four and its last. The rows list maps each adapter position to a
 * group index and a child index. It is rebuilt from the parents and the expanded flags whenever a
 * group expands, so positions always match getItemCount. Subclasses create and bind holders
 * through the abstract methods, and onBindViewHolder sets each holder's fields before calling
 * them. Groups can only be expanded here, never collapsed.
 */
package us.renbenix.april.module.view.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.view.group.model.ItemGroup;

/**
 * A list of groups, each a group row followed by its children's rows. A collapsed group shows
 * its first children and its last child (the row that expands it); an expanded group shows them
 * all. Groups that are selected start expanded.
 */
public abstract class ExpandableAdapter<P extends ItemGroup<C>, C, PVH extends ParentViewHolder<P, C>,
        CVH extends ChildViewHolder<C>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * The children a collapsed group shows before its last one.
     */
    private static final int COLLAPSED_CHILDREN = 4;

    /**
     * Kept by reference, not copied. Rows are built only in the constructor and in expandParent,
     * so changes to this list made elsewhere show only after one of those runs.
     */
    private final List<P> parents;
    /**
     * One flag per group, in the same order as parents, set from isSelected at construction.
     */
    private final List<Boolean> expanded = new ArrayList<>();
    /**
     * Per row: the group index, and the child index or -1 for the group row.
     */
    private final List<int[]> rows = new ArrayList<>();

    public ExpandableAdapter(List<P> parents) {
        this.parents = parents == null ? new ArrayList<P>() : parents;
        for (P parent : this.parents) {
            expanded.add(parent.isSelected());
        }
        buildRows();
    }

    public abstract PVH createParentHolder(ViewGroup parent, int parentViewType);

    public abstract CVH createChildHolder(ViewGroup parent, int childViewType);

    public abstract void bindParent(PVH holder, int parentPosition, P parent);

    public abstract void bindChild(CVH holder, int parentPosition, int childPosition, C child);

    private void buildRows() {
        rows.clear();
        for (int i = 0; i < parents.size(); i++) {
            rows.add(new int[]{i, -1});
            List<C> children = parents.get(i).getChildren();
            // A null child list counts as empty.
            int count = children == null ? 0 : children.size();
            for (int j = 0; j < count; j++) {
                // Example: a collapsed group of 7 children shows children 0 to 3 and child 6. A
                // group of 5 or fewer shows every child, because 0 to 3 plus the last covers them
                // all.
                if (expanded.get(i) || j < COLLAPSED_CHILDREN || j == count - 1) {
                    rows.add(new int[]{i, j});
                }
            }
        }
    }

    public List<P> getParentList() {
        return parents;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Child rows carry an index of 0 or more, so -1 marks a group row.
        return rows.get(position)[1] == -1 ? TYPE_PARENT : TYPE_CHILD;
    }

    /**
     * The group or child shown at a row, or null for no row.
     */
    public Object getListItem(int position) {
        if (position < 0 || position >= rows.size()) {
            return null;
        }
        int[] row = rows.get(position);
        P parent = parents.get(row[0]);
        // Only groups whose child list is non-empty have child rows, so getChildren is read here
        // only for such groups.
        return row[1] == -1 ? parent : parent.getChildren().get(row[1]);
    }

    /**
     * The row of a group, or -1.
     */
    public int getFlatParentPosition(int parentPosition) {
        // Scans all rows in order.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == parentPosition && rows.get(i)[1] == -1) {
                return i;
            }
        }
        return -1;
    }

    public void expandParent(int parentPosition) {
        // Ignores indices out of range and groups that are already expanded.
        if (parentPosition < 0 || parentPosition >= parents.size() || expanded.get(parentPosition)) {
            return;
        }
        expanded.set(parentPosition, true);
        buildRows();
        // Uses a full refresh, because the rows after the expanded group all shift.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the view type on, so createParentHolder always receives TYPE_PARENT and
        // createChildHolder always receives TYPE_CHILD.
        return viewType == TYPE_PARENT ? createParentHolder(parent, viewType) : createChildHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parents.get(row[0]);
        if (row[1] == -1) {
            // The cast is unchecked, so createParentHolder must return a PVH for group rows.
            PVH parentHolder = (PVH) holder;
            // The package-private fields are set before bindParent runs, so the subclass sees
            // their current values.
            parentHolder.parentItem = parent;
            parentHolder.setExpanded(expanded.get(row[0]));
            bindParent(parentHolder, row[0], parent);
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.parentPosition = row[0];
            bindChild(childHolder, row[0], row[1], parent.getChildren().get(row[1]));
        }
    }
}
