/*
 * A RecyclerView grid over PreviewAdapter whose span count is the pick limit, so the picked photos
 * lie in one row. It is also the adapter's action listener: preview, switch and select all come
 * out as onItemClicked with the position, while delete only takes the uri out of ImageCache. As in
 * the pager, the cursor set by setPreviewSource reaches the adapter only on refresh, and refresh
 * then checks the cursor's flags to tell the listener which photo came or went.
 */
package us.renbenix.april.module.preview.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.preview.adapter.PreviewAdapter;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.preview.model.PreviewMode;

/**
 * The strip of picked photos, in one row of as many cells as photos may be picked. A tap on a
 * photo is reported as an item click; its delete button takes the photo out of ImageCache. After
 * a refresh it reports the photo that the cursor's change added or removed.
 */
public class PosterPreviewView extends RecyclerView implements PreviewAdapter.OnPosterActionListener {
    /**
     * Flag values are compared with the cursor's flags for equality, so a cursor carrying both
     * bits, or any other bit, reports neither an add nor a removal.
     */
    private static final int ADDED = 0x20000000;
    private static final int REMOVED = 0x40000000;

    private final PreviewAdapter adapter;
    private final GridLayoutManager layoutManager;
    private PreviewAdapter.OnItemClickListener listener;
    private PreviewCursor cursor;

    public PosterPreviewView(Context context) {
        this(context, null);
    }

    public PosterPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
        adapter = new PreviewAdapter(context);
        adapter.setListener(this);
        setAdapter(adapter);
    }

    public void setOnItemClickListener(PreviewAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setLimitSize(int limitSize) {
        // A limit of 0 or less would be an invalid span count, so one column is the floor.
        layoutManager.setSpanCount(Math.max(1, limitSize));
    }

    public void setPreviewSource(PreviewCursor cursor) {
        this.cursor = cursor;
    }

    public PreviewCursor buildPreviewSource(int packed) {
        // The packed value goes to PreviewCursor as is, together with the current uris; with no
        // cursor set yet the list is empty.
        return new PreviewCursor(packed, cursor == null ? new ArrayList<Uri>() : cursor.getUris());
    }

    public void refresh() {
        // The old cursor is taken before the swap because a removed photo's uri is found only in
        // it.
        PreviewCursor last = adapter.getCursor();
        adapter.setCursor(cursor);
        adapter.notifyCursorChanged();
        // Without a listener or a cursor the adapter is still updated, but nothing is reported.
        if (listener == null || cursor == null) {
            return;
        }
        if (cursor.getFlags() == ADDED) {
            // For an add, the new cursor holds the photo at its index.
            listener.onImageAdded(cursor.getUriAt(cursor.getIndex()));
        } else if (cursor.getFlags() == REMOVED) {
            // For a removal, the uri is read at the same index from the old cursor, and is null
            // when there was none; the index is then reported on its own.
            listener.onImageRemoved(last == null ? null : last.getUriAt(cursor.getIndex()));
            listener.onItemRemoved(cursor.getIndex());
        }
    }

    public int getCurrentPos() {
        return adapter.getSelectedPosition();
    }

    public void setPreviewMode(PreviewMode mode) {
        adapter.setPreviewMode(mode);
        // A mode change redraws all cells rather than a range.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPreview(int position) {
        notifyItemClicked(position);
    }

    @Override
    public void onDelete(Uri uri) {
        ImageCache.getInstance().remove(uri);
    }

    @Override
    public void onSwitch(int position) {
        notifyItemClicked(position);
    }

    @Override
    public void onSelect(int position) {
        notifyItemClicked(position);
    }

    private void notifyItemClicked(int position) {
        if (listener != null) {
            listener.onItemClicked(position);
        }
    }
}
