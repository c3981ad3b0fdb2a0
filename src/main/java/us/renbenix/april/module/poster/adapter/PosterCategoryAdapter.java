/*
 * Shows one product category's posters as a single grid by flattening its sub-category lists in
 * order. Position 0 is the first item of the first list, and positions run on across the lists.
 * Binding reads each item's installState to show the wait text (1) or the download icon (0), and
 * loads the icon with Glide at the poster's aspect ratio. A click on an item in state 2 goes to
 * the item listener. A click on an item in state 0 starts a download, which can find on-screen
 * holders by position through the holder finder.
 */
package us.renbenix.april.module.poster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.common.ItemClickListener;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.widget.RatioImageView;
import us.renbenix.april.module.R;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductIcon;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.tag.PGPosterTag;

public class PosterCategoryAdapter extends RecyclerView.Adapter implements PosterDownloader.DataSource {

    Context context;

    PGProductCategory category;

    /**
     * Maps adapter positions to live holders; supplied by whoever owns the RecyclerView.
     */
    PosterDownloader.HolderProvider viewHolderFinder;

    ItemClickListener<PGProductItem> itemListener;

    /**
     * One downloader per adapter, with this adapter as its data source for item lookups.
     */
    PosterDownloader downloader;

    public PosterCategoryAdapter(Context context) {
        this.context = context;
        this.downloader = new PosterDownloader(context);
        downloader.setDataSource(this);
    }

    public void setCategory(PGProductCategory category) {
        this.category = category;
    }

    public void setItemListener(ItemClickListener<PGProductItem> itemListener) {
        this.itemListener = itemListener;
    }

    public void setViewHolderFinder(PosterDownloader.HolderProvider viewHolderFinder) {
        this.viewHolderFinder = viewHolderFinder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPosterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPoster((PosterHolder) holder, position);
    }

    public PosterHolder createPosterHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the XML root's layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.category_poster_view, null);
        return new PosterHolder(view);
    }

    public void bindPoster(PosterHolder holder, int position) {
        PGProductItem product = getItem(position);

        if (product == null)
            return;

        // 2: installed
        if (product.installState != 2
                && (downloader.isInstalled(product.itemGuid))) {
            // Caches the installed state on the item, so later binds and clicks skip the
            // downloader check.
            product.installState = 2;
        }

        // If a product icon is registered for the poster's icon string, its uri is used; otherwise
        // the icon string itself is loaded.
        PGPosterTag poster = PGPosterAPI.getInstance().getPosterTag(product.pid);
        String iconUrl = poster.icon;

        PGProductIcon productIcon = PGPosterAPI.getInstance().getProductIcon(poster.icon);
        if (productIcon != null) {
            iconUrl = productIcon.uri;
        }

        // wait status
        holder.waitText.setVisibility(product.installState == 1 ? View.VISIBLE : View.INVISIBLE);
        // download icon
        holder.downloadIcon.setVisibility(product.installState == 0 ? View.VISIBLE : View.INVISIBLE);

        // ratio
        holder.setRatio(poster.width, poster.height);
        // Caches the transformed image on disk and shows the placeholder until loading finishes.
        Glide.with(context).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.category_poster_place).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        // Sum of the sub-category sizes, so lists of 3 and 5 give 8; a null category or list gives
        // 0.
        int count = 0;
        if (category != null && category.productCategoryList != null) {
            for (PGProductCategory category : category.productCategoryList)
                count += category.productItemList.size();
        }
        return count;
    }

    /**
     * Returns every flat position holding the itemGuid, since one item can appear in several
     * sub-categories. Null when the adapter is empty, and an empty list when nothing matches.
     */
    @Override
    public List<Integer> findPositions(String itemGuid) {
        int size = getItemCount();
        if (getItemCount() == 0)
            return null;

        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            PGProductItem item = getItem(i);
            if (item != null && item.itemGuid.equals(itemGuid)) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public PGProductItem getItem(int position) {
        // Example: with sub-lists of sizes 3 and 5, position 4 passes the first list (markPos
        // becomes 3) and returns index 1 of the second. A position at or past the total returns
        // null.
        if (category == null || category.productCategoryList == null)
            return null;

        int markPos = 0;
        int size = category.productCategoryList.size();
        for (int cp = 0; cp < size; cp++) {
            PGProductCategory category = this.category.productCategoryList.get(cp);
            if (position < markPos + category.productItemList.size())
                return category.productItemList.get(position - markPos);
            markPos += category.productItemList.size();
        }

        return null;
    }

    @Override
    public PosterDownloader.ItemHolder getHolder(int position) {
        RecyclerView.ViewHolder holder = viewHolderFinder.getViewHolder(position);
        if (holder == null || holder instanceof PosterDownloader.ItemHolder == false) {
            return null;
        }
        return (PosterDownloader.ItemHolder) holder;
    }

    // dispatch item click event to observer.
    // 分发点击事件
    private void dispatchItemClick(View view, PGProductItem product) {
        if (itemListener != null) {
            itemListener.onItemClick(view, product);
        }
    }

    protected class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PosterDownloader.ItemHolder {

        RatioImageView icon;
        View shade;
        TextView waitText;
        ImageView downloadIcon;

        public PosterHolder(View itemView) {
            super(itemView);
            icon = AppEnvironment.findView(itemView, R.id.category_poster_icon);
            shade = AppEnvironment.findView(itemView, R.id.category_poster_shade);
            waitText = AppEnvironment.findView(itemView, R.id.category_download_wait);
            downloadIcon = AppEnvironment.findView(itemView, R.id.category_download_icon);
            // Mirrors the download icon horizontally in right-to-left layouts.
            if (RtlUtils.isRtlLayout()) {
                downloadIcon.setScaleX(-1.0f);
            }
            // Only the icon takes clicks, not the whole tile.
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is leaving, or the data changed without a new layout,
            // so the click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            PGProductItem product = getItem(position);

            // State 1 (waiting) falls through both checks, so a click does nothing.
            if (product.installState == 2) {
                dispatchItemClick(itemView, product);
            }

            if (product.installState == 0) {
                // Passes this holder so the downloader can update its wait and icon views.
                downloader.startDownload(product, this);
            }
        }

        /**
         * Width and height arrive as decimal strings, so "3" and "4" give a ratio of 0.75. A
         * non-numeric string throws NumberFormatException.
         */
        public void setRatio(String rw, String rh) {
            float wf = Float.valueOf(rw).floatValue();
            float hf = Float.valueOf(rh).floatValue();
            icon.setWhRatio(wf / hf);
        }

        @Override
        public View getWaitView() {
            return this.waitText;
        }

        @Override
        public View getDownloadIconView() {
            return this.downloadIcon;
        }

        @Override
        public View getCardView() {
            return this.itemView;
        }
    }
}
