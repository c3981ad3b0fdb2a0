package us.renbenix.april.module.edit.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.common.BackgroundTask;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.glide.BitmapListener;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.widget.RatioImageView;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.AppGlobals;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.gallery.data.model.GalleryItem;

/**
 * The photo picker of a replace: the gallery's photos under a clear area (the mask) where the
 * photo being replaced shows. The photos in use elsewhere are left out; a tap loads the photo and
 * hands it on in place of the current one.
 */
public class ReplaceLayout extends FrameLayout {
    private static final int COLUMNS = 4;

    public interface ReplaceListener {
        void onCancel();

        void onConfirm();

        void onReplaced(Uri original, Uri replacement, Bitmap bitmap);
    }

    private final List<GalleryItem> items = new ArrayList<>();
    private final List<Uri> shieldUris = new ArrayList<>();
    private final View mask;
    private final RecyclerView grid;
    private final PhotoAdapter adapter = new PhotoAdapter();
    private ReplaceListener listener;
    private GalleryItem currentItem;

    public ReplaceLayout(Context context) {
        this(context, null);
    }

    public ReplaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.replace_layout, this, true);
        mask = findViewById(R.id.replace_mask);
        grid = (RecyclerView) findViewById(R.id.replace_grid);
        findViewById(R.id.replace_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.replace_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnReplaceListener(ReplaceListener listener) {
        this.listener = listener;
    }

    public void initPages() {
        grid.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        grid.setAdapter(adapter);
    }

    /**
     * Lists the gallery's photos; the picker has the one page of all photos.
     */
    public void setCurrentPage(int page) {
        new BackgroundTask<Void, List<GalleryItem>>() {
            @Override
            protected List<GalleryItem> doInBackground(Void... params) {
                return GalleryManager.getInstance().loadPhotos();
            }

            @Override
            protected void onPostExecute(List<GalleryItem> result) {
                items.clear();
                for (GalleryItem item : result) {
                    if (!shieldUris.contains(item.getUri())) {
                        items.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    public void setShieldUris(List<Uri> uris) {
        shieldUris.clear();
        shieldUris.addAll(uris);
    }

    public void setCurrentItem(GalleryItem item) {
        currentItem = item;
    }

    public Rect getMaskGlobalRect() {
        return AppEnvironment.getGlobalRect(mask);
    }

    /**
     * Back to the closed picker with nothing in it.
     */
    public void reset() {
        currentItem = null;
        shieldUris.clear();
        items.clear();
        adapter.notifyDataSetChanged();
        setVisibility(INVISIBLE);
    }

    private void pick(final Uri uri) {
        ImageSize size = new ImageSize(AppGlobals.defaultSize, AppGlobals.defaultSize);
        GlideManager.getInstance().loadBitmap(uri, size, new BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap == null || currentItem == null) {
                    return;
                }
                Uri original = currentItem.getUri();
                currentItem = GalleryItem.create(GalleryItem.TYPE_PHOTO, uri);
                if (listener != null) {
                    listener.onReplaced(original, uri, bitmap);
                }
            }
        });
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            holder.uri = items.get(position).getUri();
            Glide.with(getContext().getApplicationContext()).load(holder.uri).centerCrop().into(holder.icon);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements OnClickListener {
        final RatioImageView icon;
        Uri uri;

        PhotoHolder(View itemView) {
            super(itemView);
            icon = (RatioImageView) itemView.findViewById(R.id.gallery_icon);
            icon.setWhRatio(1f);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            pick(uri);
        }
    }
}
