/*
 * Lists picked photos from a PreviewCursor as a horizontal strip of thumbnails, each row with a
 * selection mark or a delete button. The cursor supplies both the size and the URIs, thumbnails
 * come only from the memory cache, and taps go to OnPosterActionListener according to the current
 * PreviewMode. After replacing the cursor, callers run notifyCursorChanged, which reads the
 * cursor's flags and indexes to send targeted notifications and move the selection.
 */
package us.renbenix.april.module.preview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.preview.model.PreviewMode;
import us.renbenix.common.log.Logger;

/**
 * 预览，选择的POSTER横向视图模板预览适配器
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PosterViewHolder> {
    private Context context;
    /**
     * Replaced whole by setCursor without any notification; notifyCursorChanged must follow for
     * rows to update.
     */
    private PreviewCursor cursor;
    /**
     * The row that shows the selection mark outside SELECT mode; it is set from the cursor's
     * clamped index.
     */
    private int selectedPosition;
    private PreviewMode previewMode;
    private OnPosterActionListener listener;

    public PreviewAdapter(Context context) {
        this.context = context;
    }

    public void setCursor(PreviewCursor cursor) {
        this.cursor = cursor;
    }

    public PreviewCursor getCursor() {
        return cursor;
    }

    public void setSelectedPosition(int position) {
        // Does not notify; the marked rows redraw only after a notify call.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnPosterActionListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the mode also moves the selection to the cursor's clamped index. Callers must still
     * notify for rows to redraw.
     */
    public void setPreviewMode(PreviewMode mode) {
        previewMode = mode;
        if (cursor != null) {
            selectedPosition = cursor.getClampedIndex();
        }
    }

    /**
     * Type 0 is the first item, 2 the last and 1 any middle item. With a single item, position 0
     * wins and the type is 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is only logged; every type inflates the same layout.
        Logger.debug("PosterPreviewAdapter :onCreateViewHolder: viewType = " + viewType);
        // With a null parent, the root layout params from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.poster_recycler_item, null);
        return new PosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PosterViewHolder viewHolder, int realPosition) {
        Logger.debug("PosterPreviewAdapter :onBindViewHolder: position = " + realPosition);

        // Needs a cursor. Only the memory cache is read, so the icon stays empty until the bitmap
        // is in memory.
        Uri uri = cursor.getUriAt(realPosition);
        Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(uri);
        viewHolder.iconView.setImageBitmap(bitmap);
        // SELECT mode shows the delete button on every item and no selection mark. Other modes
        // show the mark only at selectedPosition.
        if (previewMode == PreviewMode.SELECT) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.selectedView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
            // selectedPosition is compared with the bound position, so a row keeps its old mark
            // until it is notified.
            viewHolder.selectedView.setVisibility(realPosition == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty list instead of a failure.
        return (cursor == null) ? 0 : cursor.size();
    }

    /**
     * Turns the cursor's last change into the narrowest RecyclerView notification. Does nothing
     * while no cursor is set.
     */
    public void notifyCursorChanged() {
        if (cursor == null) {
            Logger.debug("PosterPreviewAdapter :notifyDataSetChangedImpl: mPreviewSource is null");
            return;
        }

        int flags = cursor.getFlags();
        // The clamped index drives the selection mark, while the raw index is where a row is
        // inserted or removed.
        int index = cursor.getClampedIndex();
        int rawIndex = cursor.getIndex();
        // Saved before setSelectedPosition overwrites it, so the old row can be redrawn without
        // its mark.
        int lastSelectedPosition = selectedPosition;

        setSelectedPosition(index);
        // Flags must equal one of these values exactly. Combined or unknown bits fall to default
        // and nothing is redrawn.
        switch (flags) {
            case 0:
                // Flags 0 means a full reload. The presenter's cursors built for no particular
                // photo use flags 0 and point at the last item.
                notifyDataSetChanged();
                break;

            // 插入一项
            case 0x20000000:
                // Order: the old selection is cleared, then the structural change at the raw
                // index, then the new selection at the clamped index.
                notifyItemChanged(lastSelectedPosition);
                notifyItemInserted(rawIndex);
                notifyItemChanged(index);
                break;

            // 删除一项
            case 0x40000000:
                notifyItemChanged(lastSelectedPosition);
                // Same order as the insert case, but the row at the raw index is removed instead.
                notifyItemRemoved(rawIndex);
                notifyItemChanged(index);
                break;

            // 仅切换选中项
            case 0x80000000:
                // Nothing moves; only the rows losing and gaining the mark redraw, so switching
                // the selection does not reload the strip.
                notifyItemChanged(lastSelectedPosition);
                notifyItemChanged(index);
                break;

            default:
                break;
        }
    }

    /**
     * Callbacks for taps on a row. Preview, switch and select pass the adapter position, and
     * delete passes the row's uri.
     */
    public interface OnPosterActionListener {
        void onPreview(int position);
        void onDelete(Uri uri);
        void onSwitch(int position);
        void onSelect(int position);
    }

    /**
     * What the strip of picked photos reports to its owner.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);

        void onItemRemoved(int position);

        void onImageAdded(Uri uri);

        void onImageRemoved(Uri uri);
    }

    /**
     * Reads the adapter's cursor, mode, selection and listener when clicked, so it always acts on
     * their current values.
     */
    public class PosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Found once per holder by id and reused each time the holder is rebound.
         */
        private View selectedView;
        private View deleteView;
        private ImageView iconView;

        public PosterViewHolder(View itemView) {
            super(itemView);

            selectedView = AppEnvironment.findView(itemView, R.id.poster_selected);
            deleteView = AppEnvironment.findView(itemView, R.id.poster_delete);
            iconView = AppEnvironment.findView(itemView, R.id.poster_icon);

            // Both clicks go to the single onClick, which tells them apart by view id.
            deleteView.setOnClickListener(this);
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.poster_icon) {
                handleIconClick();
            } else if (id == R.id.poster_delete) {
                handleDeleteClick();
            }
        }

        private void handleIconClick() {
            if (listener == null) {
                return;
            }

            // Read at click time, so the position reflects inserts and removals made after
            // binding.
            int position = getAdapterPosition();
            // A tap never moves selectedPosition by itself; only setSelectedPosition,
            // setPreviewMode and notifyCursorChanged do.
            if (previewMode == PreviewMode.SELECT) {
                // In SELECT mode every tap selects, whether or not the row is the current
                // selection.
                listener.onSelect(position);
            } else {
                // In PREVIEW mode, tapping the selected item previews it and tapping any other
                // item switches to it. Modes other than SELECT and PREVIEW ignore taps.
                if (previewMode == PreviewMode.PREVIEW && position == selectedPosition) {
                    listener.onPreview(position);
                } else if (previewMode == PreviewMode.PREVIEW && position != selectedPosition) {
                    listener.onSwitch(position);
                }
            }
        }

        private void handleDeleteClick() {
            if (listener == null) {
                return;
            }

            int position = getAdapterPosition();
            // The uri is resolved from the cursor at click time and passed on instead of the
            // position.
            Uri uri = cursor.getUriAt(position);
            listener.onDelete(uri);
        }
    }
}
