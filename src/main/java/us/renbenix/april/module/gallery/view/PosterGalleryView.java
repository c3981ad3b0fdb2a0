/*
 * Lets the user pick up to a limit of device photos from a grid. load fills the grid in the
 * background; a tap runs toggle, which removes a selected photo from ImageCache or loads the
 * bitmap on a single worker thread and adds it. ImageCache changes arrive through update, which
 * rebinds the grid to show the selection marks kept by SelectionManager. The caller must call
 * initialize before load, resume or any tap, and release ends the worker and the observation.
 */
package us.renbenix.april.module.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.april.appbase.common.BackgroundTask;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.widget.RatioImageView;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.AppGlobals;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.common.data.SelectionManager;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.gallery.data.model.GalleryItem;

/**
 * The device's photos in a grid under the picker toolbar. A tap picks a photo into ImageCache, up
 * to the limit, and a tap on a picked photo takes it out again. Picked photos load one at a time,
 * so they join ImageCache in the order they were tapped.
 */
public class PosterGalleryView extends LinearLayout implements Observer {
    private static final int COLUMNS = 4;

    /**
     * Results from the worker and the observer are posted here so the list, pending and the
     * adapter are touched only on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<GalleryItem> items = new ArrayList<>();
    /**
     * Uris tapped but not yet in ImageCache; they count toward the limit and block a second tap on
     * the same photo.
     */
    private final Set<Uri> pending = new HashSet<>();
    /**
     * One thread, so loads finish and reach ImageCache in the order the photos were tapped.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private RecyclerView grid;
    private GalleryAdapter adapter;
    /**
     * No limit until setLimitSize is called.
     */
    private int limitSize = Integer.MAX_VALUE;
    /**
     * Set by release; late list and bitmap results check it and are dropped.
     */
    private boolean released;
    private RequestManager requests;

    public PosterGalleryView(Context context) {
        this(context, null);
    }

    public PosterGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.poster_gallery_view, this);
        grid = (RecyclerView) findViewById(R.id.gallery_grid);
    }

    public void initialize() {
        // Kept, so later binds need not call Glide.with, which no longer takes the activity
        // while it is being destroyed.
        requests = Glide.with(getContext());
        adapter = new GalleryAdapter();
        grid.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        grid.setAdapter(adapter);
        // Registers for ImageCache changes; release removes the observer again.
        ImageCache.getInstance().addObserver(this);
    }

    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public void load() {
        new BackgroundTask<Void, List<GalleryItem>>() {
            @Override
            protected List<GalleryItem> doInBackground(Void... params) {
                return GalleryManager.getInstance().loadPhotos();
            }

            @Override
            protected void onPostExecute(List<GalleryItem> result) {
                if (!released) {
                    items.clear();
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    public void resume() {
        // Glide requests are resumed and cells rebound, which also refreshes the selection marks.
        requests.resumeRequests();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the gallery's own loads; the screens above it load through the same manager.
     */
    public void pause() {
        // Only cells attached to the grid have their loads cleared; resume rebinds them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Glide.clear(((PhotoHolder) grid.getChildViewHolder(grid.getChildAt(i))).icon);
        }
    }

    public void release() {
        released = true;
        // Tasks already queued still run, and their results are dropped by the released check.
        loader.shutdown();
        ImageCache.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void toggle(final Uri uri) {
        // A tap on a selected photo removes it from ImageCache and loads nothing.
        if (SelectionManager.getInstance().isSelected(uri)) {
            ImageCache.getInstance().remove(uri);
            return;
        }
        if (pending.contains(uri)) {
            return;
        }
        // Selected plus pending must stay below the limit; with a limit of 9, 7 selected and 2
        // pending, a new tap shows the toast.
        if (SelectionManager.getInstance().getSelectedItems().size() + pending.size() >= limitSize) {
            String text = getContext().getString(R.string.gallery_limit, limitSize);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        pending.add(uri);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                ImageSize size = new ImageSize(AppGlobals.defaultSize, AppGlobals.defaultSize);
                // A blocking load, which is why it runs on the worker thread and not in the click.
                final Bitmap bitmap = GlideManager.getInstance().loadBitmap(uri, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed before the null check, so a failed load frees the photo to be
                        // tapped again.
                        pending.remove(uri);
                        // A failed load adds nothing and shows no message.
                        if (bitmap != null && !released) {
                            ImageCache.getInstance().addData(new PhotoSnapshot(uri, bitmap));
                        }
                    }
                });
            }
        });
    }

    private class GalleryAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            Uri uri = items.get(position).getUri();
            holder.uri = uri;
            requests.load(uri).centerCrop().into(holder.icon);
            // The mark follows SelectionManager, not pending, so a photo still loading shows no
            // mark yet.
            boolean selected = SelectionManager.getInstance().isSelected(uri);
            holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RatioImageView icon;
        View selected;
        Uri uri;

        PhotoHolder(View itemView) {
            super(itemView);
            icon = (RatioImageView) itemView.findViewById(R.id.gallery_icon);
            icon.setWhRatio(1f);
            selected = itemView.findViewById(R.id.gallery_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            toggle(uri);
        }
    }
}
